/*
 * Full-screen drop-down popup that lists the app's courses and offers links to a subject picker
 * and an exam picker. init() inflates the layout, wires the click listeners, and fills the list
 * from the course list held by App rather than from the course argument. That argument only feeds
 * the subject picker intent and is stored on the activity. Picking a row runs selectCourse(),
 * which pushes the choice into whichever fragment is showing, into App and the activity, and into
 * per-user SharedPreferences. showAsDropDown() sizes the popup to end at the screen bottom on
 * Android N and later.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.DensityUtil;
import com.prisavan.utils.IpUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 科目选择弹窗
 */

public class ChapterSelectPopup extends PopupWindow {

    private MainActivity activity;
    private TextView switchText;
    private TextView courseText;
    // 科目列表
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList();
    private CourseAdapter adapter;
    private String currentTitle; // 当前选中的科目
    private SharedPreferences prefs; //共享参数

    /**
     * Passed to both picker activities as the "isClass" extra; it stays 0 unless the four-argument
     * constructor sets it.
     */
    private int classFlag = 0;

    public ChapterSelectPopup(final MainActivity activity, final HomeSelectCourse course, String title) {
        init(activity, course, title);
    }

    /**
     * 有参构造
     */
    public ChapterSelectPopup( MainActivity activity, HomeSelectCourse course, String title, int classFlag) {
        init(activity,course,title);
        // Setting this after init() still takes effect, because the click listeners read classFlag
        // when clicked, not when they are created.
        this.classFlag=classFlag;
    }


    /**
     * 初始化
     *
     * @param activity
     * @param course
     * @param title
     */
    private void init(MainActivity activity, HomeSelectCourse course, String title) {
        final View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_drop_more, null, false);
        setContentView(contentView);
        this.activity = activity;
        this.currentTitle = title;
        courseText = (TextView) contentView.findViewById(R.id.course_tv);
        switchText = (TextView) contentView.findViewById(R.id.swicth_tv);

        if (!"1189".contains(",")) {
            View switch_view = contentView.findViewById(R.id.ll_switch);
            switch_view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(switch_view, View.GONE);
        }
        // 选择科目
        courseText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both pickers open only with a network connection; otherwise a network error
                // toast shows and the popup stays open.
                if (IpUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, SelectSubjectActivity.class);
                    // The course list goes as a Serializable extra and the category id as a
                    // string.
                    intent.putExtra("courseid", (Serializable) course.getCourseList());
                    intent.putExtra("examinid", course.getCategoryId() + "");
                    intent.putExtra("isClass",classFlag);
                    activity.startActivity(intent);
                    dismiss();

                } else {
                    BaseActivity.showNetworkErrorToast(activity);
                }
            }
        });
        // 切换考试
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (IpUtils.isNetworkAvailable(activity)) {
                    Intent intent  =new Intent(activity, SelectExaminActivity.class);
                    intent.putExtra("isClass",classFlag);
                    activity.startActivity(intent);
                    dismiss();

                } else {
                    activity.showToast(R.string.network_error);
                }
            }
        });

        // Preferences are per user, with the file named from the account uid, so each account
        // keeps its own default course.
        prefs = activity.getSharedPreferences("user_" + App.getAccount(activity).getUid(), Context.MODE_PRIVATE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) contentView.findViewById(R.id.home_list_drop_more);
        // With more than 8 courses the list fills the space left in the popup and scrolls. The
        // popup itself is full screen.
        if (App.getInstance().courseList.getCourseList().size() > 8) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(params);
        }
        // The adapter shares App's course list, and the row whose title equals the title passed in
        // is highlighted.
        adapter = new CourseAdapter(activity, 0, App.getInstance().courseList.getCourseList());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.pop_drop_bg));
        setFocusable(true);
        // Touches that no child takes, such as those on the empty area around the list, reach this
        // listener. It consumes them and dismisses on release, so a tap outside the list closes
        // the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // When online, the row is saved, the list is refreshed and the popup closes; when
                // offline, only the toast shows.
                if (IpUtils.isNetworkAvailable(parent.getContext())) {
                    HomeSelectCourse.CourseListBean bean = (HomeSelectCourse.CourseListBean) parent.getItemAtPosition(position);
                    selectCourse(bean);
                    adapter.notifyDataSetChanged();
                    dismiss();
                } else {
                    activity.showToast(R.string.network_error);
                }
            }
        });
        // The activity keeps the course data this popup was built from.
        activity.homeSelectCourse = course;
    }


    /**
     * 选中科目
     *
     * @param bean
     */
    private void selectCourse(HomeSelectCourse.CourseListBean bean) {
        // The home fragment wins when it is visible; otherwise the static class fragment is used
        // if it exists. An empty title skips the fragment update, but the course is still stored
        // in App, the activity and the preferences below.
        if ((activity.homeFragment != null && activity.homeFragment.isVisible())) {
            if (!TextUtils.isEmpty(bean.getTitle())) {
                activity.homeFragment.titleView.setText(bean.getTitle());
                activity.homeFragment.selectedCourse = bean;
                activity.homeFragment.refreshData(bean.getId());
            }
        } else if (MainActivity.classFragment != null) {
            if (!TextUtils.isEmpty(bean.getTitle())) {
                MainActivity.classFragment.titleView.setText(bean.getTitle());
                MainActivity.classFragment.loadTermList(bean.getId());
            }
        }

        // The same bean goes to App and the activity, then is written as JSON under
        // "default_course" with apply(), which saves in the background.
        App.getInstance().selectedCourse = bean;
        activity.currentCourse = bean;
        // 保存选中的科目
        prefs.edit().putString("default_course", new Gson().toJson(bean)).apply();

    }


    @Override
    public void showAsDropDown(View anchor) {
        // On Android N and later, the height becomes the distance from the anchor's visible bottom
        // to the screen bottom. For example, a 1920-pixel screen with the anchor ending at 200
        // gives 1720. Earlier versions keep the MATCH_PARENT height set in init().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);

            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
        VdsAgent.showAsDropDown(this, anchor);
    }

    /**
     * Adapter
     *
     */
    public class CourseAdapter extends ArrayAdapter<HomeSelectCourse.CourseListBean> {
        public CourseAdapter(Context context, int resource, List<HomeSelectCourse.CourseListBean> data) {
            super(context, resource, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so only the
            // matching row needs its color set while other rows keep the layout's default color.
            HomeSelectCourse.CourseListBean bean = getItem(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.drop_relativielayout);
            TextView textView = (TextView) view.findViewById(R.id.home_item_text_drop);

            if (currentTitle != null && currentTitle.equals(bean.getTitle())) {
                textView.setTextColor(activity.getResources().getColor(R.color.theme_home_bar_text));
            }

            textView.setText(bean.getTitle() != null ? bean.getTitle() : "");
            return view;
        }
    }

}
