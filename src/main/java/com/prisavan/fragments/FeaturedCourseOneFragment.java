/*
 * Shows the courses of the current exam category as tabs in a styled ModifyTabLayout, with one
 * FeaturedCourseChildTwoFragment page per course. initViews styles the tab strip, binds the pager
 * and calls loadCourses. onResponseJson parses the reply into courseList and sends message 1
 * through the inherited handler, and onMessageReceived then builds the pages in setupTabs. The
 * retry button in the network-error layout runs loadCourses again, which starts from an empty
 * courseList.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.utils.DensityUtil;
import com.prisavan.view.ModifyTabLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.TabPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedCourseOneFragment extends BaseFragmentNew implements View.OnClickListener {

    private View rootView;
    private ModifyTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<>();
    private TabPagerAdapter adapter;
    private RelativeLayout networkLayout;
    /**
     * Text form of the App's current course list category id, or null if that list is absent. It
     * is read once in initViews, so a retry reuses it.
     */
    private String examId;
    private List<SelectCourseGridData> courseList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.featured_course_one_fragment_layout, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {
        if (App.getInstance().courseList != null)
            examId = String.valueOf(App.getInstance().courseList.getCategoryId());

        // The tab strip is styled here, before any tabs exist; setupTabs adds the tabs later from
        // the adapter.
        tabLayout = (ModifyTabLayout) rootView.findViewById(R.id.tb_home);
        tabLayout.setBottomLineWidth(DensityUtil.dp2px(context,20.0F));
        tabLayout.setBottomLineHeight(DensityUtil.dp2px(context,6.0F));
        tabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);
        tabLayout.setmTextColorSelectId(R.color.g4f4fad);
        tabLayout.setmTextBgSelectResId(R.color.white);
        tabLayout.setmTextBgUnSelectResId(R.color.white);
        tabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
        int width= getResources().getDisplayMetrics().widthPixels;
        tabLayout.setFixedMode(false,width);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_course_vp);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        loadCourses();
    }

    public void loadCourses() {
        // A fresh list per call keeps a retry from showing courses of an earlier reply, since
        // onResponseJson only appends.
        courseList = new ArrayList();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.getAccount(context).getUid());
        // Request code 1824 must match the check in onResponseJson. Otherwise the reply does
        // nothing beyond hiding the error layout.
        request(App.apiBaseUrl + "/exam/findCourceByExamId", params, 1824);
    }

    private void setupTabs() {
        // No courses means no pager change, so an error reply or an empty array leaves any earlier
        // tabs in place.
        if (courseList != null && courseList.size() > 0) {
            // Both lists are rebuilt together so position i pairs the page for course i with its
            // title. With two courses, tabs 0 and 1 open FeaturedCourseChildTwoFragment for each
            // course id in reply order.
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courseList.size(); i++) {
                fragments.add(FeaturedCourseChildTwoFragment.newInstance(courseList.get(i).getId()));
                titles.add(courseList.get(i).getTitle());
            }
            // Each load installs a new adapter on the child fragment manager before the tab layout
            // is linked to the pager.
            adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
            adapter.setTitles(titles);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Passing true hides the network-error layout. Passing false shows it together with the base
     * class's network-error toast.
     */
    private void setNetworkLayoutVisible(boolean visible) {
        if (visible) {
            networkLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(networkLayout, View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(networkLayout, View.VISIBLE);
            showNetworkErrorToast();
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        // A failed request shows the retry layout.
        setNetworkLayoutVisible(false);
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        // Called only on a server error (an errcode other than 0 and 40051), see BaseFragmentNew.sendErrorMessage.
        setNetworkLayoutVisible(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int requestCode) {
        // The retry layout is hidden on every reply, before the request code is checked.
        setNetworkLayoutVisible(true);
        if (requestCode == 1824) {
            try {
                // optInt gives 0 when "errcode" is absent, so a reply without that key is parsed
                // as a success.
                int errcode = json.optInt("errcode");
                if (errcode == 0) {
                    // A missing "courseList" throws JSONException before any course is added. The
                    // exception is printed, and the message below is still sent.
                    JSONArray jsonCourseArray = json.getJSONArray("courseList");
                    for (int i = 0; i < jsonCourseArray.length(); i++) {
                        JSONObject jsonObject = jsonCourseArray.optJSONObject(i);
                        Gson gson = new Gson();
                        // Gson builds each SelectCourseGridData from the element's JSON text. The
                        // array order becomes the tab order.
                        SelectCourseGridData course = gson.fromJson(jsonObject.toString(), SelectCourseGridData.class);
                        courseList.add(course);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The tabs are built later, when onMessageReceived receives message 1 from the
            // inherited handler.
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 1) {
            setupTabs();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (id == R.id.no_network_refresh) {
            // Retries with the examId that was read when the view was created.
            loadCourses();
        }
    }

}
