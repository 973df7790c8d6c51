/*
 * Builds a home screen for one exam category. It shows a tab strip of courses, top and middle
 * banner carousels, module icons, a scrolling notice bar, free audition videos, hot papers and an
 * expandable chapter list that opens into knowledge points. onCreateView sets up per-user
 * preferences and views, then loadCourseContent sends four independent requests for the chosen
 * course. Their results come back either in inline Volley callbacks or through onResponseJson,
 * keyed by request code, and they fill shared fields such as moduleList, banners, chapters and
 * knowPoints before the matching views are refreshed. Chapter data arrives in stages: the chapter
 * list, then its analysis, then, when a chapter is chosen, its knowledge points and their
 * analysis. One-time dialogs are gated by preference flags and by static App and AppConfig state.
 */
package com.prisavan.fragments.module;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HotPaper;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.Model;
import com.prisavan.bean.ScrollInfo;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.bean.TryVideo;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.IconPageFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.PracticeNavigator;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.DensityUtil;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.MyExpandableList;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.ScrrollTextView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.IconGridAdapter;
import adapter.ModelAdapter;
import adapter.TabPagerAdapter;
import adapter.HotPaperAdapter;
import adapter.ExaminationPointAdapter;
import adapter.FreeAuditionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.advert.CustomDialog;
import app.prefs.PreferenceStore;

/**
 * 首页模块（银行招聘）
 */
public class ModuleHomeFragment1 extends BaseFragmentNew implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ExaminationPointAdapter.OnChildItemClickListener {

    private ImageView customerServiceIcon, wechatIcon;
    private View rootView;
    private TextView moreCourseText;
    private ViewPager iconPager;
    private RecyclerView iconRecycler;
    private List<Fragment> iconPages;
    /**
     * Static, so it outlives any single instance of this fragment. It is assigned from
     * getActivity() in onCreateView and then used by click handlers, dialogs, navigators and
     * loaders.
     */
    private static MainActivity mainActivity;
    private ScrrollTextView scrollTextView;
    private LinearLayout notificationLayout, hotPaperLayout, freeAuditionLayout;  //  公告模块
    private MyExpandableList chapterList;
    private ExaminationPointAdapter chapterAdapter;
    /**
     * moduleList holds the modules parsed from the index response. setupIconPages rebuilds the
     * three page lists from it by cutting it into chunks of five.
     */
    private List<Model> moduleList, firstPageModules, secondPageModules, thirdPageModules;
    /**
     * Filled by loadIndexData and fed to the scrolling notice bar; when it is empty, the bar is
     * hidden.
     */
    private List<ScrollInfo> scrollInfos;
    private List<TryVideo> tryVideos;
    private ModifyTabLayout courseTabLayout;
    private RelativeLayout titleBarLayout, networkErrorLayout;
    public static int tabIndex;
    private VpSwipeRefreshLayout refreshLayout;
    public TextView descriptionText, examDayText, dayUnitText, titleText;
    public HomeSelectCourse.CourseListBean selectedCourse;
    /**
     * Image URL taken from the index response and loaded as the background of the new-user coupon
     * dialog.
     */
    private String newUserCouponUrl;
    private RecyclerView iconPageRecycler;
    private IconPageFragment iconPageFragment;
    private HotPaperAdapter pageHelper;
    private List<HotPaper> hotPapers;
    /**
     * Raw isShowGZHModal string from the index response; only the exact value "1" can trigger the
     * automatic subscription dialog.
     */
    private String showGzhModalFlag;
    private ModelAdapter iconAdapter;
    private MyRecycleView freeAuditionRecycler;
    /**
     * Preference file named per account uid, so flags such as isNewRegister and default_course are
     * kept separately for each user.
     */
    private SharedPreferences preferences;
    private FrameLayout bannerContainer, adContainer;  // Banner容器，加载banner失败时，隐藏Banner
    private final int unitType = 1;
    private ViewPagerIndicator bannerIndicator;
    private ViewPagerIndicatorADM adIndicator;
    private MyViewPager bannerPager, adPager;
    /**
     * Counts bindings of the top banner indicator. The indicator is bound to its pager only on the
     * first showBanners call, and later calls only replace its data.
     */
    private int bannerInitCount = 0;
    /**
     * Top carousel items; loadIndexData clears and refills this same list before posting message
     * 124, which shows it.
     */
    private ArrayList<ViewPagerBanner> banners = new ArrayList<>();
    public boolean isLoaded = false;
    private FreeVideoList freeVideoList;
    private ArrayList<ChapterUnti> chapters = new ArrayList<>();  //  章节
    private ArrayList<KnowPoint> knowPoints = new ArrayList<>();  //  知识点
    /**
     * Index of the chapter whose knowledge points were last requested. The request-code 2 response
     * writes into chapters at this index, so it must be set before loadKnowPoints is called.
     */
    private int selectedChapterIndex = 0;
    private ChapterUnti selectedChapter;
    /**
     * Passed unchanged to PaperLoader.setAnalysisMode when a knowledge point is opened.
     */
    private String shuatiType = "2";
    /**
     * Set only by the request-code 337009 response, so it can still be null when a dialog opens;
     * every reader checks it before use.
     */
    private AppGZHInfo gzhInfo;
    private Context context;

