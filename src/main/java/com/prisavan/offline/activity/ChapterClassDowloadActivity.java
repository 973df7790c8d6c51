/*
 * Lets the user queue offline downloads for every free or bought item of one class term: videos
 * for grade "3" terms and lecture entries for grade "2" terms. onCreate reads the download
 * managers' cached and pending lists, prunes the intent's chapter tree to free or bought entries,
 * sums the downloaded file sizes and builds a two-page tab pager. The cache-all button collects
 * uncached items, caps them at 100, joins their vids with "|" and posts them to the server. A
 * successful reply fills the URL lists and hands them to a download launcher. The term grade and
 * selectedTab together decide which request and which launcher run.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.StorageUtils;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.fragment.SelectDowloadjiangyifragment;
import com.prisavan.offline.fragment.SelectDowloadshipingfragment;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.SelectdwBottomBar;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import com.prisavan.utils.CacheUtil;
import download.LectureDownloadLauncher;
import download.VideoDownloadLauncher;
import app.prefs.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the selection and URL lists in fields because the network callbacks run after the
 * cache-all click returns and must reach the same data.
 */
public class ChapterClassDowloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab header containers; clicking either one updates selectedTab, restyles both headers and
     * moves the pager.
     */
    private LinearLayout videoTabLayout;
    private LinearLayout lectureTabLayout;

    private TextView videoTabTv;
    private TextView lectureTabTv;

    /**
     * Underline views: exactly one is VISIBLE, marking the active tab, and the other is GONE.
     */
    private View videoTabLine;
    private View lectureTabLine;

    /**
     * 1:视频/2:讲义
     */
    public int selectedTab = 1;

    /**
     * Page 0 is the video fragment and page 1 the lecture fragment. The order they are added to
     * fragments fixes the page index that onPageSelected maps to selectedTab.
     */
    private Fragment videoFragment;
    private Fragment lectureFragment;

    private List<Fragment> fragments = new ArrayList<>();

    private NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Shows the pending video count as a badge and opens MyCacheActivity when clicked.
     */
    public SelectdwBottomBar bottomBar;
    /**
     * Cache-all button; each click reruns the whole collect, request and launch chain.
     */
    public TextView cacheAllTv;

    /**
     * Sum of getFileLength over all downloaded videos and PDFs, filled by calculateCacheSize and
     * shown in downloadedTv.
     */
    public long cacheSize = 0;

    private ImageView backIv;

    /**
     * Its cached list is what cache-all compares against and what the 100-item cap counts. Its
     * pending list sizes the badge.
     */
    public VideoDownloadManager videoDownloadManager;
    public List<DownloadVideoInfo> cachedVideos;
    public List<DownloadVideoInfo> pendingVideos;
    /**
     * Read once in inintView; the badge is not refreshed from it afterwards.
     */
    public int pendingVideoCount;
    public TextView downloadedTv;

    public TextView remainingTv;
    public List<DownloadPDFInfo> cachedPdfs;
    public List<DownloadPDFInfo> pendingPdfs;
    /**
     * Chapter tree from the intent, pruned in place by parseIntent so later loops only see free or
     * bought entries.
     */
    public ChaptersAndLessons chaptersAndLessons;

    /**
     * Taken from the intent or from App's selectedCourse; its id is sent as courseid on every
     * request.
     */
    public HomeSelectCourse.CourseListBean course;
    public ClassTrem.ListBean classTrem;

    /**
     * Filled from the getVideocodeBatch reply by parseVideoUrls, in the order the server lists
     * entries.
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * Filled from the getKejianList reply by parseLectureUrls.
     */
    private ArrayList<String> lectureUrls = new ArrayList<>();
    /**
     * Candidates for the current cache-all run, cleared and rebuilt on every click.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> selectedVideos = new ArrayList<>();
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> selectedLectures = new ArrayList<>();

    /**
     * Set by updateWifiState just before a launcher starts, then passed to it.
     */
    private boolean isWifi;
    /**
     * Last "|"-joined vid string sent as channelnumber.
     */
    private String vidList;

    /**
     * Grows in step with lectureUrls, so the same index refers to the same reply entry. The
     * launchers receive it in place of vids.
     */
    private ArrayList<String> lectureChannelNumbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inintView and initViewPager look up their views.
        setContentView(R.layout.selectdowload_act_layout);
        // Must run first: calculateCacheSize needs the managers, and inintView reads pendingVideos
        // and cacheSize.
        intidata();
        parseIntent(getIntent());
        calculateCacheSize();
        // Fragments are created before initViewPager because the adapter's getItem indexes into
        // this list.
        initFragments();
        inintView();
        initViewPager();
    }

    private void intidata() {
        videoDownloadManager = VideoDownloadManager.getInstance();
        // The cached and pending lists are read only here; later clicks compare against these
        // references.
        cachedVideos = videoDownloadManager.getCachedList();
        pendingVideos = videoDownloadManager.getPendingList();
        pdfDownloadManager = PdfDownloadManager.getInstance();
        cachedPdfs = pdfDownloadManager.getCachedList();
        pendingPdfs = pdfDownloadManager.getPendingList();
    }

    /**
     * Does nothing; setup is done by the steps onCreate calls.
     */
    public void init() {
    }

    // 只保留免费或已购买的内容
    private void parseIntent(Intent intent) {
        // Expects classtrembean and chaptersAndLessons extras; the filters below read both.
        course = (HomeSelectCourse.CourseListBean) intent.getSerializableExtra("course");
        classTrem = (ClassTrem.ListBean) intent.getSerializableExtra("classTrembean");
        if (course == null) {
            course = App.getInstance().selectedCourse;
        }
        chaptersAndLessons = (ChaptersAndLessons) intent.getSerializableExtra("chaptersAndLessons");
        // Grade "3" terms are filtered at the third level, on twolist items, and parents emptied
        // by that filter are dropped upward.
        if (TextUtils.equals("3", classTrem.getGrade())) {
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
                boolean removeListBean = false;
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                    boolean removeOnelistBean = false;
                    // After a removal k is reset to -1, so the scan restarts at index 0 on the
                    // shifted list instead of skipping the element that moved into slot k.
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        if (TextUtils.equals(twolistBean.getIsfree(), "1") || TextUtils.equals(twolistBean.getIsbuy(), "1")) {
                            removeOnelistBean = false;
                        } else {
                            onelistBean.getTwolist().remove(twolistBean);
                            k = -1;
                            removeOnelistBean = true;
                        }
                    }
                    // The flag ends true only when the last pass removed an item and left twolist
                    // empty, since rescanning any kept item resets it to false. Example: [free,
                    // paid, paid] keeps free, so the onelist stays. [paid] empties, so the onelist
                    // goes. A onelist whose twolist was empty to begin with is kept.
                    if (removeOnelistBean) {
                        listBean.getOnelist().remove(onelistBean);
                        j = -1;
                        removeListBean = true;
                    } else {
                        removeListBean = false;
                    }
                }
                // Same rule one level up: a chapter is removed only when removals emptied its
                // onelist, and i = -1 restarts the outer scan.
                if (removeListBean) {
                    chaptersAndLessons.getList().remove(listBean);
                    i = -1;
                }
            }
        } else if (TextUtils.equals("2", classTrem.getGrade())) {
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
                boolean removeListBean = false;
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                    if (TextUtils.equals(onelistBean.getIsfree(), "1") || TextUtils.equals(onelistBean.getIsbuy(), "1")) {
                        removeListBean = false;
                    } else {
                        // Removing and restarting at j = -1 means removeListBean stays true only
                        // if this removal left the onelist empty.
                        listBean.getOnelist().remove(onelistBean);
                        j = -1;
                        removeListBean = true;
                    }
                }
                if (removeListBean) {
                    chaptersAndLessons.getList().remove(listBean);
                    i = -1;
                }
            }
        }
    }

    private void initFragments() {
        // Creation order is page order: video first, lecture second.
        videoFragment = new SelectDowloadshipingfragment();
        fragments.add(videoFragment);
        lectureFragment = new SelectDowloadjiangyifragment();
        fragments.add(lectureFragment);
    }

    private void inintView() {
        videoTabLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        lectureTabLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        // Both headers share onClick; the branch is chosen by view id.
        videoTabLayout.setOnClickListener(this);
        lectureTabLayout.setOnClickListener(this);
        videoTabTv = (TextView) findViewById(R.id.shiping_tv);
        lectureTabTv = (TextView) findViewById(R.id.jiangyi_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1s);
        lectureTabLine = findViewById(R.id.lineforbuypre2s);

        backIv = (ImageView) findViewById(R.id.dwgobcak_iv);
        backIv.setOnClickListener(this);

        cacheAllTv = (TextView) findViewById(R.id.huancunall_tv);
        // Enabled on every open; nothing in this class disables it while requests run.
        cacheAllTv.setEnabled(true);
        cacheAllTv.setOnClickListener(this);

        bottomBar = (SelectdwBottomBar) findViewById(R.id.chakanhc_tvbar);
        bottomBar.setOnClickListener(this);

        // The badge counts pending video downloads only; pending PDFs are not included. The try
        // block keeps the screen usable if setting the count throws.
        pendingVideoCount = pendingVideos.size();
        if (pendingVideoCount > 0) {
            try {
                bottomBar.setDownloadCount(pendingVideoCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.clearDownloadCount();
        }

        downloadedTv = (TextView) findViewById(R.id.yixiazaiTv);
        remainingTv = (TextView) findViewById(R.id.shengyuTv);

        // cacheSize must already be summed here. Both texts are set once at creation and are not
        // refreshed after new downloads.
        downloadedTv.setText("已下载" + CacheUtil.formatSize(cacheSize));
        remainingTv.setText("剩余" + StorageUtils.formatSize(StorageUtils.getAvailableSize(), false));
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.download_viewPager);
        // Pages come straight from fragments, so its size and order define getCount and each
        // position.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps selectedTab and the headers in step with whichever page becomes current.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position 0 maps to selectedTab 1 (videos) and position 1 to selectedTab 2
                // (lectures). The styling matches the click branches in onClick.
                switch (i) {
                    case 0: {
                        selectedTab = 1;
                        videoTabLine.setVisibility(View.VISIBLE);
                        // Each visibility change is also reported to VdsAgent, the GrowingIO
                        // tracking agent.
                        VdsAgent.onSetViewVisibility(videoTabLine, View.VISIBLE);
                        videoTabTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        lectureTabTv.setTextColor(getResources().getColor(R.color.g333333));
                        lectureTabLine.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(lectureTabLine, View.GONE);
                        break;
                    }
                    case 1: {
                        selectedTab = 2;
                        videoTabLine.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(videoTabLine, View.GONE);
                        lectureTabTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabTv.setTextColor(getResources().getColor(R.color.g333333));
                        lectureTabLine.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(lectureTabLine, View.VISIBLE);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler comes from BaseActivity. Passing null to removeCallbacksAndMessages drops every
        // pending callback and message, so none runs against the destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.dwgobcak_iv:
                onBackPressed();
                break;
            // Sets tab state and headers directly. setCurrentItem(0) then fires onPageSelected
            // when the page actually changes, which applies the same styling again.
            case R.id.shiping_ll: {
                selectedTab = 1;
                videoTabLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(videoTabLine, View.VISIBLE);
                videoTabTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                lectureTabTv.setTextColor(getResources().getColor(R.color.g333333));
                lectureTabLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lectureTabLine, View.GONE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            }
            // Lecture header: mirror of the video branch, ending on page 1.
            case R.id.jiangyi_ll: {
                selectedTab = 2;
                videoTabLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(videoTabLine, View.GONE);
                lectureTabTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoTabTv.setTextColor(getResources().getColor(R.color.g333333));
                lectureTabLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lectureTabLine, View.VISIBLE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            }
            case R.id.chakanhc_tvbar: {
                // Opens MyCacheActivity to manage existing downloads.
                startActivity(new Intent(context, MyCacheActivity.class));
                break;
            }
            case R.id.huancunall_tv: {
                // Starts the cache-all chain.
                initFields();
                break;
            }
        }
    }

    /**
     * Picks the flow by grade, not by selectedTab: grade "2" collects lecture entries, grade "3"
     * collects video items, and any other grade does nothing. selectedTab then decides, inside
     * each flow, which cache list is compared and which endpoint is called.
     */
    public void initFields() {
        if (TextUtils.equals(classTrem.getGrade(), "2")) {
            cacheAllLectures();
        } else if (TextUtils.equals(classTrem.getGrade(), "3")){
            cacheAllVideos();
        }
    }

    private void cacheAllVideos() {
        if (selectedVideos.size() > 0) {
            selectedVideos.clear();
        }
        // Walks all three levels. parseIntent has already pruned grade "3" trees, so the
        // isbuy/isfree test repeats that filter.
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> videos = new ArrayList<>();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                for (int h = 0; h < onelistBean.getTwolist().size(); h++) {
                    ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(h);
                    if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                        videos.add(twolistBean);
                    }
                }
            }
        }
        selectedVideos.addAll(videos);

        // Drops items whose vid equals the urlid of a cached video on tab 1, or of a cached PDF
        // otherwise. After a removal i is reset to -1 so the scan restarts from 0 on the shifted
        // list.
        for (int i = 0; i < selectedVideos.size(); i++) {
            boolean isCached = false;
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean selectedVideo = selectedVideos.get(i);
            if (selectedTab == 1) {
                for (int j = 0; j < cachedVideos.size(); j++) {
                    DownloadVideoInfo cachedVideo = cachedVideos.get(j);
                    String urlId = cachedVideo.getUrlid();
                    if (TextUtils.equals(selectedVideo.getVid(), urlId)) {
                        selectedVideos.remove(i);
                        isCached = true;
                        break;
                    }
                }
            } else {
                for (int j = 0; j < cachedPdfs.size(); j++) {
                    DownloadPDFInfo cachedLecture = cachedPdfs.get(j);
                    String urlId = cachedLecture.getUrlid();
                    if (TextUtils.equals(selectedVideo.getVid(), urlId)) {
                        selectedVideos.remove(i);
                        isCached = true;
                        break;
                    }
                }
            }
            if (isCached) {
                i = -1;
                continue;
            }
        }
        // Caps the total at 100 by removing from the end while the selection exceeds 100 minus the
        // cached video count. Example: 95 cached and 12 selected gives 12 > 5, so the last 7 go
        // and 5 remain. With 100 or more cached, the bound is zero or negative and the list
        // empties.
        if (selectedVideos.size() > (100 - cachedVideos.size())) {
            // The index is reset to the last position on every pass, so the loop ends only through
            // the break, once the list fits or is empty.
            for (int i = selectedVideos.size() - 1; i < selectedVideos.size(); i = selectedVideos.size() - 1) {
                if (!selectedVideos.isEmpty() && selectedVideos.size() > (100 - cachedVideos.size())) {
                    selectedVideos.remove(i);
                } else {
                    break;
                }
            }
        }
        // An empty selection with a full cache means the cap removed everything, so the user is
        // told to delete videos first. An empty selection with room left means there is nothing
        // new to download, and the method ends quietly below.
        if (selectedVideos.size() < 1 && cachedVideos.size() >= 100) {
            CustomToast constomtoast = CustomToast.makeText(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG);
            constomtoast.show();
            VdsAgent.showToast(constomtoast);
            return;
        }
        if (selectedVideos.size() < 1) {
            return;
        }

        // Joins vids with "|" added before every element after the first: vids a, b, c give
        // "a|b|c".
        StringBuffer strBuffer = new StringBuffer();
        boolean isAppend = false;
        for (int i = 0; i < selectedVideos.size(); i++) {
            if (isAppend) {
                if (selectedVideos.size() > 0) {
                    if (selectedVideos.toString().endsWith("|")) {

                    } else {
                        strBuffer.append("|");
                    }
                }
            }
            strBuffer.append(selectedVideos.get(i).getVid());
            isAppend = true;
        }
        // Stored in vidList and also passed on, so the request uses this exact string.
        vidList = strBuffer.toString();
        // Tab 1 asks getVideocodeBatch for video URLs; otherwise the same vid string goes to
        // getKejianList.
        if (selectedTab == 1) {
            requestVideoCodes(vidList);
        } else {
            requestLectureList(vidList);
        }
    }

    /**
     * Runs from the success callbacks for grade "3". It reads titles and vids of selectedVideos at
     * reply time, so that list must not change between request and reply. Tab 1 passes videoUrls
     * with the vids; otherwise it passes lectureUrls with lectureChannelNumbers in place of the
     * vids.
     */
    private void startVideoDownload() {
        // Network type is checked at launch time, not when the button was pressed.
        updateWifiState();

        ArrayList<String> videoNames = new ArrayList<>();
        ArrayList<String> videoUrlIds = new ArrayList<>();

        for (int i = 0; i < selectedVideos.size(); i++) {
            // Names and vids are added in the same loop, so their indexes match each other.
            videoNames.add(selectedVideos.get(i).getTitle());
            videoUrlIds.add(selectedVideos.get(i).getVid());
        }
        if (selectedTab == 1) {
            VideoDownloadLauncher.start(
                    this,
                    isWifi,
                    videoUrls,
                    videoNames,
                    videoUrlIds,
                    classTrem.getModule(),
                    classTrem.getTitle(),
                    true
            );
        } else {// 课件
            LectureDownloadLauncher.start(
                    this,
                    isWifi,
                    lectureUrls,
                    videoNames,
                    lectureChannelNumbers,
                    classTrem.getModule(),
                    classTrem.getTitle(),
                    true
            );
        }
    }

    /**
     * Lecture counterpart for grade "2" terms. It collects bought or free onelist entries, removes
     * those already cached, caps the rest against the 100-item limit, then sends the joined vids.
     */
    private void cacheAllLectures() {
        if (selectedLectures.size() > 0) {
            selectedLectures.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> lectures = new ArrayList<>();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                // The non-short-circuit | evaluates both tests; for booleans the outcome equals
                // ||.
                if (TextUtils.equals(onelistBean.getIsbuy(), "1") | TextUtils.equals(onelistBean.getIsfree(), "1")) {
                    lectures.add(onelistBean);
                }
            }
        }
        selectedLectures.addAll(lectures);

        // The already-cached check compares against cachedVideos on both tabs; PDFs only enter the
        // cap below. Removal restarts the scan at 0, as in cacheAllVideos.
        for (int i = 0; i < selectedLectures.size(); i++) {
            boolean isCached = false;
            ChaptersAndLessons.ListBean.OnelistBean selectedLecture = selectedLectures.get(i);
            for (int j = 0; j < cachedVideos.size(); j++) {
                DownloadVideoInfo cachedVideo = cachedVideos.get(j);
                String urlId = cachedVideo.getUrlid();
                if (TextUtils.equals(selectedLecture.getVid(), urlId)) {
                    selectedLectures.remove(i);
                    isCached = true;
                    break;
                }
            }
            if (isCached) {
                i = -1;
                continue;
            }
        }
        // The cap and warning follow selectedTab: tab 1 counts cached videos and tab 2 counts
        // cached PDFs, each against 100. Example: 98 cached PDFs and 4 selected on tab 2 leaves 2.
        if (selectedTab == 1) {
            if (selectedLectures.size() > (100 - cachedVideos.size())) {
                for (int i = selectedLectures.size() - 1; i < selectedLectures.size(); i = selectedLectures.size() - 1) {
                    if (!selectedLectures.isEmpty() && selectedLectures.size() > (100 - cachedVideos.size())) {
                        selectedLectures.remove(i);
                    } else {
                        break;
                    }
                }
            }
            if (selectedLectures.size() < 1 && cachedVideos.size() >= 100) {
                CustomToast constomtoast = CustomToast.makeText(context, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG);
                constomtoast.show();
                VdsAgent.showToast(constomtoast);
                return;
            }
        } else {
            if (selectedLectures.size() > (100 - cachedPdfs.size())) {
                for (int i = selectedLectures.size() - 1; i < selectedLectures.size(); i = selectedLectures.size() - 1) {
                    if (!selectedLectures.isEmpty() && selectedLectures.size() > (100 - cachedPdfs.size())) {
                        selectedLectures.remove(i);
                    } else {
                        break;
                    }
                }
            }
            if (selectedLectures.size() < 1 && cachedPdfs.size() >= 100) {
                CustomToast constomtoast = CustomToast.makeText(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG);
                constomtoast.show();
                VdsAgent.showToast(constomtoast);
                return;
            }
        }

        // Nothing left to request; no message is shown.
        if (selectedLectures.size() < 1) {
            return;
        }
        // Same "|" join as in cacheAllVideos, over onelist vids.
        StringBuffer strBuffer = new StringBuffer();
        boolean isAppend = false;
        for (int i = 0; i < selectedLectures.size(); i++) {
            if (isAppend) {
                if (selectedLectures.size() > 0) {
                    if (selectedLectures.toString().endsWith("|")) {

                    } else {
                        strBuffer.append("|");
                    }
                }
            }
            strBuffer.append(selectedLectures.get(i).getVid());
            isAppend = true;
        }
        vidList = strBuffer.toString();
        // Endpoint choice follows selectedTab, not grade.
        if (selectedTab == 1) {
            requestVideoCodes(vidList);
        } else {
            requestLectureList(vidList);
        }
    }

    /**
     * Runs from the success callbacks for grade "2". It makes the same launcher choice as
     * startVideoDownload, but takes names and vids from selectedLectures.
     */
    private void startLectureDownload() {
        updateWifiState();

        ArrayList<String> lectureNames = new ArrayList<>();
        ArrayList<String> lectureVids = new ArrayList<>();

        for (int i = 0; i < selectedLectures.size(); i++) {
            // Titles and vids are read in one pass so their indexes stay paired.
            lectureNames.add(selectedLectures.get(i).getTitle());
            lectureVids.add(selectedLectures.get(i).getVid());
        }

        if (selectedTab == 1) {
            VideoDownloadLauncher.start(
                    this,
                    isWifi,
                    videoUrls,
                    lectureNames,
                    lectureVids,
                    classTrem.getModule(),
                    classTrem.getTitle(),
                    true
            );
        } else {// 课件
            LectureDownloadLauncher.start(
                    this,
                    isWifi,
                    this.lectureUrls,
                    lectureNames,
                    lectureChannelNumbers,
                    classTrem.getModule(),
                    classTrem.getTitle(),
                    true
            );
        }
    }

    /**
     * isWifi is true only when an active network exists and its type is TYPE_WIFI; no active
     * network counts as not Wi-Fi.
     */
    private void updateWifiState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * Adds onto the current cacheSize without resetting it, so it is meant to run once; a second
     * call would count every file twice. A null manager is skipped and adds nothing.
     */
    public void calculateCacheSize() {
        if (videoDownloadManager != null) {
            for (int i = 0; i < videoDownloadManager.getDownloadedList().size(); i++) {
                // getDownloadedList is called again on each pass, both for the bound and for the
                // element.
                cacheSize += videoDownloadManager.getDownloadedList().get(i).getFileLength();
            }
        }
        if (pdfDownloadManager != null) {
            for (int i = 0; i < pdfDownloadManager.getDownloadedList().size(); i++) {
                cacheSize += pdfDownloadManager.getDownloadedList().get(i).getFileLength();
            }
        }
    }

    /**
     * Assigned in intidata together with the PDF cached and pending lists.
     */
    public PdfDownloadManager pdfDownloadManager;

    /**
     * Posts the course id, the account uid and sessionid, the preferred download definition, the
     * vid string as channelnumber and the term module as type. On success it fills videoUrls, then
     * starts the launcher chosen by grade.
     */
    public void requestVideoCodes(String vidList) {
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", course.getId());
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        // Read when the request is built, so a changed setting applies to the next batch.
        String definition = PreferenceStore.getInstance().getDownloadDefinition(context);
        map.put("definition", definition);
        map.put("channelnumber", vidList);
        map.put("type", classTrem.getModule());
        VolleyHttpUtil.postForm(
                App.apiBaseUrl + "/knowPoint/getVideocodeBatch",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            int errcode = object.optInt("errcode");
                            String errmsg = object.optString("errmsg");
                            // errcode 0 is success. A reply without a list key does nothing; a
                            // list key holding no array parses as empty, leaving videoUrls
                            // cleared.
                            if (errcode == 0) {
                                if (object.has("list")) {
                                    JSONArray listArray = object.optJSONArray("list");
                                    parseVideoUrls(listArray != null ? listArray : new JSONArray());
                                    // Grade picks the start method; selectedTab is checked again
                                    // inside it to pick video or lecture URLs.
                                    if (TextUtils.equals(classTrem.getGrade(), "2")) {
                                        startLectureDownload();
                                    } else if (TextUtils.equals(classTrem.getGrade(), "3")) {
                                        startVideoDownload();
                                    }
                                }
                            } else if (errcode == 10004) {
                                context.getResources();
                                showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra(
                                                "fromid", 2
                                        ));
                                    }

                                }, "放弃", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        dismissProgress();
                                    }

                                }, true
                                );
                            } else if (errcode == 10003) {
                                getResources();
                                showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        context.startActivity(
                                                new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", course.getId())
                                                                                                   .putExtra("from", false)
                                        );
                                    }

                                }, "返 回", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        dismissProgress();
                                    }

                                }, true
                                );
                            } else {
                                // Any other code shows the server's errmsg as an alert.
                                showAlert(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Network failures dismiss any progress indicator and show the generic
                        // network error toast.
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                }
        );
    }

    /**
     * Sends the same parameters as requestVideoCodes minus definition, to getKejianList. Reply
     * handling mirrors it, except that parseLectureUrls fills lectureUrls and
     * lectureChannelNumbers.
     */
    private void requestLectureList(String vidList) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("type", classTrem.getModule());
        map.put("courseid", course.getId());
        map.put("channelnumber", vidList);
        VolleyHttpUtil.postForm(
                App.apiBaseUrl + "/knowPoint/getKejianList",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            int errcode = object.optInt("errcode");
                            String errmsg = object.optString("errmsg");
                            // Success path: fill the lecture lists, then start the launcher chosen
                            // by grade, as in requestVideoCodes.
                            if (errcode == 0) {
                                if (object.has("list")) {
                                    JSONArray listArray = object.optJSONArray("list");
                                    parseLectureUrls(listArray != null ? listArray : new JSONArray());
                                    if (TextUtils.equals(classTrem.getGrade(), "2")) {
                                        startLectureDownload();
                                    } else if (TextUtils.equals(classTrem.getGrade(), "3")) {
                                        startVideoDownload();
                                    }
                                }
                            } else if (errcode == 10004) {
                                context.getResources();
                                showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra(
                                                "fromid", 2
                                        ));
                                    }

                                }, "放弃", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        dismissProgress();
                                    }

                                }, true
                                );
                            } else if (errcode == 10003) {
                                getResources();
                                showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        context.startActivity(
                                                new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", course.getId())
                                                                                                   .putExtra("from", false)
                                        );
                                    }

                                }, "返 回", new CommonDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(int type, View v) {
                                        dismissProgress();
                                    }

                                }, true
                                );
                            } else {
                                showAlert(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        dismissProgress();
                        showToast2(R.string.network_error);
                    }
                }
        );
    }

    /**
     * Replaces videoUrls with each entry's url field, URL-decoded as UTF-8 so percent escapes such
     * as %2F become / and + becomes a space. A missing url gives an empty string, and if decoding
     * throws, the raw value is kept.
     */
    private void parseVideoUrls(JSONArray listArray) {
        if (videoUrls != null && videoUrls.size() > 0) {
            videoUrls.clear();
        }
        for (int i = 0; i < listArray.length(); i++) {
            String videoUrl = listArray.optJSONObject(i)
                                       .optString("url");
            try {
                videoUrl = URLDecoder.decode(videoUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            videoUrls.add(videoUrl);
        }
    }

    /**
     * Reads kejian and channelnumber from each entry. Both lists are cleared together only when
     * lectureUrls has entries, which also covers lectureChannelNumbers because this method is the
     * only place either grows and it adds to both.
     */
    private void parseLectureUrls(JSONArray listArray) {
        if (lectureUrls != null && lectureUrls.size() > 0) {
            lectureUrls.clear();
            lectureChannelNumbers.clear();
        }
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject jsonObject = listArray.optJSONObject(i);
            String lectureUrl = jsonObject.optString("kejian");
            String channelNumber = jsonObject.optString("channelnumber");
            try {
                // Decoded like video URLs; the channel number is stored as received.
                lectureUrl = URLDecoder.decode(lectureUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            lectureUrls.add(lectureUrl);
            lectureChannelNumbers.add(channelNumber);
        }
    }
}
