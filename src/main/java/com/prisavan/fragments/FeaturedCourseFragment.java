/*
 * Shows the courses of the current exam category as swipeable tabs, with one child page per
 * course. onCreateView binds the views and starts loadCourses, which posts a request carrying the
 * session id, exam id and user id. onResponseJson fills courseList from the reply and sends
 * message 1 to the inherited handler, and onMessageReceived then runs setupTabs to build the
 * pager. A failed request shows a retry layout whose button calls loadCourses again, and that call
 * first empties courseList.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.TabPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedCourseFragment extends BaseFragmentNew implements View.OnClickListener {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<>();
    private TabPagerAdapter adapter;
    private RelativeLayout networkLayout;
    /**
     * Text form of the App's current course list category id. It stays null when that list is
     * absent, and is then sent as the text "null" by String.valueOf.
     */
    private String examId;
    /**
     * Courses parsed from the last reply. Each loadCourses call replaces it with a new empty list,
     * so a retry never appends to an older result.
     */
    private List<SelectCourseGridData> courseList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.featured_course_fragment_layout, container, false);

        initViews();
        // Records an analytics event through GrowingIO each time the view is created.
        GrowingIO.getInstance().track("jxk_open");
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {
        if (App.getInstance().courseList != null)
            examId = String.valueOf(App.getInstance().courseList.getCategoryId());

        tabLayout = (TabLayout) rootView.findViewById(R.id.tb_home);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_course_vp);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        loadCourses();
    }

    public void loadCourses() {
        // Reset before the request because onResponseJson only adds to the list and never clears
        // it.
        courseList = new ArrayList();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.getAccount(context).getUid());
        // 1824 is the request code that onResponseJson checks before parsing, so both must change
        // together.
        request(App.apiBaseUrl + "/exam/findCourceByExamId", params, 1824);
    }

    private void setupTabs() {
        // An errcode other than 0 leaves the list empty, and the pager is then left as it was.
        if (courseList != null && courseList.size() > 0) {
            // Both lists are cleared before filling so a second load rebuilds the tabs instead of
            // adding to them. Titles and fragments stay index-aligned: three courses give tabs 0
            // to 2, each page opened with its course id and labelled with its title.
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courseList.size(); i++) {
                fragments.add(FeaturedCourseChildFragment.newInstance(courseList.get(i).getId()));
                titles.add(courseList.get(i).getTitle());
            }
            // A new adapter over the child fragment manager is set on every load.
            // TabLayout.setupWithViewPager then builds the tabs from that adapter.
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
        setNetworkLayoutVisible(false);
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        setNetworkLayoutVisible(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int requestCode) {
        // Any reply hides the retry layout first, whatever its request code or errcode.
        setNetworkLayoutVisible(true);
        if (requestCode == 1824) {
            try {
                int errcode = json.optInt("errcode");
                if (errcode == 0) {
                    // getJSONArray throws JSONException when "courseList" is missing. That is
                    // caught below, so the tab step still runs, with an empty list.
                    JSONArray jsonCourseArray = json.getJSONArray("courseList");
                    for (int i = 0; i < jsonCourseArray.length(); i++) {
                        JSONObject jsonObject = jsonCourseArray.optJSONObject(i);
                        Gson gson = new Gson();
                        // Gson maps each element's JSON text onto a SelectCourseGridData, appended
                        // in array order.
                        SelectCourseGridData course = gson.fromJson(jsonObject.toString(), SelectCourseGridData.class);
                        courseList.add(course);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tab building is deferred as message 1 to the inherited handler. The message is sent
            // even when errcode is not 0, and setupTabs then skips the empty list.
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
            // A retry from the error layout repeats the whole request with the same examId.
            loadCourses();
        }
    }

}