    public ModuleHomeFragment1() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modlue_home_fragment_layout1, null, false);
        // context must be assigned before loadGzhInfo and initViews, because both read it.
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        // Builds the file name from the uid, e.g. uid 42 gives "user_42", so each account on the
        // device keeps its own flags.
        String prefsName = "user_" + App.getAccount(mainActivity).getUid();
        // 在加载数据会用到 preference 里边存储的值
        preferences = mainActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit().apply();
        // A session with no username is treated as a trial login. The static flag is raised once
        // and saved as isTryLogin. onFreeTermClick later reads the same flag to send such users to
        // the login dialog instead of the player.
        if (!App.loggedFlag && TextUtils.isEmpty(App.getAccount(mainActivity).getUsername())) {
            App.loggedFlag = true;
            preferences.edit().putBoolean("isTryLogin", App.loggedFlag).apply();
        }
        // Requested before the course data; its response only stores gzhInfo, so dialogs opened
        // before it arrives use their default title and no QR image.
        loadGzhInfo();
        // This argument value is short-lived: initViews replaces selectedCourse with App's
        // selected course.
        selectedCourse = (HomeSelectCourse.CourseListBean) getArguments().getSerializable("courseListBean");
        // Views must exist before any response handler runs, so initViews comes before the course
        // load that fills them.
        initViews();
        if (App.getInstance().selectedCourse != null) {
            // With no selected course in App, nothing is loaded and the screen keeps its inflated
            // defaults.
            loadCourseData(App.getInstance().selectedCourse.getId());
        }
        return rootView;
    }

    /**
     * Public reload entry that shows the progress indicator. It is used by onCreateView, tab
     * selection, the retry button and selectCourse.
     */
    public void loadCourseData(String courseId) {
        loadCourseContent(true, courseId);
    }

    /**
     * 加载数据
     *
     * @param isEmptyData 是否显示加载进度
     */
    private void loadCourseContent(boolean isEmptyData, String courseId) {
        // The four requests are sent together with no ordering between them, and each response
        // updates only its own section. Only the index request looks at isEmptyData.
        loadIndexData(courseId, isEmptyData);
        loadHotPapers(courseId);
        loadFreeTerms(courseId);
        loadUnitList(courseId);
    }

    /**
     * 显示内容区
     */
    private void setRefreshVisible(boolean visible) {
        // Switches between the content area and the network error layout. onRequestError hides the
        // content, and a successful index response brings it back.
        if (visible) {
            refreshLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示模块和公告
     */
    private void refreshModuleViews() {
        // Modules are laid out in one of two ways. With more than five, they go into a paged
        // ViewPager plus a row of page dots. With five or fewer, they go into one 5-column grid;
        // for example, 4 modules give one row that fills 4 of the 5 cells.
        if (null != moduleList && moduleList.size() > 0) {
            if (moduleList.size() > 5) {
                iconRecycler.setVisibility(View.GONE);
                iconPager.setVisibility(View.VISIBLE);
                setupIconPages();
                iconPageRecycler.setVisibility(View.VISIBLE);
            } else {
                iconRecycler.setVisibility(View.VISIBLE);
                iconPager.setVisibility(View.GONE);
                iconPageRecycler.setVisibility(View.GONE);
                GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                iconRecycler.setLayoutManager(layoutManager);
            }
            // The adapter is attached to iconRecycler in both branches, even when that grid is
            // hidden in favour of the pager.
            iconAdapter = new ModelAdapter(moduleList);
            iconRecycler.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();
            iconAdapter.setModelClickListener(new ModelAdapter.ModelClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The position of the tapped view in iconRecycler is used to index moduleList.
                    // That module's getModule value and title then choose the target screen in
                    // PracticeNavigator.
                    int itemPosition = iconRecycler.getChildLayoutPosition(view);
                    PracticeNavigator practiceNavigator = new PracticeNavigator(moduleList.get(itemPosition).getModule()
                            , moduleList.get(itemPosition).getTitle(), mainActivity);
                    practiceNavigator.launchActivity();
                }

                @Override
                public void onItemLongClick(View view) {

                }
            });
        }
        //公告
        if (scrollInfos != null && scrollInfos.size() > 0) {
            // When there are notices, the bar is shown and scrolling starts; with no notices, the
            // bar is hidden.
            notificationLayout.setVisibility(View.VISIBLE);
            scrollTextView.setList(scrollInfos);
            scrollTextView.startScroll();
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // One tab is created per course in App's course list, in list order, so a tab position is
        // also the index into getCourseList() used in onItemSelect.
        courseTabLayout = rootView.findViewById(R.id.tb_home);
        courseTabLayout.setBottomLineWidth(DensityUtil.dp2px(context, 20.0F));
        courseTabLayout.setBottomLineHeight(DensityUtil.dp2px(context, 6.0F));
        courseTabLayout.setBottomLineHeightBgResId(R.color.theme_bar_title);
        courseTabLayout.setmTextColorSelectId(R.color.theme_bar_title);
        courseTabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        courseTabLayout.setScrollable(false, screenWidth);
        List<CharSequence> stringList = new ArrayList<>();
        List<HomeSelectCourse.CourseListBean> courseList = App.getInstance().courseList.getCourseList();
        for (int i = 0; i < courseList.size(); i++) {
            stringList.add(courseList.get(i).getTitle());
        }
        courseTabLayout.setTabs(stringList, 0);
        for (int i = 0; i < courseList.size(); i++) {
            courseTabLayout.getTabTextView(i).setText(courseList.get(i).getTitle());
        }
        courseTabLayout.setOnTabLayoutItemSelectListener(new ModifyTabLayout.TabItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Switching course requires a network connection; otherwise only a toast appears,
                // and the previous course's content stays on screen.
                if (IpUtils.isNetworkAvailable(context)) {
                    HomeSelectCourse.CourseListBean courseListBean = App.getInstance().courseList.getCourseList().get(position);
                    selectedCourse = courseListBean;
                    selectCourse(courseListBean);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });

        iconPager = rootView.findViewById(R.id.icon_vp);
        iconPageRecycler = rootView.findViewById(R.id.cr_rv);
        wechatIcon = rootView.findViewById(R.id.wx_iv);
        wechatIcon.setOnClickListener(this);
        moreCourseText = rootView.findViewById(R.id.more_course_tv);
        moreCourseText.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        customerServiceIcon = rootView.findViewById(R.id.customer_service_iv);
        descriptionText = rootView.findViewById(R.id.text_tv);
        examDayText = rootView.findViewById(R.id.time_tv);
        titleText = rootView.findViewById(R.id.title_tv);
        iconRecycler = rootView.findViewById(R.id.icon_rv);
        dayUnitText = rootView.findViewById(R.id.tian);
        freeAuditionRecycler = rootView.findViewById(R.id.free_audition_rv);
        freeAuditionLayout = rootView.findViewById(R.id.free_audition_container);
        // Two-column grid; nested scrolling is off so the list moves with the outer scrolling
        // container instead of scrolling on its own.
        freeAuditionRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        freeAuditionRecycler.setNestedScrollingEnabled(false);
        chapterList = rootView.findViewById(R.id.eList);//可扩展列表
        chapterList.setOnGroupExpandListener(this);
        chapterList.setDividerHeight(0);
        // The adapter receives the chapters list object itself; the request-code 1 response clears
        // and refills that same list and then calls setData.
        chapterAdapter = new ExaminationPointAdapter(context, this, chapters, 0, 1);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setOnChildItemClickListener(this);
        // 顶部标题栏
        titleBarLayout = rootView.findViewById(R.id.title_bar_rl);
        bannerContainer = rootView.findViewById(R.id.homepage_fl);
        adContainer = rootView.findViewById(R.id.homepage_fl_adm);
        bannerPager = rootView.findViewById(R.id.homepage_vp);
        adPager = rootView.findViewById(R.id.homepage_vp_adm);
        notificationLayout = rootView.findViewById(R.id.home_notification);
        bannerIndicator = rootView.findViewById(R.id.viewPagerIndicator);
        adIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);
        scrollTextView = rootView.findViewById(R.id.text_scroll_stv);
        pageHelper = new HotPaperAdapter();
        customerServiceIcon.setOnClickListener(this);
        // Pull-to-refresh goes through refreshAll, which reloads without a progress dialog.
        refreshLayout.setOnRefreshListener(() -> {
            refreshAll();
        });

        //初始化数据
        selectedCourse = App.getInstance().selectedCourse;
        titleText.setText("银行招聘亿题库");
        descriptionText.setText("距离最近一次考试还有 ");
        networkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // On first launch, middle ads are fetched from the server for the category. Otherwise the
        // App.adData cached by an earlier fetch is reused, and the container is hidden if that
        // list is empty. showAdBanners clears firstLaunch once it gets a non-empty list, which
        // moves later instances onto the cached path.
        if (App.firstLaunch) {
            if (App.getInstance().courseList != null) {
                adContainer.setVisibility(View.VISIBLE);
                loadMiddleBanner(App.getInstance().courseList.getCategoryId() + "");
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            // 腰部广告的条件
            if (App.getInstance().adData.getList().size() > 0) {
                adContainer.setVisibility(View.VISIBLE);
                showAdBanners(new ArrayList<>(App.getInstance().adData.getList()));
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择科目
     */
    public void selectCourse(HomeSelectCourse.CourseListBean course) {
        // Loads first, then records the course in App and saves it as JSON under default_course in
        // the per-user preferences.
        loadCourseData(course.getId());
        App.getInstance().selectedCourse = course;
        preferences.edit().putString("default_course", new Gson().toJson(course)).apply();
    }

    /**
     * 加载模块列表
     */
    private void setupIconPages() {
        // All page lists and fragments are created anew on each call, so a refreshed module list
        // replaces the old pages instead of adding to them.
        iconPages = new ArrayList<>();
        firstPageModules = new ArrayList<>();
        secondPageModules = new ArrayList<>();
        thirdPageModules = new ArrayList<>();
        iconPageFragment = new IconPageFragment();
        // 模块分页
        for (int i = 0; i < moduleList.size(); i++) {
            if (i < 5) {
                firstPageModules.add(moduleList.get(i));
            } else if (i < 10) {
                secondPageModules.add(moduleList.get(i));
            } else {
                thirdPageModules.add(moduleList.get(i));
            }
        }
        // Exactly two pages are added here without a check, since this method runs only when there
        // are more than five modules.
        iconPages.add(new IconPageFragment(firstPageModules, mainActivity));
        iconPages.add(new IconPageFragment(secondPageModules, mainActivity));
        //兼容最多三页的数据
        if (moduleList.size() > 10 && moduleList.size() <= 15) {
            iconPages.add(new IconPageFragment(thirdPageModules, mainActivity));
        }
        if (moduleList.size() > 15 && moduleList.size() <= 20) {
            iconPages.add(new IconPageFragment(thirdPageModules, mainActivity));
        }
        // getChildFragmentManager needs the fragment to be attached; when it is not, the pager and
        // dot row are left without adapters.
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            TabPagerAdapter iconPagerAdapter = new TabPagerAdapter(fragmentManager, iconPages);
            // The dot grid has one column per page, so the pages appear as a single row of dots.
            GridLayoutManager layoutManager = new GridLayoutManager(context, iconPages.size());
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            iconPageRecycler.setLayoutManager(layoutManager);
            iconPager.setAdapter(iconPagerAdapter);
            IconGridAdapter iconGridAdapter = new IconGridAdapter(iconPages, 0, context);
            iconPageRecycler.setAdapter(iconGridAdapter);
            iconPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The dot adapter is rebuilt with the new position as the highlighted page,
                    // rather than being updated in place.
                    IconGridAdapter iconGridAdapter = new IconGridAdapter(iconPages, position, context);
                    iconPageRecycler.setAdapter(iconGridAdapter);
                    iconGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            iconPager.setCurrentItem(0);
            iconPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新整个页面的数据
     */
    private void refreshAll() {
        // Waits 1000 ms, then reloads for MainActivity's current course without a progress dialog.
        // The spinner stops as soon as the requests are sent, not when their responses arrive.
        refreshLayout.postDelayed(() -> {
            // The refresh uses mainActivity.currentCourse, while other paths use
            // App.getInstance().selectedCourse.
            if (!EmptyUtils.isEmpty2(mainActivity.currentCourse)) {
                loadCourseContent(false, mainActivity.currentCourse.getId());
            }
            refreshLayout.setRefreshing(false);
        }, 1000);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Message 124 is sent by loadIndexData after the banners list has been replaced. Any
            // other message goes to the base class.
            case 124:
                showBanners();
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    private void showBanners() {
        try {
            if (null != banners && banners.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
                // The indicator is bound to the pager only on the first successful call, using the
                // counter field as a flag.
                if (bannerInitCount == 0) {
                    bannerIndicator.bind(getChildFragmentManager(), bannerPager);
                    bannerInitCount++;
                }
                bannerIndicator.setViewPager(banners);
                bannerIndicator.refresh();
                // A single banner has nothing to page through, so the indicator dots are hidden;
                // two or more banners show them.
                if (banners.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerIndicator.setVisible(false);
            }
        } catch (Exception e) {
            // Any exception while binding or refreshing hides the whole banner area instead of
            // leaving a half-built carousel.
            bannerContainer.setVisibility(View.GONE);
            bannerIndicator.setVisible(false);
            e.printStackTrace();
        }
    }

    public void showAdBanners(ArrayList<ADMData.ListBean> beans) {
        if (beans != null) {
            // With a non-empty list, firstLaunch is cleared before the attachment check, so a
            // detached fragment still moves later instances onto the cached-ad path. A null or
            // empty list hides the middle ad container.
            if (beans.size() > 0) {
                App.firstLaunch = false;
                if (!isAdded()) {
                    return;
                }
                adIndicator.bind(getChildFragmentManager(), adPager);
                adIndicator.setData(beans, R.layout.fragment_am, ModuleHomeFragment1.this);
                adIndicator.refresh();
                adIndicator.setVisibility(View.GONE);
                if (beans.size() == 1) {
                    adIndicator.setVisible(false);
                } else {
                    adIndicator.setVisible(true);
                }
            } else {
                adContainer.setVisibility(View.GONE);
                adIndicator.setVisible(false);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adIndicator.setVisible(false);
        }
    }

    /**
     * 微信公众号弹窗
     */
    private void showWechatDialog(boolean isShowGzhModal) {
        // A new dialog is inflated on each call, and show() runs before the child views are looked
        // up and filled.
        View viewDialog = View.inflate(context, R.layout.dialog_wx_attention_new, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, viewDialog, R.style.MyDialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        final ImageView noDisplayIcon = dialog.findViewById(R.id.no_display_img);
        LinearLayout noDisplay = dialog.findViewById(R.id.no_display);
        NetworkImageView qrCode = dialog.findViewById(R.id.qr_code_niv);
        TextView buttonTitle = dialog.findViewById(R.id.id_title);
        // The QR image and account name are filled only when gzhInfo has arrived. The name falls
        // back to the default brand text when it is empty or null.
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(gzhInfo.getQrCode())) {
                qrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            buttonTitle.setText("".equals(gzhInfo.getGzhName()) || EmptyUtils.isEmpty2(gzhInfo.getGzhName()) ? "亿题库" : gzhInfo.getGzhName());
        }
        // The "don't show again" toggle appears only on the automatic prompt path (true); the
        // WeChat icon button passes false, so that toggle stays hidden.
        if (isShowGzhModal) {
            noDisplay.setVisibility(View.VISIBLE);
            noDisplay.setOnClickListener(v -> toggleSelected(noDisplayIcon, v));
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> dismissAndOpenHome(dialog, v));
        // Closing passes the toggle icon along, so its selected state decides whether the server
        // is asked to stop the prompt.
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> playWechatShakeAnimation(dialog, noDisplayIcon, v));
    }

    /**
     * Makes the icon work as a checkbox by flipping its selected state on each tap.
     */
    static final void toggleSelected(ImageView view, View v) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    /**
     * Closes the prompt and opens a copy dialog; tapping that dialog's option opens the official
     * account in WeChat.
     */
    final void dismissAndOpenHome(CustomDialog dialog, View v) {
        dialog.dismiss();
        HomeFragment.showWxCopyDialog(context, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int position, View v) {
                HomeFragment.openWeChatGzh(context);
            }
        });
    }

    final void playWechatShakeAnimation(CustomDialog dialog, ImageView view, View v) {
        dialog.dismiss();
        // The server is told to stop prompting only when the user ticked the toggle before
        // closing.
        if (view.isSelected()) {
            disableGzhModal();
        }
        // Draws attention to the WeChat icon as the dialog closes. Scale grows from 1.0 to 1.1
        // over 1000 ms. Rotation swings between -15 and 15 degrees about the centre; with 166 ms
        // per run and 6 reversing repeats, it makes 7 runs, about 1162 ms.
        Animation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f);
        Animation rotateAnimation = new RotateAnimation(-15f, 15f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        rotateAnimation.setDuration(166);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(6);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(scaleAnimation);
        as.addAnimation(rotateAnimation);
        wechatIcon.startAnimation(as);
    }

    /**
     * 新人注册弹出的对话框，领取优惠券
     */
    private void showNewUserDialog() {
        // The background is loaded from newUserCouponUrl. The check button opens the coupon list;
        // both other buttons just dismiss.
        View viewDialog = View.inflate(context, R.layout.dialog_new_user, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, viewDialog, R.style.MyDialogStyle);
        NetworkImageView newUserBackgroundImage = dialog.findViewById(R.id.newuser_background);
        newUserBackgroundImage.setImageUrl(newUserCouponUrl, App.imageLoader);
        dialog.show();
        dialog.findViewById(R.id.check_ll).setOnClickListener(v -> openCouponsOnClick(dialog, v));
        dialog.findViewById(R.id.ikonw_ll).setOnClickListener(v -> dismissOnClick(dialog, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissOnClose(dialog, v));
    }

    final void openCouponsOnClick(CustomDialog dialog, View v) {
        dialog.dismiss();
        startActivity(new Intent(context, MyCouponActivity.class));
    }

    static final void dismissOnClick(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    static final void dismissOnClose(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 授权弹窗提醒
     */
    public static void showWechatSubscribeDialog(Context context, String gzhName, boolean isSubscribe) {
        // Static, so it can be called with any Context; onResume uses it after the user comes back
        // to the app.
        CustomDialog dialog = new CustomDialog(context, 0, 0,
                View.inflate(context, R.layout.dialog_wx_authorized_info_new, null),
                R.style.MyDialogStyle);
        dialog.show();
        TextView idTitle = dialog.findViewById(R.id.id_title);
        TextView idContent = dialog.findViewById(R.id.id_message);
        TextView idBtnTv = dialog.findViewById(R.id.btn_tv);
        TextView gzhText = dialog.findViewById(R.id.gzh_title);
        // An empty name leaves the account title text from the layout unchanged.
        if (!"".equals(gzhName)) {
            gzhText.setText(gzhName);
        }
        // true shows the "check your messages" variant; false shows the "confirm authorization"
        // variant. The button text matches each case.
        if (isSubscribe) {
            idTitle.setText("查收消息");
            idContent.setText("你将收到一条微信服务消息\n请注意查收");
            idBtnTv.setText("去微信查收");
        } else {
            idTitle.setText("确认授权");
            idContent.setText("在微信消息授权，\n点击【确认授权】后才能收到消息");
            idBtnTv.setText("去微信授权");
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> openWechat(dialog, isSubscribe, context, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> onCloseClick(dialog, v));
    }

    /**
     * For the subscribe case, WeChat's launcher activity is started by explicit component with
     * NEW_TASK, because the Context may not be an Activity. The authorize case hands off to
     * HomeFragment.openWeChatGzh.
     */
    static final void openWechat(CustomDialog dialog, boolean isSubscribe, Context context, View v) {
        dialog.dismiss();
        if (isSubscribe) {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
        } else {
            HomeFragment.openWeChatGzh(context);
        }
    }

    static final void onCloseClick(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts as an empty name so that, without gzhInfo, the dialog keeps its layout text.
        String gzhName = "";
        if (!EmptyUtils.isEmpty2(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                gzhName = gzhInfo.getGzhName();
            }
        }
        // A lastStatus of 1 shows the subscribe variant and 0 shows the authorize variant. Both
        // reset it to -1 so the dialog appears once per status change; any other value shows
        // nothing.
        if (AppConfig.lastStatus == 1) {
            showWechatSubscribeDialog(context, gzhName, true);
            AppConfig.lastStatus = -1;
        } else if (AppConfig.lastStatus == 0) {
            showWechatSubscribeDialog(context, gzhName, false);
            AppConfig.lastStatus = -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_service_iv:  // 咨询入口
                // Opens customer-service chat. The account uid serves both as the SDK token and as
                // the customer id, with nickname and phone as profile fields.
                if (IpUtils.isNetworkAvailable(getActivity())) {
                    String uid = App.getAccount(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", uid);
                    info.put("nick_name", App.getAccount(context).getNickname());
                    info.put("cellphone", App.getAccount(context).getUsername());
                    info.put("description", "用户");
                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
                } else {
                    hideProgress();
                    showToast(R.string.network_error);
                }
                break;
            case R.id.wx_iv:
                showWechatDialog(false);
                break;
            case R.id.no_network_refresh:
                //在网络失败时重新加载对应课程的数据
                if (App.getInstance().selectedCourse != null) {
                    loadCourseData(App.getInstance().selectedCourse.getId());
                }
                break;
            case R.id.more_course_tv:      //  点击跳转至切换课程模块
                // Hands control to MainActivity to switch to another bottom tab.
                mainActivity.switchTab(3);
                break;
            case R.id.title_tv://选择科目
                if (IpUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, SelectSubjectActivity.class);
                    // Passes the current course id and the category id, as a string, to the
                    // subject picker.
                    intent.putExtra("courseid", App.getInstance().selectedCourse.getId());
                    intent.putExtra("examinid", String.valueOf(App.getInstance().courseList.getCategoryId()));
                    intent.putExtra("isClass", 0);
                    startActivity(intent);
                } else {
                    BaseActivity.showNetworkErrorToast(context);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void loadIndexData(String courseId, boolean isEmptyData) {
        // Session, uid, channel and course always go in the request; categoryId is added only when
        // App has a course list.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("market", App.channel);
        postParams.put("courseId", courseId);
        if (null != App.getInstance().courseList) {
            postParams.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        }
        // Progress appears only when requested; the callback hides it first, whatever the outcome.
        if (isEmptyData) {
            showProgress(false);
        }
        String url = App.apiBaseUrl + "/index/getIndexData";
        VolleyHttpUtil.postForm(url, postParams, response -> {
            hideProgress();
            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                // errcode 0 is the only success path. 40051 hands the session id to shouldIgnore,
                // and any other code only hides progress. A network failure goes to
                // onRequestError(1), which shows the error layout and a toast.
                if (errcode == 0) {
                    setRefreshVisible(true);
                    // 新用户优惠券的链接地址
                    newUserCouponUrl = object.optString("newUserCoupon");
                    JSONArray moduleListJsonArray = object.optJSONArray("moduleList"); //首页模块
                    showGzhModalFlag = object.optString("isShowGZHModal");
                    // Each success replaces the module, notice and video lists instead of adding
                    // to them.
                    moduleList = new ArrayList<>();
                    for (int i = 0; i < moduleListJsonArray.length(); i++) {
                        Model model = new Gson().fromJson(moduleListJsonArray.get(i).toString(), Model.class);
                        moduleList.add(model);
                    }
                    JSONArray scrollInfoListJsonArray = object.optJSONArray("scrollInfoList");              //公告
                    scrollInfos = new ArrayList<>();
                    for (int i = 0; i < scrollInfoListJsonArray.length(); i++) {
                        ScrollInfo scrollInfo = new Gson().fromJson(scrollInfoListJsonArray.
                                getJSONObject(i).toString(), ScrollInfo.class);
                        scrollInfos.add(scrollInfo);
                    }
                    // getJSONArray throws JSONException when tryVideoList is missing. The catch
                    // below then skips banners, exam days, module views and dialogs, though
                    // modules and notices are already parsed.
                    JSONArray tryVideoListJsonArray = object.getJSONArray("tryVideoList");           //免费公开课
                    tryVideos = new ArrayList<>();
                    for (int i = 0; i < tryVideoListJsonArray.length(); i++) {
                        TryVideo tryVideo = new Gson().fromJson(tryVideoListJsonArray.
                                getJSONObject(i).toString(), TryVideo.class);
                        tryVideos.add(tryVideo);
                    }
                    JSONArray adArray = object.optJSONArray("adList");//顶部轮播图
                    ArrayList<ViewPagerBanner> ads = new ArrayList<ViewPagerBanner>();
                    // Only items with a non-empty imgLink and position "topBanner" become banners,
                    // with imgLink copied into img. For example, of three items, one with an empty
                    // link and one with another position, one banner remains and its dots are
                    // hidden. A missing or empty adList leaves banners unchanged and posts no
                    // message.
                    if (null != adArray && adArray.length() > 0) { //首页顶部轮播图
                        for (int i = 0; i < adArray.length(); i++) {
                            JSONObject o = adArray.optJSONObject(i);
                            ViewPagerBanner ad = new Gson().fromJson(o.toString(), ViewPagerBanner.class);
                            if (!TextUtils.isEmpty(o.optString("imgLink"))) {
                                if (ad.getPosition().equals("topBanner")) {
                                    ad.setImg(o.optString("imgLink"));
                                    ads.add(ad);
                                }
                            }
                        }
                        banners.clear();
                        banners.addAll(ads);
                        handler.sendEmptyMessage(124);
                        if (ads.size() > 0) {
                            bannerPager.setVisibility(View.VISIBLE);
                        }
                    }
                    // optInt yields 0 when examDay is absent, so the counter then shows 0 days.
                    int examDay = object.optInt("examDay");            //距离考试天数
                    examDayText.setText(examDay + "");
                    dayUnitText.setText(" 天");
                    refreshModuleViews();
                    //判断是否需要弹出对话框
                    if ("1".equals(App.getAccount(context).getIsNewRegister())) {
                        if ("1".equals(preferences.getString("isNewRegister", "1"))) {
                            showNewUserDialog();
                        }
                        preferences.edit().putString("isNewRegister", "0").apply();
                    }
                    if ("1".equals(showGzhModalFlag)) {
                        // Uses the app-wide default preferences, not the per-user file, so the
                        // automatic prompt appears once per install.
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isOpenApp", true)) {
                            showWechatDialog(true);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isOpenApp", false).apply();
                        }
                    }
                } else if (40051 == errcode) {
                    shouldIgnore(App.getAccount(context).getSessionid());
                }
            } catch (JSONException e) {
                hideProgress();
                e.printStackTrace();
            }
        }, error -> onRequestError(1));
    }

    /**
     * 获取unitlist
     */
    public void loadUnitList(String courseId) {
        // Chapter list without paging; the result is handled under request code 1 in
        // onResponseJson.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("courseid", courseId);
        postParams.put("type", "1");
        postParams.put("isPageing", "0");
        request(App.apiBaseUrl + "/study/getUnitlist", postParams, 1);
    }

    /**
     * 知识点分析情况
     *
     * @param kpids 知识点id，逗号分隔
     */
    private void loadKnowPointAnalysis(String kpids) {
        // kpids is the comma-joined id list built in the request-code 2 handler; the result
        // arrives under request code 4.
        HashMap<String, String> postParams;
        postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("courseid", selectedCourse.getId());
        postParams.put("kpids", kpids);
        showProgress(false);
        request(App.apiBaseUrl + "/pc/study/getUserKnowpointShuatiAnalysis", postParams, 4);
    }

    /**
     * 获取章节下的知识点
     */
    private void loadKnowPoints(String unitid) {
        // The result arrives under request code 2 and is stored into the chapter at
        // selectedChapterIndex.
        HashMap<String, String> postParams;
        postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("courseid", selectedCourse.getId());
        postParams.put("unitid", unitid);
        postParams.put("isPageing", "0");
        showProgress(false);
        request(App.apiBaseUrl + "/study/getKnowPointList", postParams, 2);
    }

    /**
     * 中部轮播图 接口
     */
    private void loadMiddleBanner(String examinid) {
        // Uses MainActivity's current course, not App's. The parsed result is cached in
        // App.adData, which later instances reuse instead of fetching again.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("type", "middleBanner");
        postParams.put("market", App.channel);
        postParams.put("categoryid", examinid);
        postParams.put("courseid", mainActivity.currentCourse.getId());
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getAdList", postParams, response -> {
            hideProgress();
            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                if (errcode == 0) {
                    Gson gson = new Gson();
                    ADMData admData = gson.fromJson(response, ADMData.class);
                    App.getInstance().adData = admData;
                    if (null != admData) {
                        showAdBanners(new ArrayList<>(admData.getList()));
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideProgress();
            showNetworkErrorToast();
        });
    }

    /**
     * 接口： 获取热门试题
     */
    public void loadHotPapers(String courseId) {
        // Same endpoint as loadUnitList but with type 7, paged to the first page of three items.
        // The distinct request code 21 keeps the two results apart.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("courseid", courseId);
        postParams.put("type", "7");
        postParams.put("isPageing", "1");
        postParams.put("pageindex", "1");
        postParams.put("pagesize", "3");
        requestFull(App.apiBaseUrl + "/study/getUnitlist", postParams, 21,
                true, false);
    }

    /**
     * 章节分析情况
     *
     * @param unitids 章节id，逗号分隔
     */
    private void loadUnitAnalysis(String unitids) {
        // unitids is the comma-joined chapter id list built in the request-code 1 handler; the
        // result arrives under request code 3.
        HashMap<String, String> postParams;
        postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("courseid", selectedCourse.getId());
        postParams.put("unitids", unitids);
        showProgress(false);
        request(App.apiBaseUrl + "/pc/study/getUserUnitShuatiAnalysis", postParams, 3);
    }

    /**
     * 免费试听
     */
    public void loadFreeTerms(String courseId) {
        // Only the course id is sent; the result arrives under request code 819.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("courseid", courseId);
        requestFull(App.apiBaseUrl + "/video/getFreeTermList", postParams, 819,
                true, false);
    }

    /**
     * 获取公众号数据
     */
    public void loadGzhInfo() {
        // The result arrives under request code 337009 and only sets gzhInfo.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("market", App.channel);
        postParams.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        requestFull(App.apiBaseUrl + "/userInfo/getAppGZHInfo", postParams, 337009,
                true, false);
    }

    /**
     * 禁用掉微信公众号弹窗
     */
    public void disableGzhModal() {
        // Request code 337010 has no case in onResponseJson, so its response goes to the base
        // class.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("market", App.channel);
        postParams.put("courseId", App.getInstance().selectedCourse.getId());
        postParams.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        requestFull(App.apiBaseUrl + "/index/gzhModalNoPrompt", postParams, 337010,
                true, false);
    }

    @Override
    protected void onResponseJson(JSONObject joResult, int requestCode) throws Exception {
        // Routes each JSON result by the request code given when it was sent; unknown codes go to
        // the base class.
        switch (requestCode) {
            case 21:
                // Hot papers: a non-empty list is parsed and message 21 is posted. That message
                // has no case in onMessageReceived here, so it reaches super.onMessageReceived. An
                // empty or missing list hides hotPaperLayout when that view is set.
                JSONArray jsonArray = joResult.optJSONArray("unitlist");
                if (null != jsonArray && jsonArray.length() > 0) {
                    hotPapers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        HotPaper hotPaper = new Gson().fromJson(jsonObject.toString(), HotPaper.class);

                        if (hotPaper != null) {
                            hotPapers.add(hotPaper);
                        }
                    }
                    if (null == hotPapers || hotPapers.size() <= 0) {
                        return;
                    }
                    handler.obtainMessage(21).sendToTarget();
                } else {
                    LogUtil.info(simpleName, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    if (hotPaperLayout != null) {
                        hotPaperLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 337009:
                gzhInfo = new Gson().fromJson(joResult.toString(), AppGZHInfo.class);
                break;
            case 2:
                try {
                    JSONArray knowPointList = joResult.optJSONArray("knowPointList");  //知识点
                    KnowPoint knowPoint = new KnowPoint();
                    // The shared list is cleared and refilled in place, so any holder of this same
                    // object sees the new chapter's points.
                    if (null != knowPoints) {
                        knowPoints.clear();
                    }
                    String unitids = "";
                    // The chapter's has flag is set to false when points came back and to true
                    // when the list is empty.
                    if (knowPointList.length() > 0) {
                        chapters.get(selectedChapterIndex).setHas(false);
                    } else {
                        chapters.get(selectedChapterIndex).setHas(true);
                    }
                    // Joins the point ids with commas; for example, ids 7, 9 and 12 become
                    // "7,9,12", which is sent as kpids.
                    for (int i = 0; i < knowPointList.length(); i++) {
                        knowPoint = new Gson().fromJson(knowPointList.
                                get(i).toString(), KnowPoint.class);
                        knowPoints.add(knowPoint);
                        if (unitids.isEmpty()) {
                            unitids = knowPoint.getKnowPointId();
                        } else {
                            unitids = unitids + "," + knowPoint.getKnowPointId();
                        }
                    }
                    loadKnowPointAnalysis(unitids);
                    ArrayList<KnowPoint> childList = knowPoints;
                    chapters.get(selectedChapterIndex).setKnowPoints(childList);
                    // Expanding the group fires onGroupExpand, which collapses every other
                    // chapter.
                    chapterList.expandGroup(selectedChapterIndex, true);
                    chapterAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // 将JSONObject转换为JavaBean
                    JSONArray knowList = joResult.optJSONArray("unitlist");
                    ChapterUnti chapterUnti = new ChapterUnti();
                    String unitids = "";
                    if (null != chapters) {
                        chapters.clear();
                    }
                    // Joins the chapter ids with commas; for example, units 3 and 5 become "3,5"
                    // for the unit analysis request.
                    for (int j = 0; j < knowList.length(); j++) {
                        chapterUnti = new Gson().fromJson(knowList.
                                get(j).toString(), ChapterUnti.class);
                        chapters.add(chapterUnti);
                        if (unitids.isEmpty()) {
                            unitids = chapterUnti.getUnitid();
                        } else {
                            unitids = unitids + "," + chapterUnti.getUnitid();
                        }
                    }
                    // The analysis is requested before the adapter gets the new chapters; its
                    // request-code 3 result then redraws the list.
                    loadUnitAnalysis(unitids);
                    chapterAdapter.setData(chapters);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                ShuatiAnalysisData distributeInfo = new Gson().fromJson(joResult.toString(), ShuatiAnalysisData.class);
                chapterAdapter.showUnitAnalysis(distributeInfo);
                chapterAdapter.notifyDataSetChanged();
                break;
            case 4:
                // Knowledge-point analysis is handed to the adapter here without a
                // notifyDataSetChanged call.
                ShuatiAnalysisData distributeInfo2 = new Gson().fromJson(joResult.toString(), ShuatiAnalysisData.class);
                chapterAdapter.showKnowPointAnalysis(distributeInfo2);

                break;
            case 819:
                freeVideoList = new Gson().fromJson(joResult.toString(), FreeVideoList.class);
                // A missing or empty free-video list hides the whole section and skips creating
                // the adapter.
                if (freeVideoList == null || freeVideoList.getList() == null || freeVideoList.getList().size() <= 0) {
                    freeAuditionLayout.setVisibility(View.GONE);
                    return;
                } else {
                    freeAuditionLayout.setVisibility(View.VISIBLE);
                }
                FreeAuditionAdapter freeAuditionAdapter = new FreeAuditionAdapter(freeVideoList);
                freeAuditionRecycler.setAdapter(freeAuditionAdapter);
                freeAuditionAdapter.setOnItemClickListener(new FreeAuditionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onFreeTermClick(view, position);
                    }
                });
                break;
            default:
                super.onResponseJson(joResult, requestCode);
                break;
        }
    }

    final void onFreeTermClick(View v, int position) {
        // Plays the video only outside trial-login mode; trial users get the login dialog instead,
        // shown through MainActivity when it is known.
        if (!App.loggedFlag) {
            Intent videoPlayIntent = PlayFreeVideoActivityNew.createIntent(context);
            videoPlayIntent.putExtra("termid", freeVideoList.getList().get(position).getTermid());
            videoPlayIntent.putExtra("grad", freeVideoList.getList().get(position).getGrad());
            startActivity(videoPlayIntent);
        } else {
            if (mainActivity != null) {
                TryLoginDialog.show(mainActivity);
            } else {
                TryLoginDialog.show(getContext());
            }
        }
    }

    /**
     * Records the index before the request so the request-code 2 response writes into the right
     * chapter.
     */
    public void onChapterSelected(int groupPosition) {
        selectedChapterIndex = groupPosition;
        loadKnowPoints(chapters.get(groupPosition).getUnitid());
    }

    public void collapseChapter(int groupPosition) {
        chapterList.collapseGroup(groupPosition);
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        hideProgress();
    }

    @Override
    protected void onRequestError(int requestCode) {
        hideProgress();
        setRefreshVisible(false);
        if (requestCode == 1) {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //如果点了一组之后上面的组就收起起来
        for (int i = 0; i < chapters.size(); i++) {
            if (i != groupPosition) {
                chapterList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // knowPoints holds the points of the last loaded chapter. Since loading expands that
        // chapter and collapses the rest, childPosition indexes the list the user sees. The
        // course, unit, "0", the point title and the point id are then saved through
        // PreferenceStore.saveEndData.
        selectedChapter = chapters.get(groupPosition);
        PaperLoader loader = new PaperLoader(mainActivity, 17,
                "智能特训", selectedCourse.getId(), knowPoints.get(childPosition).getKnowPointId());
        loader.setAnalysisMode(shuatiType);
        loader.loadLastPaper(selectedChapter.getUnitid());
        PreferenceStore.getInstance().saveEndData(
                mainActivity,
                selectedCourse.getId(),
                selectedChapter.getUnitid(),
                String.valueOf(0),
                chapters.get(groupPosition).getKnowPoints().get(childPosition).getTitle(),
                knowPoints.get(childPosition).getKnowPointId());
    }
}
