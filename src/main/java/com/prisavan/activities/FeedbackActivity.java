/*
 * Sends user feedback together with a contact phone number to the server. Clicking the submit view
 * reads both fields into opinionText and phoneNumber. The phone must be non-empty and pass
 * isValidPhone, otherwise a toast is shown and nothing is sent. submitAdvise posts the form with
 * the account's session id and uid and shows a progress indicator. handleAdviseResult and the
 * network error listener both dismiss the indicator, and the activity finishes only when errcode
 * is 0.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private EditText opinionEditText;
	private EditText phoneEditText;
	private TextView submitTextView;
	/**
	 * Both are refreshed from the edit fields on every submit click, so they always hold the
	 * latest typed values.
	 */
	private String opinionText;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_layout);
		initFields();
	}

	/**
	 * Must run after setContentView; before the layout is set, findViewById would find none of
	 * these views.
	 */
	private void initFields(){
		opinionEditText = (EditText) findViewById(R.id.opinion_et);
		phoneEditText = (EditText) findViewById(R.id.enter_telnum_et);
		submitTextView = (TextView) findViewById(R.id.submission_tv);
		submitTextView.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the analytics agent before it is dispatched; the same pattern
		// follows each toast with VdsAgent.showToast.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.submission_tv:
			opinionText = opinionEditText.getText().toString();
			phoneNumber = phoneEditText.getText().toString();
			// Only the phone is required here; an empty opinion is still sent, and the server's
			// errcode decides whether it is accepted.
			if(!"".equals(phoneNumber)){
			    // A valid number is sent even if the opinion is blank, for example "13812345678"
			    // with an empty content field.
			    if(isValidPhone(phoneNumber)){
			        submitAdvise(phoneNumber,opinionText);
                }else {
                    CustomToast toast = CustomToast.makeText(context,"手机格式有误，请重新输入~",Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
			}else{
			    CustomToast toast = CustomToast.makeText(context,"请输入您的手机号~",Toast.LENGTH_LONG);
			    toast.show();
			    VdsAgent.showToast(toast);
			}
			break;

		default:
			break;
		}
	}
	
	/*
	 * 提交意见
	 */
	private void submitAdvise(String mobile,String content){
        // Each request builds a fresh parameter map, so a repeated click resends the current field
        // values rather than earlier ones.
        HashMap<String, String> pramas = new HashMap<String, String>();
        pramas.put("sessionid", App.getAccount(context).getSessionid());
        pramas.put("uid", App.getAccount(context).getUid());
        pramas.put("mobile", mobile);
        pramas.put("content", content);
        // The progress shown here is closed either in handleAdviseResult or in the error listener
        // below, whichever path the request takes.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/addAdvise", pramas, new Response.Listener() {
            @Override
            public void onResponse(Object resp) {
                // The listener is a raw type, so this cast relies on postForm delivering the body
                // as a String.
                String result = (String) resp;
                handleAdviseResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showToast2(com.prisavan.R.string.network_error);
            }
        });
	}
	
	protected void handleAdviseResult(String json){
        // Dismissed before parsing so the indicator closes even when the JSON is malformed.
        dismissProgress();
        try {
            JSONObject jb = new JSONObject(json);
            // optInt yields 0 when errcode is missing or not numeric, so such a response takes the
            // success branch and closes the screen.
            int error = jb.optInt("errcode");
            if (error == 0) {//提交成功
            	CustomToast toast = CustomToast.makeText(context,"提交意见成功",Toast.LENGTH_LONG);
            	toast.show();
            	VdsAgent.showToast(toast);
            	// Closing the screen only on success keeps the typed text available for another
            	// try after a failure.
            	finish();
            }else {//提交失败
            	CustomToast toast = CustomToast.makeText(context,"意见不能为空",Toast.LENGTH_LONG);
            	toast.show();
            	VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            // Unparseable responses are only logged: no toast appears and the screen stays open.
            e.printStackTrace();
        }
        
	}
	
	/**
	 * The anchored pattern needs a three-digit prefix plus exactly eight digits, 11 in total.
	 * "14712345678" passes through the 147 branch, "15412345678" fails because 15[^4] excludes 4,
	 * and "19712345678" fails because only 198 and 199 are allowed. The pattern is compiled again
	 * on every call.
	 */
	public static boolean isValidPhone(String phone) throws PatternSyntaxException {
		String exp = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern p = Pattern.compile(exp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
	
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
