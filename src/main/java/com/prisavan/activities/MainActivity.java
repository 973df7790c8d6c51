/*
 * Hosts the app's four bottom tabs and swaps one new fragment into main_content_fl for the chosen
 * tab. onCreate saves the display metrics into static fields and reads the per-user preferences
 * and intent extras. It then gets a course list, either from the intent or through loadCourses,
 * which reads the cached "App_category" or makes an async request answered by message 1824.
 * openCourse publishes that list and the selected course on App.getInstance() and then picks a
 * tab. App.userIndex can override the tab chosen in onResume and switchTab and is reset to -1 once
 * used. onCreate also requests a modal ad and uploads the push registration id, and a second back
 * press within two seconds exits the app.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.advert.AdvertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.utils.AppExit;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import app.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the per-user preferences in onCreate and applied to red_dot by the static
     * initFields.
     */
    public static boolean showRedDot = false;
    public static boolean playFlag;
    /**
     * Static so the static initFields can reach it; it is null until initViews has run.
     */
    public static TextView red_dot;
    private int currentTab = Integer.MIN_VALUE;
    private FrameLayout contentFl;
    private RelativeLayout homeBar;
    public static RelativeLayout classBar;
    private RelativeLayout selectCourseBar;
    private RelativeLayout myBar;

    /**
     * The views of the currently selected tab; selectTab unselects them before selecting the next
     * tab.
     */
    private RelativeLayout selectedTabBar;
    /**
     * onClick compares the tapped view with this one to ignore taps on the tab already shown.
     */
    private View selectedTabView;
    private ImageView selectedTabIcon;
    private TextView selectedTabText;
    /**
     * Filled in onCreate and shared statically.
     */
    public static int widthPixels;
    public static int heightPixels;
    public static int dpiWidth;
    public static int dpiHeight;
    public static int densityDpi;
    public static float density;
    public HomeFragment homeFragment;

    private MyFragment myFragment;
    public static ClassFragment classFragment;
    private FeaturedCourseFragment featuredFragment;

    private List<HomeSelectCourse.CourseListBean> courseList;
    public HomeSelectCourse.CourseListBean currentCourse;

    public SharedPreferences spf;

    public HomeSelectCourse homeSelectCourse;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the hint
     * toast.
     */
    private long lastBackPressTime = 0;

    private SharedPreferences mUserSp;
    /**
     * Set from the "offlineTag" extra; when true, each course-opening path targets tab 4 instead
     * of tab 1.
     */
    private boolean IPTag = false;

    public static boolean isResumed = false;
    public int tag;

    public static boolean mUiSet = true;
    public static boolean isTv = true;
    public static int mUivisibility;
    public static int mUiState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GrowingIO.getInstance().setUserId(App.getAccount(context).getUid());
        setContentView(R.layout.com_main_layout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;

        densityDpi = metrics.densityDpi;
        density = metrics.density;
        // Width and height in dp are pixels divided by density, truncated: 1080 px at density 3.0
        // gives 360.
        dpiWidth = (int) (widthPixels / density);
        dpiHeight = (int) (heightPixels / density);


        // Preferences are kept per user in a file named "user_" plus the uid.
        mUserSp = getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE);

        showRedDot = getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE)
                .getBoolean("showreddot_key", false);

        // currentCourse holds the saved default course, if any; it gates the ad request below.
        currentCourse = new Gson().fromJson(mUserSp.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        // "tag" defaults to 2; a value of 1 drops the saved course, which also skips the ad
        // request.
        tag = intent.getIntExtra("tag", 2);
        IPTag = intent.getBooleanExtra("offlineTag", false);
        if (tag == 1 && currentCourse != null) {
            currentCourse = null;
        }
        if (IPTag) {
            // Opens tab 4 at once; the course paths below switch to tab 4 again once the courses
            // are known.
            switchTab(4);
        }
        spf = PreferenceManager.getDefaultSharedPreferences(context);

        // The caller can pass a ready course list, which saves loading one.
        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
        initViews();
        App.getInstance().onMainCreated();
        App.getInstance().setMainActivity(this);
        App.getInstance().startMonitor(this);
        App.getInstance().startSessionRefresh();
        // With a non-empty list from the intent, the class tab follows its isShowUnit flag and the
        // course opens at once. Otherwise loadCourses(0) runs, and openCourse maps 0 to its
        // default, tab 1.
        if (homeSelectCourse != null && !EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())) {
            if (homeSelectCourse.getIsShowUnit() == 1) {
                classBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(classBar, View.VISIBLE);
            } else {
                classBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(classBar, View.GONE);
            }
            openCourse(IPTag ? 4 : 1);
        } else {
            loadCourses(IPTag ? 4 : 0);
        }

        // The modal ad is tried only while App.enabledFlag is set; showAdDialog clears it after
        // one ad is shown. Without a course (sent on to the exam choice) there is none to ask for.
        if (App.enabledFlag && currentCourse != null) {
            if (homeSelectCourse != null) {
                loadAd(homeSelectCourse.getCategoryId() + "");
            } else {
                // Without a list in the intent, the category id for the ad comes from the cached
                // "App_category".
                String my_category_str = spf.getString("App_category", null);
                if (my_category_str != null) {
                    HomeSelectCourse homeSelectCourse = new Gson().fromJson(my_category_str, HomeSelectCourse.class);
                    loadAd(homeSelectCourse.getCategoryId() + "");
                }
            }
        }

        // Must follow initViews, because initFields uses red_dot, which initViews assigns.
        initFields();
        uploadRegistrationId();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        // setIntent is not called here, so getIntent() in switchTab still returns the intent that
        // launched the activity. A missing "showtag" counts as 1.
        int showTag = intent.getIntExtra("showtag", 1);
        if (showTag == 1 || showTag == 2 || showTag == 4 || showTag == 3) {
            // Relies on openCourse having already stored the course list in
            // App.getInstance().courseList.
            homeSelectCourse = App.getInstance().courseList;
            if (homeSelectCourse.getIsShowUnit() == 1) {
                classBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(classBar, View.VISIBLE);
            } else {
                classBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(classBar, View.GONE);
                // When units are hidden the class tab is unavailable, so any showtag is forced to
                // tab 1.
                showTag = 1;
            }
            loadCourses(showTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the App registration made in onCreate.
        App.getInstance().onMainDestroyed();
        App.getInstance().releaseMainActivity();
    }

    /**
     * tag is the tab passed on to openCourse once a course list exists.
     */
    private void loadCourses(final int tag) {
        String categoryId = "1189";
        // The category id here has no comma, so only this branch runs: the course list comes from
        // the saved "App_category", or from SelectSubjectActivity.requestCourses, which
        // answers through message 1824.
        if (!categoryId.contains(",")) {
            String App_cat = spf.getString("App_category", null);
            if (TextUtils.isEmpty(App_cat)) {
                SelectSubjectActivity.requestCourses(context, handler, categoryId);
            } else {
                // The cached list is used without a request, so a saved category opens
                // immediately.
                homeSelectCourse = new Gson().fromJson(App_cat, HomeSelectCourse.class);
                openCourse(tag);
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            showProgress(false);
            VolleyHttpUtil.postForm(App.apiBaseUrl + "/exam/findUserInterestCourse", params, new Response.Listener() {
                                         @Override
                                         public void onResponse(Object response) {
                                             dismissProgress();

                                             try {
                                                 JSONObject jsonObject = new JSONObject((String) response);

                                                 if (jsonObject.optInt("errcode") == 0) {
                                                     if (jsonObject.optInt("isShowUnit") == 1) {
                                                         classBar.setVisibility(View.VISIBLE);
                                                         VdsAgent.onSetViewVisibility(classBar, View.VISIBLE);
                                                     } else {
                                                         classBar.setVisibility(View.GONE);
                                                         VdsAgent.onSetViewVisibility(classBar, View.GONE);
                                                     }
                                                     JSONObject interestExamObj = jsonObject.optJSONObject("interestExam");

                                                     homeSelectCourse = new Gson().fromJson(interestExamObj.toString(), HomeSelectCourse.class);
                                                     // isShowUnit sits at the top level of the reply, not
                                                     // inside "interestExam", so it is copied onto the
                                                     // bean.
                                                     homeSelectCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));
                                                     boolean snaps = true;
                                                     // The returned category must be one of the
                                                     // comma-separated ids; with "12,34" and a returned
                                                     // 34, snaps becomes true and the course opens.
                                                     if (categoryId.contains(",")) {
                                                         String snap1 = String.valueOf(homeSelectCourse.getCategoryId());
                                                         String[] categoryIds = categoryId.split(",");
                                                         snaps = false;
                                                         for (String snap : categoryIds) {
                                                             if (snap.equals(snap1)) {
                                                                 snaps = true;
                                                                 break;
                                                             }
                                                         }
                                                     }
                                                     if (!snaps && categoryId.contains(",")) {
                                                         //考试
                                                         Intent it = new Intent(context, SelectExaminActivity.class);
                                                         startActivity(it);
                                                     } else {
                                                         openCourse(tag);
                                                     }
                                                 }
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                     },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            dismissProgress();
                            showToast2(R.string.network_error);
                        }
                    });
        }
    }

    /**
     * Selects the first course by default, then switches to the saved "default_course" if a course
     * in the list has the same id. The saved object is used, not the matching list entry. With no
     * usable list the user is sent to exam selection instead.
     */
    private void openCourse(int currentTab) {
        if (homeSelectCourse == null || EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())) {
            LogUtil.error("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            Intent it = new Intent(context, SelectExaminActivity.class);
            startActivity(it);
        } else {
            App.getInstance().courseList = homeSelectCourse;
            courseList = homeSelectCourse.getCourseList();
            App.getInstance().selectedCourse = courseList.get(0);
            currentCourse = App.getInstance().selectedCourse;
            SharedPreferences preferences = context.getSharedPreferences("user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
            String courseStr = preferences.getString("default_course", null);
            if (!TextUtils.isEmpty(courseStr)) {
                HomeSelectCourse.CourseListBean course = new Gson().fromJson(courseStr, HomeSelectCourse.CourseListBean.class);
                for (HomeSelectCourse.CourseListBean courseList : homeSelectCourse.getCourseList()) {
                    if (courseList.getId().equals(course.getId())) {
                        App.getInstance().selectedCourse = course;
                        currentCourse = course;
                        break;
                    }
                }
            }

            // Tabs 1 to 4 pass straight through; any other value, such as the 0 from onCreate,
            // opens tab 1.
            switch (currentTab) {
                case 1:
                    switchTab(1);
                    break;
                case 2:
                    switchTab(2);
                    break;
                case 3:
                    switchTab(3);
                    break;
                case 4:
                    switchTab(4);
                    break;
                default:
                    switchTab(1);
                    break;
            }
        }
    }


    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            // course list delivered by SelectSubjectActivity.requestCourses
            case 1824:
                // A null payload is ignored, leaving the screen without a tab until a list
                // arrives.
                if (msg.obj != null) {
                    homeSelectCourse = new HomeSelectCourse();
                    // The category id matches the fixed one used by loadCourses.
                    homeSelectCourse.setCategoryId(Integer.valueOf("1189"));
                    homeSelectCourse.setCourseList((List<HomeSelectCourse.CourseListBean>) msg.obj);
                    homeSelectCourse.setIsShowUnit(msg.arg1);
                    // Caching the list as "App_category" lets later loadCourses calls skip the
                    // request.
                    spf.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    openCourse(IPTag ? 4 : 1);
                }
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    /**
     * currentCourse must be non-null here; the only caller checks it first.
     */
    private void loadAd(String categoryId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "modalBanner");
        params.put("market", App.channel);
        params.put("categoryid", categoryId);
        params.put("courseid", currentCourse.getId());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getAdList", params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            // 返回状态
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                // The whole reply, not just one field, is mapped onto ADMData.
                                ADMData data = new Gson().fromJson((String) response, ADMData.class);
                                if (data != null) {
                                    showAdDialog(data);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showNetworkErrorToast();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // App.userIndex is a one-shot request to show a tab: 1 opens tab 3 and 4 opens tab 2. It
        // is reset to -1 so it applies only once.
        if (App.userIndex == 1) {
            App.userIndex = -1;
            switchTab(3);
        } else if (App.userIndex == 4) {
            App.userIndex = -1;
            switchTab(2);
        }
    }

    /**
     * Static so other screens can refresh the badge. It needs red_dot, which a MainActivity's
     * initViews sets first.
     */
    public static void initFields() {
        if (showRedDot) {
            red_dot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(red_dot, View.VISIBLE);
        } else {
            red_dot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(red_dot, View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    private void initViews() {
        contentFl = (FrameLayout) findViewById(R.id.main_content_fl);
        homeBar = (RelativeLayout) findViewById(R.id.main_homebar_ll);
        // Static so other code can change the class tab's visibility from outside the activity.
        classBar = (RelativeLayout) findViewById(R.id.main_classbar_ll);
        selectCourseBar = (RelativeLayout) findViewById(R.id.main_select_coursebar_ll);
        myBar = (RelativeLayout) findViewById(R.id.main_mybar_ll);

        homeBar.setOnClickListener(this);
        classBar.setOnClickListener(this);
        selectCourseBar.setOnClickListener(this);
        myBar.setOnClickListener(this);

        red_dot = (TextView) findViewById(R.id.main_mybar_red_dot);
    }

    /**
     * App.userIndex 3 or 2 overrides the requested tab and is then cleared. Each call builds a new
     * fragment and replaces the current one, so the tab's state is not kept between switches.
     */
    public void switchTab(int which) {
        if (App.userIndex == 3) {
            which = 3;
            App.userIndex = -1;
        } else if (App.userIndex == 2) {
            which = 2;
            App.userIndex = -1;
        }
        currentTab = which;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        switch (which) {
            case 1:// 首页
                homeFragment = new HomeFragment();
                Bundle bundle = new Bundle();
                // The home fragment receives the current course, which may be null, under
                // "courseListBean".
                bundle.putSerializable("courseListBean", currentCourse);
                homeFragment.setArguments(bundle);
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, homeFragment,
                        transaction.replace(R.id.main_content_fl, homeFragment));

                selectTab(R.id.main_homebar_ll, R.id.main_homebar_iv,
                        R.id.main_homebar_tv);
                break;
            case 2:// 班级
                classFragment = new ClassFragment();
                Bundle bundle1 = new Bundle();
                // "isClass" is read from the launching intent, defaulting to 0.
                bundle1.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle1);
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, classFragment,
                        transaction.replace(R.id.main_content_fl, classFragment));

                selectTab(R.id.main_classbar_ll, R.id.main_classbar_iv, R.id.main_classbar_tv);
                break;
            case 3:// 精选课程
                featuredFragment = new FeaturedCourseFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, featuredFragment,
                        transaction.replace(R.id.main_content_fl, featuredFragment));

                selectTab(R.id.main_select_coursebar_ll, R.id.main_select_course_iv,
                        R.id.main_select_coursebar_tv);
                break;
            case 4:// 我的
                myFragment = new MyFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.main_content_fl, myFragment,
                        transaction.replace(R.id.main_content_fl, myFragment));

                selectTab(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                break;
            // An unknown tab adds no fragment, but currentTab is still set and the empty
            // transaction is committed.
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch run even after state is saved, such as from a
        // network callback. The switch can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The three ids must name a RelativeLayout, an ImageView and a TextView, because they are cast
     * without checks.
     */
    public void selectTab(int checkedLayout, int checkedIcon, int checkedText) {
        if (selectedTabBar != null) {
            selectedTabBar.setSelected(false);
        }
        if (selectedTabIcon != null) {
            selectedTabIcon.setSelected(false);
        }
        if (selectedTabText != null) {
            selectedTabText.setSelected(false);
        }
        selectedTabView = findViewById(checkedLayout);
        selectedTabBar = (RelativeLayout) findViewById(checkedLayout);
        selectedTabIcon = (ImageView) findViewById(checkedIcon);
        selectedTabText = (TextView) findViewById(checkedText);

        selectedTabBar.setSelected(true);
        selectedTabIcon.setSelected(true);
        selectedTabText.setSelected(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Tapping the tab already selected does nothing, so its fragment is not rebuilt.
        if (selectedTabView == v) {
            return;
        }
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                switchTab(1);
                break;
            case R.id.main_classbar_ll:
                switchTab(2);
                break;
            case R.id.main_select_coursebar_ll:
                switchTab(3);
                break;
            case R.id.main_mybar_ll:
                switchTab(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart exit the app: a press at t and another at t+1500
        // exits. A second press at t+2500 shows the toast again and restarts the timer.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            CustomToast toast = CustomToast.makeText(getApplicationContext(), "再按一次退出程序", CustomToast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();

            // All activities are finished first, then the process exit runs.
            App.finishAll();

            AppExit.exitApp();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void showAdDialog(ADMData data) {
        // Only the first ad in the list is shown; an empty list leaves App.enabledFlag set for a
        // later try.
        if (data.getList().size() > 0) {
            AdvertDialog dialog = new AdvertDialog(this, data.getList().get(0).getImg(), data.getList().get(0).getLink(), data.getList().get(0).getTitle());
            dialog.show();
            VdsAgent.showDialog(dialog);
            App.enabledFlag = false;
        }
    }

    /**
     * Runs only when a push registration id exists. The id is saved locally only after the server
     * replies with errcode 0, and a failure just dismisses the progress.
     */
    private void uploadRegistrationId() {
        if (!App.pushRegistrationId.isEmpty()) {
            HashMap<String, String> params = new HashMap<>(16);
            params.put("market", App.channel);
            params.put("RegistrationID", App.pushRegistrationId);
            params.put("userid", App.getAccount(this).getUid());
            // The "platform" value is a fixed "2" sent with every upload.
            params.put("platform", "2");

            showProgress(true);
            VolleyHttpUtil.postForm(App.apiBaseUrl + "/index/addRegistrationIDMsg", params, response -> {
                dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("errcode") == 0) {
                        PreferenceStore.getInstance().saveRegistrationId(this, App.pushRegistrationId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                dismissProgress();
            });
        }
    }
}
