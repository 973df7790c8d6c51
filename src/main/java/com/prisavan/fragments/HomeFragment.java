/*
 * Builds the course home screen and keeps it in sync with several independent server requests.
 * onCreateView inflates the layout and wires views through initViews, then loadCourseData fires
 * three requests at once: index data, hot papers and free trial videos. Index data comes back
 * through a Volley callback; the other replies come back by request code in onResponseJson. Each
 * reply refills a shared field (models, scrollInfos, banners, hotPapers, freeVideoList, gzhInfo)
 * and shows or hides its own section. Some UI updates are passed through handler messages 21 and
 * 124 to onMessageReceived. Static helpers build dialogs that copy an official account name and
 * launch WeChat.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HotPaper;
import com.prisavan.bean.Model;
import com.prisavan.bean.ScrollInfo;
import com.prisavan.bean.TryVideo;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.DensityUtil;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.PracticeNavigator;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.ChapterSelectPopup;
import com.prisavan.view.ChildListView;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.ScrrollTextView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.widget.banner.BannerData;
import com.growingio.android.sdk.gtouch.widget.banner.BannerItemData;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.FreeAuditionAdapter;
import adapter.HotPaperAdapter;
import adapter.IconGridAdapter;
import adapter.TabPagerAdapter;
import adapter.ModelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.advert.CustomDialog;

/**
 * Every clickable view is routed to onClick, which dispatches on the view id. Requests sent with
 * requestFull are matched back to their sections by the request code checked in onResponseJson.
 * onRequestEnd and onRequestError both close the loading dialog.
 */
public class HomeFragment extends BaseFragmentNew implements View.OnClickListener {


    private RecyclerView iconRecycler;
    private RecyclerView iconPageRecycler;
    /**
     * Image URL from the index response's newUserCoupon key, loaded as the background of the
     * new-user dialog.
     */
    private String newUserCoupon;
    /**
     * Holds isShowGZHModal from the index response. Only "1" lets the follow-account dialog open,
     * and then only while the isOpenApp preference is still true.
     */
    private String gzhModalFlag;
    public TextView titleView;
    public TextView examHintView;
    public TextView examDayView;
    public TextView dayUnitView;
    private ScrrollTextView scrollTextView;

    private LinearLayout notificationLayout;
    private LinearLayout hotPapersContainer;
    private LinearLayout freeAuditionContainer;
    private RelativeLayout titleBar;
    private RelativeLayout networkErrorLayout;
    private VpSwipeRefreshLayout swipeRefresh;
    private FrameLayout topBannerLayout;
    private FrameLayout admLayout;

    private View rootView;
    private ImageView customerServiceIcon;

    /**
     * Assigned in onCreateView from the host activity. Because it is static, every instance of
     * this fragment sees the activity of whichever instance was created last.
     */
    private static MainActivity mainActivity;
    /**
     * Starts as the argument course, then initViews may replace it with App's or MainActivity's
     * course. Its title is what titleView shows.
     */
    public HomeSelectCourse.CourseListBean selectedCourse = new HomeSelectCourse.CourseListBean();
    public static int sharedIndex = 0;
    /**
     * Mirrors the arrow drawable on titleView: true while the course popup is open, reset by
     * setTitleArrowState(false) on dismiss.
     */
    public boolean titleArrowUp = false;
    private TextView moreCourseView;
    private ImageView wxIcon;
    private MyRecycleView freeAuditionRecycler;
    private TextView guessWrongView;

    private ChildListView hotPaperList;

    /**
     * Module list rebuilt from moduleList on each successful index response. renderModules,
     * setupIconPagers and the item click handler all index into it.
     */
    private List<Model> models;
    /**
     * Filled by setupIconPagers: the first eight models go here and the rest go to
     * secondPageModels.
     */
    private List<Model> firstPageModels;
    private List<Model> secondPageModels;
    private ViewPager iconPager;
    private List<Fragment> iconPages;
    private IconPageFragment iconPageFragment;
    /**
     * Notice-bar entries from scrollInfoList. renderModules hands them to scrollTextView and
     * starts scrolling when the list is non-empty.
     */
    private List<ScrollInfo> scrollInfos;

    private List<TryVideo> tryVideos;

    /**
     * Replaced by each non-empty request-21 reply. onHotPaperClick indexes it by the row position
     * of the list.
     */
    private List<HotPaper> hotPapers;

