/*
 * This form signs one agreement, or all agreements of the cached category. onCreate binds the
 * views, reads the extras and requests exam days (code 65542). That response fills userInfo and
 * the date lists, then posts message 3 to prefill the fields. The time row opens a picker that
 * sets examDay. Submit runs validateInput, then signAllAgreement or signAgreement (code 65543).
 * Success posts message 1, which shows a toast. mobileNumber is written by the TextWatcher, and
 * isValidMobile then reduces it to digits; validateInput runs that check before either request
 * reads it.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyAgreement;
import com.prisavan.bean.UserInfo;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.prisavan.view.OptionPicker;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签订协议
 */
public class SignAnAgreementActivity extends BaseActivity implements View.OnClickListener {
    private MyAgreement agreement;
    private TextView submitView, timeView;
    private RelativeLayout timeLayout;
    private ImageView arrowView;
    private EditText nameEdit, idCardEdit, mobileEdit, emailEdit, addressEdit, zipEdit;
    private String mobileNumber;
    private UserInfo userInfo;
    /**
     * These are parallel lists: index i of timeIds is the id of the date shown at index i of
     * timeTexts. Both are null until the exam-day response arrives.
     */
    private ArrayList<String> timeIds, timeTexts;
    /**
     * fromList defaults to true and decides the "from" parameter. allSigned defaults to false and
     * picks which sign request is sent.
     */
    private boolean fromList, allSigned;
    private String courseId;
    /**
     * "0" means no date has been picked yet; validateInput parses it and rejects 0.
     */
    private String examDay = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_an_agreement_activity_layout);
        initViews();
        agreement = (MyAgreement) getIntent().getSerializableExtra("myAgreement");
        courseId = getIntent().getStringExtra("courseid");
        fromList = getIntent().getBooleanExtra("from", true);
        allSigned = getIntent().getBooleanExtra("allSigne", false);
        loadExamDays();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void loadExamDays() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        // The agreement's course id is used when an agreement was passed; otherwise the "courseid"
        // extra is used.
        params.put("courseId", agreement != null ? agreement.getCourseid() : courseId);
        requestData(App.apiBaseUrl + "/setting/getExamDay", params, 65542);
    }

    public void initFields() {
        // With no dates loaded, tapping the time row does nothing.
        if (timeTexts == null || (timeTexts != null && timeTexts.size() < 1)) return;
        List<String> options = new ArrayList<>();
        for (int i = 0; i < timeTexts.size(); i++) {
            options.add(timeTexts.get(i).toString());
        }


        // The picker does not wrap around and opens on the first date.
        OptionPicker picker = new OptionPicker<>(this, options);
        picker.setCyclic(false);
        picker.setSelectedPosition(0);
        picker.setLinkage(false);
        picker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener<String>() {
            @Override
            public void onOptionSelected(int index) {
                timeView.setText(options.get(index).toString());
                timeView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(timeView, View.VISIBLE);
                // The picker index points into timeIds as well, because both lists were filled in
                // the same loop.
                examDay = timeIds.get(index);
                arrowView.setVisibility(View.GONE);
            }
        });
        picker.show();
    }


    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                CustomToast toast = CustomToast.makeText(context, "签署成功", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                App.finishSameClass(this);
                break;
            case 3:
                // The prefill uses setText, so the mobile text also passes through
                // mobileTextWatcher, which spaces it out.
                nameEdit.setText(userInfo.getLinkman());
                idCardEdit.setText(userInfo.getIdcard());
                mobileEdit.setText(userInfo.getMobile());
                emailEdit.setText(userInfo.getEmail());
                addressEdit.setText(userInfo.getAddress());
                zipEdit.setText(userInfo.getZip());
                break;

        }
    }

    @Override
    protected void handleResponse(String responseStr, int requestCode) throws Exception {
        super.handleResponse(responseStr, requestCode);
        switch (requestCode) {
            // Only errcode 0 posts the success message; other codes leave the form as it is.
            case 65543:
                JSONObject joResult = new JSONObject(responseStr);
                int resultcode = joResult.optInt("errcode");
                if (resultcode == 0) {
                    handler.sendEmptyMessage(1);
                }
                break;
            case 65542:
                JSONObject rootObject = new JSONObject(responseStr);
                int errorCode = rootObject.optInt("errcode");
                if (errorCode == 0) {
                    // getJSONObject and getJSONArray throw when the key is missing. handleResponse
                    // declares Exception, so such a failure leaves this method to its caller.
                    userInfo = new Gson().fromJson(rootObject.getJSONObject("userInfo").toString(), UserInfo.class);
                    JSONArray array = rootObject.getJSONArray("list");
                    timeTexts = new ArrayList<>();
                    timeIds = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        timeIds.add(object.optString("id"));
                        // optString gives "" for a missing id or startTime, and the entry is still
                        // added.
                        timeTexts.add(object.optString("startTime"));
                    }
                    // The fields are filled from the handler's message 3, not in this method.
                    handler.sendEmptyMessage(3);
                }
                break;
        }
    }

    private void initViews() {
        nameEdit = findViewById(R.id.et_name);
        idCardEdit = findViewById(R.id.et_identifier_number);
        mobileEdit = findViewById(R.id.et_mobile_number);
        emailEdit = findViewById(R.id.et_email);
        addressEdit = findViewById(R.id.et_address);
        zipEdit = findViewById(R.id.et_address_coding);
        timeLayout = findViewById(R.id.rl_time);
        submitView = findViewById(R.id.tv_submit);
        timeView = findViewById(R.id.tv_time);
        arrowView = findViewById(R.id.iv_arrows);
        timeLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        mobileEdit.addTextChangedListener(mobileTextWatcher);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_time:
                initFields();
                break;
            case R.id.tv_submit:
                if (validateInput()) {
                    if (allSigned) {
                        signAllAgreement();
                    } else {
                        signAgreement();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with one toast. Emptiness is
     * checked first, then the formats, then the date, and the address is never required. Passing
     * isValidMobile also rewrites mobileNumber to the digits that both sign requests send.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入邮箱", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (TextUtils.isEmpty(zipEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入邮政编码", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (!isValidIdCard(idCardEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入正确的身份证号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (!isValidMobile(mobileEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (!isValidEmail(emailEdit.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入正确的Email地址", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        } else if (Integer.parseInt(examDay) == 0) {
            CustomToast toast = CustomToast.makeText(context, "请选择参考时间", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }

        return true;
    }

    public boolean isValidIdCard(String idCard) {
        // Two shapes are accepted. One is 15 digits: 8 digits not starting with 0, a month 01-12,
        // a day, then 3 digits. The other is 18 characters: 6 digits, a 4-digit year not starting
        // with 0, month, day, then 4 digits or 3 digits and X/x. No check digit is computed.
        String patter = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
        Pattern pattern = Pattern.compile(patter);
        Matcher matcher = pattern.matcher(idCard);
        return matcher.matches();
    }

    public boolean isValidMobile(String mobile) {
        // the formatted number "xxx xxxx xxxx" has 13 characters
        if (mobile.length() < 13) {
            return false;
        }
        // This keeps characters 0-2, 4-7 and 9-12, dropping the two separator positions, e.g. "138
        // 1234 5678" becomes "13812345678".
        mobileNumber = mobile.substring(0, 3) + mobile.substring(4, 8) + mobile.substring(9, 13);
        // 147 and 145 prefixes are accepted as separate alternatives.
        String pattern = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(mobileNumber);
        return matcher.matches();
    }

    public boolean isValidEmail(String email) {
        String pattern = "^[\\w.+-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]{2,}$";
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(email);
        return matcher.matches();
    }


    private void signAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        // The agreement's supplement id wins; without one, the course id is sent in its place.
        params.put("supplementid", agreement != null ? agreement.getSuplementid() : courseId);
        params.put("linkman", nameEdit.getText().toString());
        params.put("address", addressEdit.getText().toString());
        params.put("ipaddress", IpUtils.getIpAddress());
        params.put("idcard", idCardEdit.getText().toString());
        params.put("zip", zipEdit.getText().toString());
        params.put("email", emailEdit.getText().toString());
        params.put("kaoqi", examDay);
        // This is the digits-only number set by isValidMobile, not the spaced text shown in the
        // field.
        params.put("mobile", mobileNumber);
        params.put("from", fromList ? "list" : "");
        requestData(App.apiBaseUrl + "/setting/signAgreement", params, 65543);
    }

    private void signAllAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        // The category comes from the cached course list, which must be loaded before submitting.
        params.put("categoryid", App.getInstance().courseList.getCategoryId() + "");
        params.put("linkman", nameEdit.getText().toString());
        params.put("address", addressEdit.getText().toString());
        params.put("ipaddress", IpUtils.getIpAddress());
        params.put("idcard", idCardEdit.getText().toString());
        params.put("zip", zipEdit.getText().toString());
        params.put("email", emailEdit.getText().toString());
        params.put("mobile", mobileNumber);
        params.put("kaoqi", examDay);
        requestData(App.apiBaseUrl + "/setting/signAllAgreement", params, 65543);
    }

    // formats the mobile number as "xxx xxxx xxxx"
    TextWatcher mobileTextWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            // Empty text needs no formatting and is left as it is.
            if (s == null || s.length() == 0) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Every non-space character is kept, plus whatever sits at input positions 3 and 8.
            // When the output reaches length 4 or 9 with a digit at the end, a space is put before
            // that digit, e.g. typing "1381" yields "138 1".
            for (int i = 0; i < s.length(); i++) {
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    if (sb.length() == 4 || sb.length() == 9) {
                        if (sb.charAt(sb.length() - 1) != ' ') {   //最后一个为空格不加空格
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

            }

            // Rewriting only when the text changed stops the endless loop: setText calls this
            // watcher again, and the second pass finds the text already formatted.
            if (!sb.toString().equals(s.toString())) {

                // start+1 is the spot just after one typed character. If a space now sits at
                // start, typing (before 0) steps past it and deleting steps back before it. A
                // plain deletion returns to start; e.g. typing '1' into "138" gives "138 1" with
                // the cursor at 5.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }


                mobileEdit.setText(sb.toString());

                // The cursor is clamped, because index can pass the end of the text.
                mobileEdit.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This stores the spaced text, e.g. "138 1234 5678". isValidMobile relies on that
            // 13-character form.
            mobileNumber = mobileEdit.getText().toString();
        }
    };

}
