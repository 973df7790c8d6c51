/*
 * Requests one package per subject in App's course list, all in parallel and keyed by the course's
 * index, and shows the subjects that answered as single-choice rows. Replies are stored in
 * packages and courseNames under their request code, and each reply rebuilds escorts in course
 * order on the handler. Confirm needs the agreement radio checked, which happens when the
 * agreement screen returns result 1, and a chosen row. It maps that row back to its course index
 * and builds a CommodityData for ConfirmationOrdersActivity. A countdown to local midnight runs
 * between onResume and onStop.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AgreementConfidentialityActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PreexamEscort;
import com.prisavan.bean.SelectServices;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.TimeUtil2;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import adapter.EscortAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单科 tab of 考前押宝 (the all-subject tab is GeneralPracticeFragment, whose layout it shares): one
 * package per subject of the user's course list, one of them chosen, agreement read, then the order
 * screen. Endpoint: each subject's package is what PreexamQuestionsActivity buys,
 * /commodity/getMembersByModule (courseid, module 6); the first of "list" (Price, CostPrice, Title,
 * memberSystemid, endtime) with "courseName" is the package.
 */
public class SingleFamilyFragment extends BaseFragmentNew implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView hourText, minuteText, secondText;
    private RadioButton agreementRadio;
    private EscortAdapter adapter;
    /**
     * The rows the adapter shows, one per course that has a package, in course order.
     */
    private final List<PreexamEscort> escorts = new ArrayList<>();
    /**
     * A copy of the course list taken at load time, so request codes keep pointing at the same
     * courses while replies arrive.
     */
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    /**
     * Keyed by course index, which is the request code. A missing key means no package has been
     * stored for that course.
     */
    private final Map<Integer, JSONObject> packages = new HashMap<>();
    private final Map<Integer, String> courseNames = new HashMap<>();
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.com_general_practice_fragment_layout, container, false);
        agreementRadio = rootView.findViewById(R.id.general_practice_rb);
        hourText = rootView.findViewById(R.id.general_practice_hour);
        minuteText = rootView.findViewById(R.id.general_practice_minute);
        secondText = rootView.findViewById(R.id.general_practice_second);
        rootView.findViewById(R.id.general_practice_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.general_practice_confirm).setOnClickListener(this);
        ListView listView = rootView.findViewById(R.id.buy_course_lv);
        // The adapter is given escorts itself, so changes to the list show after
        // notifyDataSetChanged.
        adapter = new EscortAdapter(getActivity(), escorts, new EscortAdapter.OnItemCheckListener() {
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadPackages();
        return rootView;
    }

    private void loadPackages() {
        HomeSelectCourse courseList = App.getInstance().courseList;
        // All four collections are cleared together, so indices from an earlier load cannot mix
        // with the new one.
        courses.clear();
        packages.clear();
        courseNames.clear();
        escorts.clear();
        if (courseList == null || courseList.getCourseList() == null) {
            return;
        }
        courses.addAll(courseList.getCourseList());
        // The loop index is the request code and ties each reply to courses.get(i).
        for (int i = 0; i < courses.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("module", "6");
            params.put("market", App.channel);
            params.put("courseid", courses.get(i).getId());
            params.put("uid", App.getAccount(context).getUid());
            request(App.apiBaseUrl + "/commodity/getMembersByModule", params, i);
        }
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        JSONArray list = json.optJSONArray("list");
        // An empty or missing list stores nothing and posts no refresh, so that subject stays
        // hidden.
        if (list != null && list.length() > 0) {
            // Only the first package of the list is kept.
            packages.put(what, list.getJSONObject(0));
            courseNames.put(what, json.optString("courseName"));
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // Rows follow the course order; a subject without a package is left out.
        escorts.clear();
        for (int i = 0; i < courses.size(); i++) {
            JSONObject pkg = packages.get(i);
            if (pkg == null) continue;
            PreexamEscort escort = new PreexamEscort();
            escort.setSubjectName("《" + courses.get(i).getTitle() + "》单科");
            // Rounded for display only. Example: 99.5 shows as 100; a missing Price reads as NaN
            // and Math.round gives 0.
            escort.setPrice((int) Math.round(pkg.optDouble("Price")));
            escorts.add(escort);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Tapping the checked row unchecks it; tapping another row moves the check there, so at
        // most one row is ever checked.
        boolean check = !escorts.get(position).isCheck();
        for (PreexamEscort escort : escorts) {
            escort.setCheck(false);
        }
        escorts.get(position).setCheck(check);
        adapter.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.general_practice_agreement) {
            startActivityForResult(new Intent(getActivity(), AgreementConfidentialityActivity.class), 0);
        } else if (v.getId() == R.id.general_practice_confirm) {
            submitOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the agreement screen means it was read.
        if (requestCode == 0 && resultCode == 1) {
            agreementRadio.setChecked(true);
        }
    }

    private void submitOrder() {
        if (!agreementRadio.isChecked()) {
            toast("请先阅读《考前押宝协议》");
            return;
        }
        int row = -1;
        for (int i = 0; i < escorts.size(); i++) {
            // The last checked row wins; since at most one is checked, row is that row or -1.
            if (escorts.get(i).isCheck()) row = i;
        }
        if (row < 0) {
            toast("请选择科目");
            return;
        }
        // Row i is the i-th course that has a package.
        int course = -1;
        // Example: courses 0, 1 and 2, with packages for 0 and 2. For row 1, seen becomes 0 at
        // course 0 and 1 at course 2, so course is 2.
        for (int i = 0, seen = -1; i < courses.size(); i++) {
            if (packages.get(i) != null && ++seen == row) course = i;
        }
        JSONObject pkg = packages.get(course);
        // The order is built as PreexamQuestionsActivity builds it for the same package.
        CommodityData commodity = new CommodityData();
        commodity.setCourseid(courses.get(course).getId());
        commodity.setCoursename(courseNames.get(course));
        // Only the price is reformatted from a number; cost price, validity and title are copied
        // as the raw strings.
        commodity.setPrice(DateUtils.formatMoney(pkg.optDouble("Price")));
        commodity.setId(pkg.optString("memberSystemid"));
        commodity.setCostprice(pkg.optString("CostPrice"));
        commodity.setValidity(pkg.optString("endtime"));
        commodity.setTitle(pkg.optString("Title"));
        Intent intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
        intent.putExtra("fromid", 1);
        intent.putExtra("commodityData", commodity);
        // The whole package JSON is parsed again as a SelectServices.ListBean and sent with the
        // order.
        intent.putExtra("services", new Gson().fromJson(pkg.toString(), SelectServices.ListBean.class));
        startActivity(intent);
    }

    private void toast(String text) {
        CustomToast toast = CustomToast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * Counts down to local midnight, as the all-subject tab does.
     */
    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000;
        // The raw offset shifts UTC to local time, so the modulo gives milliseconds since local
        // midnight. getRawOffset leaves out daylight saving. Example: at UTC+8, 15:30 UTC is 23:30
        // local, so 30 minutes are left.
        long left = day - (now + TimeZone.getDefault().getRawOffset()) % day;
        // Only one timer runs at a time. A resume while it runs keeps it; onStop cancels and
        // clears it, so the next resume starts over with a new remaining time.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(left, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Map<String, Long> time = TimeUtil2.splitDuration(millisUntilFinished);
                    // Hours are shown unpadded; minutes and seconds are padded to two digits.
                    hourText.setText(String.valueOf(time.get("hour")));
                    minuteText.setText(String.format("%02d", time.get("minute")));
                    secondText.setText(String.format("%02d", time.get("second")));
                }

                @Override
                public void onFinish() {
                    // Clearing the field lets the next onResume start a new countdown; nothing
                    // restarts it at once.
                    countDownTimer = null;
                }
            }.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