    private ViewPagerIndicator indicator;
    private ViewPagerIndicatorADM admIndicator;
    /**
     * Per-user preference file named "user_" plus the account uid. It holds isTryLogin and the
     * isNewRegister once-only flag.
     */
    private SharedPreferences preferences;
    private HotPaperAdapter hotPaperAdapter;
    /**
     * Filled by loadBanners and only appended to, never cleared here. It is copied into banners
     * only when an index response contains qualifying top banners.
     */
    private List<ViewPagerBanner> customBanners = new ArrayList<>();
    private FreeVideoList freeVideoList;
    private ModelAdapter iconAdapter;
    /**
     * Parsed from the request-337009 reply and null until that reply arrives. The follow dialog
     * and onResume both fall back to defaults while it is missing.
     */
    private AppGZHInfo gzhInfo;
    private Context context;
    private MyViewPager topBannerPager;
    private MyViewPager admPager;
    private final int defaultIndex = 1;
    /**
     * Counts how many times the top banner indicator has been bound, so indicator.bind runs only
     * on the first showTopBanners call.
     */
    private int topBannerIndex = 0;
    /**
     * Current top-banner data. loadIndexData clears and refills it, and showTopBanners reads it.
     */
    private ArrayList<ViewPagerBanner> banners = new ArrayList<>();
    /**
     * 生命周期
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false; the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.home_fragment_layout, null, false);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        // The preference file is keyed by uid, so a different account reads its own isNewRegister
        // and isTryLogin values.
        preferences = mainActivity.getSharedPreferences("user_" + App.getAccount(mainActivity).getUid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.apply();

        // 未登录用户标记为试看状态
        if (!App.loggedFlag && TextUtils.isEmpty(App.getAccount(mainActivity).getUsername())) {
            // Only an account with no username, and only while loggedFlag is still false, is
            // switched into trial mode. After that, onFreeTermClick shows TryLoginDialog instead
            // of playing a video.
            App.loggedFlag = true;
            edit.putBoolean("isTryLogin", App.loggedFlag);
            edit.apply();
        }
        loadGzhInfo();
        Bundle bundle = getArguments();
        // getArguments() must be non-null and carry a serializable courseListBean, otherwise this
        // line throws. The value is provisional because initViews may overwrite it.
        selectedCourse = ((HomeSelectCourse.CourseListBean) bundle.getSerializable("courseListBean"));

        // Views must be bound before any request is sent, because the response callbacks write
        // straight into these fields.
        initViews();

        if (App.getInstance().selectedCourse != null) {
            // With no App course selected, nothing loads here. The pull-to-refresh path reads
            // MainActivity.currentCourse instead.
            refreshData(App.getInstance().selectedCourse.getId());
        }
        // 仅以下应用版本加载 growingIO Banner
        switch ("com.prisavan_bankrecruit") {
            case "com.galledex":
            case "com.elnenia":
            case "com.prisavan":
                loadBanners();
                break;
            default:
                break;

        }

        return rootView;

    }

    /**
     * growingIO Banner
     */
    public void loadBanners() {
        // The banner key comes from a string resource. The callback runs asynchronously, so these
        // banners may land after the index response has already built the banner list.
        GrowingTouch.loadBannerData(getString(R.string.res_bit_key), new BannerDataCallback() {

            @Override
            public void onSuccess(BannerData bannerData) {
                // The items are copied into a local list before iteration, so the loop runs over a
                // snapshot of bannerData.getItems().
                List<BannerItemData> res = new ArrayList<>();
                res.addAll(bannerData.getItems());
                for (BannerItemData bannerItemData : res) {
                    ViewPagerBanner viewPagerBanner = new ViewPagerBanner();
                    // Each banner item gets fixed urlType "1" and link "0", and its position is
                    // the item index turned into a string. The original BannerItemData is kept on
                    // the banner for later use.
                    viewPagerBanner.setUrlType("1");
                    viewPagerBanner.setLink("0");
                    viewPagerBanner.setPosition("" + bannerItemData.getIndex());
                    viewPagerBanner.setTitle(bannerItemData.getTitle());
                    viewPagerBanner.setImg(bannerItemData.getImageUrl());
                    viewPagerBanner.setBannerItemData(bannerItemData);
                    // Appended without clearing, so calling loadBanners twice adds the items
                    // twice. They show only after the next index response merges them into
                    // banners.
                    customBanners.add(viewPagerBanner);
                    LogUtil.debug(simpleName, "\nonSuccess------------->" + viewPagerBanner.getTitle() + "\n--------------->" + viewPagerBanner.getImg());
                }
            }

            @Override
            public void onLoadFailed(int code, String message) {
                // A failure is only logged; customBanners keeps whatever it already held.
                LogUtil.debug(simpleName, "onLoadFailed--------------->" + code + ":" + message);
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData(String courseId) {
        // Always shows the loading dialog. The swipe refresh calls loadCourseData(false, ...)
        // instead, so the spinner is the only indicator there.
        loadCourseData(true, courseId);
    }

    /**
     * 获取课程参数信息
     */
    private void loadCourseData(boolean isShowLoadingDialog, String courseId) {
        // The three requests are sent without waiting for one another, and their replies can
        // arrive in any order. Each reply updates only its own section.
        loadIndexData(courseId, isShowLoadingDialog);
        loadUnitList(courseId);
        loadFreeTermList(courseId);
    }

    private void setContentVisible(boolean isSuccess) {
        // The content area and the network-error layout are exclusive: exactly one of them is
        // visible after each call.
        if (isSuccess) {
            swipeRefresh.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void renderModules() {
        // A null or empty model list leaves the icon views exactly as they were from the previous
        // render.
        if (models != null && models.size() > 0) {
            // More than eight modules switches to the two-page pager. For example, 10 models
            // become pages of 8 and 2, and the page-indicator row is shown.
            if (models.size() > 8) {
                iconRecycler.setVisibility(View.GONE);
                iconPager.setVisibility(View.VISIBLE);
                setupIconPagers();
                iconPageRecycler.setVisibility(View.VISIBLE);
            } else {
                iconRecycler.setVisibility(View.VISIBLE);
                iconPager.setVisibility(View.GONE);
                iconPageRecycler.setVisibility(View.GONE);
                // Up to eight modules use a four-column grid. For example, 6 models lay out as a
                // row of 4 and a row of 2.
                GridLayoutManager model = new GridLayoutManager(context, 4);
                //设置RecyclerView 布局方向为垂直
                model.setOrientation(GridLayoutManager.VERTICAL);
                //为RecyclerView设置GridLayoutManager布局
                iconRecycler.setLayoutManager(model);
            }
            // The adapter is set on iconRecycler in both branches, even when that view is hidden
            // in favour of the pager.
            iconAdapter = new ModelAdapter(models);
            iconRecycler.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();

            iconAdapter.setModelClickListener(new ModelAdapter.ModelClickListener() {
                @Override
                public void onItemClick(View v) {
                    // The clicked child's layout position equals its index in models, because the
                    // adapter was built from that same list. PracticeNavigator then opens the
                    // module with its title.
                    int position = iconRecycler.getChildLayoutPosition(v);
                    new PracticeNavigator(models.get(position).getModule(),
                            models.get(position).getTitle(),
                            mainActivity
                    ).launchActivity();
                }

                @Override
                public void onItemLongClick(View v) {

                }
            });

        }

        // Without notices the bar is hidden, and any earlier scroll list is not reset.
        if (scrollInfos != null && scrollInfos.size() > 0) {
            notificationLayout.setVisibility(View.VISIBLE);
            scrollTextView.setList(scrollInfos);
            scrollTextView.startScroll();
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {//初始化控件
        iconPager = rootView.findViewById(R.id.icon_vp);
        iconPageRecycler = rootView.findViewById(R.id.cr_rv);
        wxIcon = rootView.findViewById(R.id.wx_iv);
        wxIcon.setOnClickListener(this);
        moreCourseView = rootView.findViewById(R.id.more_course_tv);
        moreCourseView.setOnClickListener(this);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // 客服
        customerServiceIcon = rootView.findViewById(R.id.customer_service_iv);
        examHintView = rootView.findViewById(R.id.text_tv);
        examDayView = rootView.findViewById(R.id.time_tv);
        titleView = rootView.findViewById(R.id.title_tv);
        iconRecycler = rootView.findViewById(R.id.icon_rv);
        dayUnitView = rootView.findViewById(R.id.tian);
        freeAuditionContainer = rootView.findViewById(R.id.free_audition_container);
        freeAuditionRecycler = rootView.findViewById(R.id.free_audition_rv);
        // Two-column grid for trial videos. Nested scrolling is off so the outer scrolling
        // container handles the gestures.
        freeAuditionRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        freeAuditionRecycler.setNestedScrollingEnabled(false);
        titleView.setOnClickListener(this);
        titleBar = rootView.findViewById(R.id.title_bar_rl);
        topBannerLayout = rootView.findViewById(R.id.homepage_fl);
        admLayout = rootView.findViewById(R.id.homepage_fl_adm);
        topBannerPager = rootView.findViewById(R.id.homepage_vp);
        admPager = rootView.findViewById(R.id.homepage_vp_adm);
        notificationLayout = rootView.findViewById(R.id.home_notification);
        indicator = rootView.findViewById(R.id.viewPagerIndicator);
        admIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);
        scrollTextView = rootView.findViewById(R.id.text_scroll_stv);
        hotPapersContainer = rootView.findViewById(R.id.hot_papers_container);
        hotPaperList = rootView.findViewById(R.id.hot_examin_lv);
        hotPaperAdapter = new HotPaperAdapter();
        hotPaperList.setAdapter(hotPaperAdapter);
        // Clicks on hot-paper rows go to onHotPaperClick with the row position.
        hotPaperList.setOnItemClickListener(this::onHotPaperClick);
        customerServiceIcon.setOnClickListener(this);
        guessWrongView = rootView.findViewById(R.id.open_guess_wrong);//开始练习
        guessWrongView.setOnClickListener(this);
        //刷新事件
        swipeRefresh.setOnRefreshListener(() -> {
            onRefresh();
        });
        // Course priority: App's selectedCourse first, then MainActivity.currentCourse, then the
        // course passed in the arguments.
        if (App.getInstance().selectedCourse != null) {
            selectedCourse = App.getInstance().selectedCourse;
        } else {
            if (mainActivity != null) {
                if (mainActivity.currentCourse != null) {
                    selectedCourse = mainActivity.currentCourse;
                }
            }
        }
        // A null course leaves the title at its layout default and shows a long toast asking the
        // user to pick or add a course.
        if (selectedCourse != null) {
            titleView.setText(selectedCourse.getTitle());
        } else {
            CustomToast customToast = CustomToast.makeText(context, "加载失败，请下拉选择或添加课程后重试~", Toast.LENGTH_LONG);
            customToast.show();
        }
        examHintView.setText("距离最近一次考试还有 ");

        // The error layout is bound here, after the other views. setContentVisible relies on it,
        // but that only runs later from response callbacks.
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // App.firstLaunch is cleared by showAdm once a non-empty list has been shown, so later
        // fragments reuse App.admData instead of requesting it again.
        if (App.firstLaunch) {
            if (App.getInstance().courseList != null) {
                admLayout.setVisibility(View.VISIBLE);
                setAdList("" + App.getInstance().courseList.getCategoryId());
            } else {
                admLayout.setVisibility(View.GONE);
            }
        } else {
            // When firstLaunch is false, App.getInstance().adData is read directly and must
            // already be set, normally by an earlier setAdList reply. The list is copied so
            // showAdm gets its own ArrayList.
            if (App.getInstance().adData.getList().size() > 0) {
                admLayout.setVisibility(View.VISIBLE);
                ArrayList<ADMData.ListBean> list = new ArrayList<>(App.getInstance().adData.getList());
                showAdm(list);
            } else {
                admLayout.setVisibility(View.GONE);
            }
        }
    }

    final void onHotPaperClick(AdapterView adapterView, View view, int position, long id) {
        // Uses MainActivity.currentCourse rather than selectedCourse. The number and title are
        // passed to PaperLoader unchanged.
        PaperLoader paperLoader = new PaperLoader(mainActivity, 294, "热门试卷", mainActivity.currentCourse.getId());
        // The adapter holds at most the first three entries of hotPapers in the same order, so the
        // row position maps directly onto hotPapers.
        paperLoader.loadLastPaper(hotPapers.get(position).getUnitid());
    }

    /**
     * 加载模块
     */
    private void setupIconPagers() {
        // All page lists are recreated on each call, so repeated renders do not accumulate models.
        iconPages = new ArrayList<>();
        firstPageModels = new ArrayList<>();
        secondPageModels = new ArrayList<>();
        iconPageFragment = new IconPageFragment();
        // Index 0 to 7 go to the first page and the rest to the second. For example, 11 models
        // split into 8 and 3.
        for (int i = 0; i < models.size(); i++) {
            if (i < 8) {
                firstPageModels.add(models.get(i));
            } else {
                secondPageModels.add(models.get(i));
            }
        }
        // Exactly two pages are always created; this method is only reached when there are more
        // than eight models.
        iconPages.add(new IconPageFragment(firstPageModels, mainActivity));
        iconPages.add(new IconPageFragment(secondPageModels, mainActivity));

        // getChildFragmentManager needs the fragment to be attached. If it is not, the page lists
        // are built but the pager and indicator are left untouched.
        if (isAdded()) {
            FragmentManager childFragmentManager = getChildFragmentManager();

            TabPagerAdapter iconPagerAdapter = new TabPagerAdapter(childFragmentManager, iconPages);
            // The indicator recycler gets one grid column per page, so with two pages it shows two
            // cells side by side.
            GridLayoutManager model = new GridLayoutManager(context, iconPages.size());
            //设置RecyclerView 布局方向为垂直
            model.setOrientation(GridLayoutManager.VERTICAL);
            //为RecyclerView设置GridLayoutManager布局
            iconPageRecycler.setLayoutManager(model);
            iconPager.setAdapter(iconPagerAdapter);

            IconGridAdapter iconGridAdapter = new IconGridAdapter(iconPages, 0, context);
            iconPageRecycler.setAdapter(iconGridAdapter);

            iconPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsePixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A new IconGridAdapter with the selected position replaces the old one on
                    // every page change, which moves the highlight to the current page.
                    IconGridAdapter iconGridAdapter = new IconGridAdapter(iconPages, position, context);
                    iconPageRecycler.setAdapter(iconGridAdapter);
                    iconGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The pager starts on page 0 to match the initial IconGridAdapter built with position
            // 0.
            iconPager.setCurrentItem(0);

            iconPagerAdapter.notifyDataSetChanged();
        }
    }

    private void onRefresh() {
        // The reload runs one second after the gesture. The spinner is stopped even when no course
        // is available and nothing reloads.
        swipeRefresh.postDelayed(() -> {
            // A current course that EmptyUtils.isEmpty2 reports as empty skips both the course
            // reload and the account-info reload.
            if (!EmptyUtils.isEmpty2(mainActivity.currentCourse)) {
                loadCourseData(false, mainActivity.currentCourse.getId());
                loadGzhInfo();
            }
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    /**
     * 接收消息
     *
     * @param msg
     */
    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Sent by the request-21 reply once hotPapers holds at least one entry.
            case 21:
                hotPapersContainer.setVisibility(View.VISIBLE);

                int maxCount = 3;

                // For example, 5 papers give subList(0, 3), a view of the first three backed by
                // hotPapers. Three or fewer are passed through whole.
                if (hotPapers.size() > maxCount) {
                    List<HotPaper> topHotPapers = hotPapers.subList(0, maxCount);
                    hotPaperAdapter.setData(topHotPapers);
                } else {
                    hotPaperAdapter.setData(hotPapers);
                }
                // The list height is measured after setData, so it reflects the rows just
                // assigned.
                setHotPaperContainerHeight(hotPaperList);
                break;
            case 124:
                // Sent from loadIndexData after banners has been refilled.
                showTopBanners();
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    /**
     * 动态设置热门试卷listview的高
     *
     * @param listView 热门试卷listview
     */
    private void setHotPaperContainerHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the list height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built and measured on its own so the list can be given its full height
        // instead of scrolling inside the page.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                try {
                    // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports
                    // its natural size.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                } catch (NullPointerException e) {
                    // A row that throws during measuring is counted as 89 dp, converted to pixels.
                    totalHeight += DensityUtil.dp2px(context, 89.0F);
                    LogUtil.error(simpleName, "--setHotPaperContainerHeight----NullPointerException--item布局中的最底层layout不是LinearLayout导致~");
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The sum adds one divider between each pair of rows. For example, three 80 px rows with a
        // 2 px divider give 240 + 2 × 2 = 244 px. Callers only reach this with at least one row.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 顶部广告栏数据
     */
    private void showTopBanners() {
        try {
            if (banners != null && banners.size() > 0) {
                topBannerLayout.setVisibility(View.VISIBLE);
                // The indicator is bound to the pager only on the first call; later calls just
                // push the new banner list and refresh.
                if (topBannerIndex == 0) {
                    indicator.bind(getChildFragmentManager(), topBannerPager);
                    topBannerIndex++;
                }
                indicator.setViewPager(banners);
                indicator.refresh();

                // A single banner hides the indicator, and two or more show it.
                if (banners.size() == 1) {
                    indicator.setVisible(false);
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisible(true);
                    indicator.setVisibility(View.VISIBLE);
                }

            } else {
                topBannerLayout.setVisibility(View.GONE);
                indicator.setVisible(false);
            }
        } catch (Exception e) {
            topBannerLayout.setVisibility(View.GONE);
            indicator.setVisible(false);
            e.printStackTrace();
        }
    }

    /**
     * 广告位
     */
    public void showAdm(ArrayList<ADMData.ListBean> list) {
        if (list != null) {
            if (list.size() > 0) {
                // firstLaunch is cleared before the isAdded check, so even a detached fragment
                // marks the ad list as already shown.
                App.firstLaunch = false;
                if (!isAdded()) {
                    return;
                }
                // The ad indicator is bound again on every call and then given the list with the
                // fragment_am item layout.
                admIndicator.bind(getChildFragmentManager(), admPager);
                admIndicator.setData(list, R.layout.fragment_am, this);
                admIndicator.refresh();
                // The indicator view itself is always GONE here. Only its internal visible flag
                // differs: false for one ad, true for several.
                admIndicator.setVisibility(View.GONE);
                if (list.size() == 1) {
                    admIndicator.setVisible(false);
                } else {
                    admIndicator.setVisible(true);
                }
            } else {
                admLayout.setVisibility(View.GONE);
                admIndicator.setVisible(false);
            }
        } else {
            admLayout.setVisibility(View.GONE);
            admIndicator.setVisible(false);
        }

    }

    /**
     * 显示标题弹窗
     */
    private void showTitlePopup() {
        // The popup is built from MainActivity.homeSelectCourse and is passed the title currently
        // shown, then anchored below the title bar.
        ChapterSelectPopup popup = new ChapterSelectPopup(mainActivity, mainActivity.homeSelectCourse, titleView.getText().toString());
        popup.showAsDropDown(titleBar);
        setTitleArrowState(true);
        // Dismissing the popup turns the arrow back down, keeping titleArrowUp in step with the
        // popup.
        popup.setOnDismissListener(() -> setTitleArrowState(false));
    }

    public void setTitleArrowState(boolean isPullUp) {
        if (isPullUp) {
            final Drawable arrowDrawableUp = ContextCompat.getDrawable(context, R.mipmap.tab_icon_pullup);
            // setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
            // minimum width and height first.
            arrowDrawableUp.setBounds(0, 0, arrowDrawableUp.getMinimumWidth(), arrowDrawableUp.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, arrowDrawableUp, null);
            titleArrowUp = true;
        } else {
            final Drawable arrowDrawableDown = ContextCompat.getDrawable(context, R.mipmap.tab_icon_pulldown);
            arrowDrawableDown.setBounds(0, 0, arrowDrawableDown.getMinimumWidth(), arrowDrawableDown.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, arrowDrawableDown, null);
            titleArrowUp = false;
        }
    }

    /**
     * 关注公众号弹出框
     */
    private void showWxAttentionDialog(boolean isShow) {
        // isShow is true only when called from the index response. That path shows the "don't show
        // again" toggle; the header icon path does not.
        View view = View.inflate(context, R.layout.dialog_wx_attention_new, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        }
        // The dialog is shown before its child views are looked up and filled in.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        ImageView noDisplayImg = dialog.findViewById(R.id.no_display_img);

        LinearLayout noDisplay = dialog.findViewById(R.id.no_display);

        NetworkImageView qrCode = dialog.findViewById(R.id.qr_code_niv);
        TextView idTitle = dialog.findViewById(R.id.id_title);
        // gzhInfo may still be null if the request-337009 reply has not arrived. The QR code and
        // title then keep their layout defaults.
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                qrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            // An empty or missing account name falls back to a fixed name.
            idTitle.setText("".equals(gzhInfo.getGzhName()) || EmptyUtils.isEmpty2(gzhInfo.getGzhName())
                    ? "学优课堂" : gzhInfo.getGzhName());
        }

        if (isShow) {
            noDisplay.setVisibility(View.VISIBLE);
            // Tapping the row only flips the image's selected state; the dialog's close button
            // reads it later.
            noDisplay.setOnClickListener(v -> toggleSelected(noDisplayImg, v));
        }

        // The confirm button leads to the copy dialog. The close button dismisses the dialog and
        // shakes the header icon.
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> onAttentionConfirm(dialog, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> playWxIconAnimation(dialog, noDisplayImg, v));
    }

    /**
     * Flips the selected state of the image. playWxIconAnimation reads that state to decide
     * whether to send the no-prompt request.
     */
    static final void toggleSelected(ImageView imageIgnore, View v) {
        if (imageIgnore.isSelected()) {
            imageIgnore.setSelected(false);
        } else {
            imageIgnore.setSelected(true);
        }
    }

    final void onAttentionConfirm(CustomDialog dialog, View v) {
        dialog.dismiss();
        // The copy dialog's confirm button opens WeChat through openWeChatGzh; its cancel button
        // only closes.
        showWxCopyDialog(context, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int id, View view) {
                openWeChatGzh(context);
            }
        });
    }

    final void playWxIconAnimation(CustomDialog dialog, ImageView imageIgnore, View v) {
        dialog.dismiss();
        // When the toggle was selected, the server is told not to show this dialog again. This
        // needs App's selectedCourse and courseList to be set.
        if (imageIgnore.isSelected()) {
            postGzhModalNoPrompt();
        }
        /* 震动 */
        final Animation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f);//放大
        // The shake rotates between -15° and 15° around the icon's centre. Each run lasts 166 ms,
        // and REVERSE with 6 repeats makes 7 runs, about 1162 ms in total.
        final Animation anim = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        anim.setDuration(166);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(6);
        AnimationSet animationSet = new AnimationSet(false);//false表示各动画使用自己的插值器
        animationSet.addAnimation(animation);
        animationSet.addAnimation(anim);
        wxIcon.startAnimation(animationSet);
    }

    /**
     * 微信号复制成功提醒弹窗
     */
    public static void showWxCopyDialog(Context context, CommonDialog.DialogClickListener dialogClickListener) {
        // Static so other screens can show the same copy notice. Only the confirm button calls the
        // listener, and it dismisses the dialog before doing so.
        View view = View.inflate(context, R.layout.dialog_wx_public_fcb, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView idMessage = (TextView) view.findViewById(R.id.id_message);
        String str2 = "已成功复制“学优课堂”公众号了！\n快去打开微信，粘贴搜索公众号吧！\n";
        String str3 = "关注公众号免费领取学习资料～";
        String weChatGzh = (str2 + str3);

        idMessage.setText(weChatGzh);
        TextView commit = view.findViewById(R.id.id_commit);
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            dialogClickListener.onClick(R.id.id_cancel, v);
        });
        TextView cancel = view.findViewById(R.id.id_cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * 打开微信
     */
    public static void openWeChatGzh(Context context) {
        // The empty id is passed on unchanged; copyGzhAndOpenWeChat builds the copied text from
        // its own name.
        copyGzhAndOpenWeChat(context, "");
    }

    /**
     * 打开微信&拷贝公众号
     */
    public static void copyGzhAndOpenWeChat(Context context, String gzhId) {
        String gzhname = "学优课堂";
        if ("1414".equals("1189")) {
            gzhname = "启航学院";
        } else {
            gzhname = "学优课堂";
        }
        // BaseActivity.wxApi must be initialised before this is called. Without WeChat installed,
        // only a toast is shown and the clipboard is left alone.
        if (BaseActivity.wxApi.isWXAppInstalled()) {
            CustomToast customToast2 = CustomToast.makeText(context, "公众号已复制，请搜索关注~", Toast.LENGTH_LONG);
            customToast2.show();
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // The copied text is the account name followed by "公众号", ready to paste into
                // WeChat's search.
                ClipData clipData = ClipData.newPlainText(null, gzhname + "公众号");
                cm.setPrimaryClip(clipData);
                Intent wxIntent = new Intent();
                wxIntent.setAction(Intent.ACTION_MAIN);
                wxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity Context as well.
                wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The explicit component opens WeChat's launcher screen directly instead of
                // letting the user choose an app.
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                wxIntent.setComponent(cn);
                context.startActivity(wxIntent);
            }
        } else {
            CustomToast customToast = CustomToast.makeText(context, "您的设备未安装微信，\n建议您安装微信后重试~", Toast.LENGTH_LONG);
            customToast.show();
        }
    }

    /**
     * 微信消息查收/授权提示弹窗
     *
     * @param isSuber true 提示去微信查收消息
     *                false 提示去微信授权
     */
    public static void showGzhAuthorizedDialog(Context context, String gzhName, boolean isSuber) {
        View view = View.inflate(context, R.layout.dialog_wx_authorized_info_new, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();
        TextView idTitle = dialog.findViewById(R.id.id_title);
        TextView idMessage = dialog.findViewById(R.id.id_message);
        TextView go_tv = dialog.findViewById(R.id.btn_tv);
        TextView gzhTitle = dialog.findViewById(R.id.gzh_title);
        // An empty gzhName keeps the title from the layout.
        if (!"".equals(gzhName)) {
            gzhTitle.setText(gzhName);
        }
        if (isSuber) {
            idTitle.setText("查收消息");
            idMessage.setText("你将收到一条微信服务消息\n请注意查收～");
            go_tv.setText("去微信查收");
        } else {
            idTitle.setText("确认授权");
            idMessage.setText("在微信消息授权，点击\n【确认授权】后才能收到消息");
            go_tv.setText("去微信授权");
        }

        dialog.findViewById(R.id.btn_go).setOnClickListener(view1 -> {
            dialog.dismiss();
            // isSuber only opens WeChat. The authorisation case goes through openWeChatGzh, which
            // also copies the account name.
            if (isSuber) {
                Intent wxIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                wxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                wxIntent.setComponent(cn);
                context.startActivity(wxIntent);
            } else {
                openWeChatGzh(context);
            }
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * 新人专享弹窗
     */
    private void showNewUserDialog() {
        View view = View.inflate(context, R.layout.dialog_new_user, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        NetworkImageView newUserBackground = (NetworkImageView) dialog.findViewById(R.id.newuser_background);
        // newUserCoupon is set by the index response, which is the only caller of this dialog.
        newUserBackground.setImageUrl(newUserCoupon, App.imageLoader);
        dialog.show();
        // The check button closes the dialog and opens the coupon screen; the other two buttons
        // only close it.
        dialog.findViewById(R.id.check_ll).setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(context, MyCouponActivity.class));
        });
        dialog.findViewById(R.id.ikonw_ll).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or missing account name is passed on as "", so the dialog keeps its layout
        // title.
        String gzhName = "";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            gzhName = "".equals(gzhInfo.getGzhName()) ? "" : gzhInfo.getGzhName();
        }
        // AppConfig.lastStatus 1 and 0 each show their dialog once and are then reset to -1, so a
        // later resume does not show it again.
        if (AppConfig.lastStatus == 1) {
            showGzhAuthorizedDialog(context, gzhName, true);
            AppConfig.lastStatus = -1;
        } else if (AppConfig.lastStatus == 0) {
            showGzhAuthorizedDialog(context, gzhName, false);
            AppConfig.lastStatus = -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_iv:
                showWxAttentionDialog(false);
                break;
            case R.id.customer_service_iv:
                // Offline, the loading dialog is closed and a network error toast is shown instead
                // of opening chat.
                if (IpUtils.isNetworkAvailable(getActivity())) {
                    /**
                     *  在线客服接入
                     */
                    String uid = App.getAccount(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", uid);
                    info.put("nick_name", App.getAccount(context).getNickname());
                    info.put("cellphone", App.getAccount(context).getUsername());
                    info.put("description", "用户");
                    final UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    // 客服默认用户信息
                    builder.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
                } else {
                    hideProgress();
                    showToast(R.string.network_error);
                }

                break;
            case R.id.no_network_refresh:
                // Retry reloads only when App holds a course, and always with the loading dialog.
                if (App.getInstance().selectedCourse != null) {
                    refreshData(App.getInstance().selectedCourse.getId());
                }
                break;
            case R.id.more_course_tv:
                // Hands off to MainActivity to switch to tab index 3.
                mainActivity.switchTab(3);
                break;
            case R.id.open_guess_wrong:
                if (App.getInstance().selectedCourse != null) {
                    // Needs App's selectedCourse. The number, title and "-5" unit id are passed to
                    // PaperLoader as they are.
                    PaperLoader paperLoader1 = new PaperLoader(mainActivity, 30, "针对性练习", App.getInstance().selectedCourse.getId());
                    paperLoader1.loadLastPaper("-5");
                }
                break;
            case R.id.title_tv:
                showTitlePopup();
                break;

            default:
                break;
        }
    }

    /**
     * 获取首页数据
     */
    @SuppressLint("SetTextI18n")
    public void loadIndexData(String courseId, boolean isShowLoadingDialog) {
        // The session, uid, channel and course id are always sent; categoryId is added only when
        // App's courseList is set.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("market", App.channel);
        map.put("courseId", courseId);
        if (App.getInstance().courseList != null) {
            map.put("categoryId", "" + App.getInstance().courseList.getCategoryId());
        }
        // Only refreshData shows the loading dialog. Every reply, success or JSON failure, closes
        // it.
        if (isShowLoadingDialog) {
            showProgress(false);
        }
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/index/getIndexData", map,
                s -> {
                    hideProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int errCode = jsonObject.optInt("errcode");
                        if (errCode == 0) {
                            setContentVisible(true);
                            // A successful reply switches back from the error layout to the
                            // content area before anything is parsed.
                            newUserCoupon = jsonObject.optString("newUserCoupon");
                            JSONArray jsonArray = jsonObject.optJSONArray("moduleList");// 功能列表
                            gzhModalFlag = jsonObject.optString("isShowGZHModal");
                            models = new ArrayList<>();
                            // Each module entry is parsed separately with Gson into a new models
                            // list, which replaces the old one.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Model model =
                                        new Gson().fromJson(jsonArray.get(i).toString(), Model.class);
                                models.add(model);
                            }
                            JSONArray jsonArray2 =
                                    jsonObject.optJSONArray("scrollInfoList");// 公告栏

                            scrollInfos = new ArrayList<>();
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                ScrollInfo scrollInfo = new Gson().fromJson(jsonArray2.getJSONObject(i).toString(),
                                        ScrollInfo.class);
                                scrollInfos.add(scrollInfo);
                            }

                            // tryVideoList is required. getJSONArray throws JSONException when it
                            // is absent, and the catch then skips everything after this point,
                            // including renderModules.
                            JSONArray tryVideoList = jsonObject.getJSONArray("tryVideoList");// 试听视频

                            tryVideos = new ArrayList<>();
                            for (int i = 0; i < tryVideoList.length(); i++) {
                                TryVideo tryVideo = new Gson().fromJson(tryVideoList.getJSONObject(i).toString(),
                                        TryVideo.class);
                                tryVideos.add(tryVideo);
                            }

                            JSONArray adList = jsonObject.optJSONArray("adList");// 广告图
                            ArrayList<ViewPagerBanner> datas = new ArrayList<>();
                            // Only an ad with a non-empty imgLink and position "topBanner"
                            // qualifies. Its imgLink becomes the banner image, and the current
                            // customBanners are added ahead of it.
                            if (adList != null && adList.length() > 0) {
                                for (int i = 0; i < adList.length(); i++) {
                                    JSONObject json = adList.optJSONObject(i);
                                    ViewPagerBanner item = new Gson().fromJson(json.toString(),
                                            ViewPagerBanner.class);
                                    if (!TextUtils.isEmpty(json.optString("imgLink"))
                                            && item.getPosition().equals("topBanner")) {
                                        item.setImg(json.optString("imgLink"));
                                        if (customBanners != null && customBanners.size() > 0) {
                                            datas.addAll(customBanners);
                                        }
                                        datas.add(item);
                                    }
                                }

                                // banners is refilled only when adList is non-empty. Otherwise it
                                // keeps the previous list and message 124 is not sent.
                                banners.clear();
                                banners.addAll(datas);
                                // The banner UI update goes through onMessageReceived with what
                                // 124, which calls showTopBanners.
                                handler.sendEmptyMessage(124);

                                if (datas.size() > 0) {
                                    topBannerPager.setVisibility(View.VISIBLE);
                                }

                            }


                            // A missing examDay shows as 0 because optInt defaults to 0.
                            int examDay = jsonObject.optInt("examDay");
                            examDayView.setText("" + examDay);
                            dayUnitView.setText(" 天");
                            renderModules();

                            // Shown only when the account is flagged new and this user's
                            // preference still holds its default "1". The flag is then set to "0",
                            // so the dialog appears once per user.
                            if ("1".equals(App.getAccount(context).getIsNewRegister())) {
                                if ("1".equals(preferences.getString("isNewRegister", "1"))) {
                                    showNewUserDialog();
                                }
                                preferences.edit().putString("isNewRegister", "0").apply();
                            }
                            // 只有在显示公众号浮窗为1，并且app启动过程中仅提示一次
                            if ("1".equals(gzhModalFlag) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isOpenApp", true)) {
                                showWxAttentionDialog(true);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isOpenApp", false).apply();
                            }

                        } else if (40051 == errCode) {
                            // For errcode 40051, the current session id is passed to shouldIgnore.
                            // Other non-zero codes change nothing on screen.
                            shouldIgnore(App.getAccount(context).getSessionid());
                        }
                    } catch (JSONException e) {
                        // A parse failure closes the loading dialog but leaves the content and
                        // error layouts as they were.
                        hideProgress();
                        e.printStackTrace();
                    }
                }, volleyError -> {
                    // A network failure reports request code 1, so onRequestError shows the error
                    // layout and the network toast.
                    onRequestError(1);
                });
    }

    /**
     * 设置广告位
     */

    private void setAdList(String categoryid) {
        // Asks for the "middleBanner" ads of the given category.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "middleBanner");
        map.put("market", App.channel);
        map.put("categoryid", categoryid);
        // MainActivity's current course id is sent only when that course is set.
        if (mainActivity.currentCourse != null) {
            map.put("courseid", mainActivity.currentCourse.getId());
        }
        // The loading dialog always appears for this request, even when the course data is loading
        // quietly.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getAdList", map,
                s -> {
                    hideProgress();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        int errCode = jsonObject.optInt("errcode");
                        if (errCode == 0) {
                            ADMData admData = new Gson().fromJson(s,
                                    ADMData.class);
                            // The parsed ADMData is cached on App so later fragments can reuse it
                            // through the non-first-launch path of initViews.
                            App.getInstance().adData = admData;

                            // A non-zero errcode skips this block, so admLayout keeps the
                            // visibility initViews gave it.
                            if (admData != null) {
                                ArrayList<ADMData.ListBean> list = new ArrayList<>(admData.getList());
                                showAdm(list);
                            } else {
                                admLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {
                    // A failed ad request closes the dialog and shows a network toast, but does
                    // not switch to the error layout.
                    hideProgress();
                    showNetworkErrorToast();
                });
    }

    public void loadUnitList(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "7");
        params.put("isPageing", "1");
        // The first page of three units is requested, which matches the three rows
        // onMessageReceived shows. The reply is handled under code 21.
        params.put("pageindex", "1");
        params.put("pagesize", "3");
        requestFull(App.apiBaseUrl + "/study/getUnitlist", params, 21, true, false);
    }

    public void loadFreeTermList(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        // Only the course id is sent. The reply is handled under code 819 in onResponseJson.
        requestFull(App.apiBaseUrl + "/video/getFreeTermList", params, 819, true, false);
    }

    public void loadGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        // The category is sent only when App.getInstance().courseList is set.
        if (App.getInstance().courseList != null) {
            // categoryId is omitted when App has no courseList. The reply fills gzhInfo under code
            // 337009.
            params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        }
        requestFull(App.apiBaseUrl + "/userInfo/getAppGZHInfo", params, 337009, true, false);
    }

    public void postGzhModalNoPrompt() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        // Both App's selectedCourse and courseList are dereferenced here and must be non-null. The
        // reply, code 337010, has no case of its own and goes to the base class.
        params.put("courseId", App.getInstance().selectedCourse.getId());
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        requestFull(App.apiBaseUrl + "/index/gzhModalNoPrompt", params, 337010, true, false);
    }

    @Override
    protected void onResponseJson(JSONObject jsonObject, int requestCode) throws Exception {
        switch (requestCode) {
            case 21:
                // A missing or empty unitlist hides the hot-paper section and keeps the previous
                // hotPapers.
                JSONArray array = jsonObject.optJSONArray("unitlist");
                if (array != null && array.length() > 0) {
                    hotPapers = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        HotPaper p = new Gson().fromJson(array.optJSONObject(i).toString(),
                                HotPaper.class);
                        // Rows that Gson parses to null are skipped, so hotPapers may be shorter
                        // than the array.
                        if (p != null) {
                            hotPapers.add(p);
                        }
                    }
                    if (hotPapers != null && hotPapers.size() > 0) {
                        // The display is posted as message 21 instead of updating the list here.
                        handler.obtainMessage(21).sendToTarget();
                    }
                } else {
                    LogUtil.info(simpleName, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    hotPapersContainer.setVisibility(View.GONE);
                }
                break;
            case 819:
                freeVideoList = new Gson().fromJson(jsonObject.toString(),
                        FreeVideoList.class);
                // The trial-video section shows only when the parsed list has entries. The adapter
                // is rebuilt on each reply.
                if (freeVideoList != null && freeVideoList.getList() != null && freeVideoList.getList().size() > 0) {
                    freeAuditionContainer.setVisibility(View.VISIBLE);
                    FreeAuditionAdapter adapter = new FreeAuditionAdapter(freeVideoList);
                    freeAuditionRecycler.setAdapter(adapter);
                    // Item clicks go to onFreeTermClick with the adapter position, which indexes
                    // freeVideoList.
                    adapter.setOnItemClickListener(this::onFreeTermClick);
                } else {
                    freeAuditionContainer.setVisibility(View.GONE);
                }
                break;
            case 337009:
                gzhInfo = new Gson().fromJson(jsonObject.toString(),
                        AppGZHInfo.class);
                break;
            default:
                // Other codes, including 337010, are left to the base class.
                super.onResponseJson(jsonObject, requestCode);
                break;
        }
    }

    final void onFreeTermClick(View view, int position) {
        // With loggedFlag false the video plays, passing termid and grad from the clicked entry.
        // In trial mode the login prompt appears instead.
        if (!App.loggedFlag) {
            Intent intent = PlayFreeVideoActivityNew.createIntent(context);
            intent.putExtra("termid", freeVideoList.getList().get(position).getTermid());
            intent.putExtra("grad", freeVideoList.getList().get(position).getGrad());
            startActivity(intent);
        } else {
            if (mainActivity != null) {
                TryLoginDialog.show(mainActivity);
            } else {
                TryLoginDialog.show(getContext());
            }
        }
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        // Runs for every request sent through requestFull, so the loading dialog closes whatever
        // the result.
        hideProgress();
    }

    @Override
    protected void onRequestError(int requestCode) {
        hideProgress();
        // Any failed request switches to the error layout, but only code 1, the index request,
        // also shows a toast.
        setContentVisible(false);
        if (requestCode == 1) {
            showToast(R.string.network_error);
        }
    }
}
