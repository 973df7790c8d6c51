/*
 * Shows a course's chapters and lessons for the signed-in account, either from a SharedPreferences
 * cache or from two chained form requests (term list, then video list for the chosen term). The
 * term response sets the static classTrem, and the video response sets chaptersAndLessons and is
 * posted to the handler, which calls showChapters to fill the progress ring and pick one of two
 * list styles. Taps on list rows lead to the player, a paid-service screen or a dialog, depending
 * on flags in the data. The term choice lives in selectedTerm, and many paths read classTrem's
 * list at position selectedTerm minus one, so both must agree. A floating "continue study" bar, a
 * download entry and a first-run hint popup round out the screen.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayChaptersAndLessonsActivityNew;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.TreePoint;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.ChapterSelectPopup;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyExpandableList;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.ClassListAdapter;
import adapter.TreeListAdapter;
import tree.TreeDepthUtils;

/**
 * Implements the refresh, click, group-expand and adapter row-click callbacks itself, so every
 * listener it registers points back to this fragment.
 */
public class ClassFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener, ClassListAdapter.OnItemClickListener {
    private ListView listView;
    /**
     * Read in onCreateView from the "isFristIn" preference. onDestroy sets that preference to
     * false, so the hint popup appears only until the fragment has been destroyed once.
     */
    public static boolean firstIn;
    private Context activityContext;
    /**
     * Static term list shared with other code through the class. It is replaced on every
     * successful term response or cache restore.
     */
    public static ClassTrem classTrem = new ClassTrem();
    private MainActivity activity;
    private TreeListAdapter treeAdapter;
    private List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Maps each tree node ID to its node. refreshTree fills it, and the comparator and
     * TreeDepthUtils use it to walk from a node to its parents.
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<String, TreePoint>();
    private RelativeLayout titleBarLayout;
    private ChaptersAndLessons chaptersAndLessons;
    public TextView titleView;
    private MyExpandableList expandableList;
    private ClassListAdapter classAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 当前班期
     */
    private String selectedTerm = "1";
    /**
     * Passed unchanged to ChapterSelectPopup in showTermPopup.
     */
    private int popupViewId = 1;
    private LinearLayout floatView;
    private TextView currentChapterTitleView;   // 悬浮窗章节名称文本
    /**
     * floatChapterTitle and continueStudyVid are loaded together in restoreFloatButton. The vid is
     * what the continue-study button sends to the player as "kpid".
     */
    private String floatChapterTitle;
    private String continueStudyVid;
    private ClassFragment.ChapterPopup chapterPopup;
    private ImageView downloadIcon;
    private SharedPreferences prefs;
    /**
     * The term entry whose module was last used to load videos. The download screen receives it as
     * "classTrembean".
     */
    private ClassTrem.ListBean currentTerm;
    private RelativeLayout networkLayout;
    private View rootView;

    /**
     * Counts download taps made on a non-Wi-Fi connection. Only the tap that brings it to exactly
     * 1 shows the mobile-data warning.
     */
    private int downloadnumber = 0;//判断提示使用多流量的标志
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView leftTermView;
    private TextView rightTermView;
    private LinearLayout termLayout;
    /**
     * Holds the "parentPoint" store. buildTreePoints assigns it, and refreshTree reads the saved
     * expanded node IDs from it.
     */
    private SharedPreferences parentPointPrefs;

    private TextView learnedTimeView;
    private TextView totalTimeView;
    private CirCleBarView progressView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showChapters(chaptersAndLessons);
                refreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };
    private boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the container are not
        // applied to the root view.
        rootView = inflater.inflate(R.layout.class_fragment_layout, null, false);
        activity = ((MainActivity) getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default "true" makes a fresh install count as the first entry.
        firstIn = prefs.getBoolean("isFristIn", true);
        activityContext = getActivity();
        // The popup is created before initView because initView may post it for display on first
        // entry.
        chapterPopup = new ClassFragment.ChapterPopup(activityContext);
        initView(rootView);
        GrowingIO.getInstance().track("zjk_open");
        return rootView;
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    private void initView(View rootView) {
        // The counter is read into downloadnumber before the "number" file is cleared. The field
        // keeps the earlier stored value while the file itself starts empty. For example, stored 1
        // gives a field of 1, and the next mobile-data tap makes it 2, so no warning is shown. The
        // view after that reads 0 again.
        preferences = activityContext.getSharedPreferences("number", Context.MODE_PRIVATE);
        downloadnumber = preferences.getInt("number", 0);
        editor = preferences.edit();
        editor.clear();
        editor.commit();
        rootView.findViewById(R.id.continue_study_btn).setOnClickListener(this);
        rootView.findViewById(R.id.float_btn_close).setOnClickListener(this);
        floatView = rootView.findViewById(R.id.float_view);
        currentChapterTitleView = rootView.findViewById(R.id.current_study_chapter_title);

        refreshLayout = rootView.findViewById(R.id.onrefresh_srl);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.classlist_v);
        listView.setFocusable(false);
        currentChapterTitleView = rootView.findViewById(R.id.current_study_chapter_title);
        downloadIcon = rootView.findViewById(R.id.download_iv);
        downloadIcon.setOnClickListener(this);
        // 判断是否为第一次启动应用
        if (firstIn) {
            // Posting waits until the icon has gone through layout, so the popup can be anchored
            // at the icon's real position.
            downloadIcon.post(() -> chapterPopup.showAsDropDown(downloadIcon, 0, 0, 5));
        }
        learnedTimeView = (TextView) rootView.findViewById(R.id.learinged_tv);
        totalTimeView = (TextView) rootView.findViewById(R.id.all_learing_tv);
        progressView = (CirCleBarView) rootView.findViewById(R.id.upload_pic_count);
        expandableList = (MyExpandableList) rootView.findViewById(R.id.class_list_elv);

        titleBarLayout = rootView.findViewById(R.id.title_bar_class_rl);
        rightTermView = (TextView) rootView.findViewById(R.id.right_tv);
        rightTermView.setOnClickListener(this);
        leftTermView = (TextView) rootView.findViewById(R.id.left_tv);
        leftTermView.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.title_tv);
        if (App.getInstance().selectedCourse != null) {
            // Long course titles get a fixed em limit so the title does not crowd the term
            // switches in the title bar.
            if (App.getInstance().selectedCourse.getTitle().length() > 10) {
                titleView.setMaxEms(11);
            }
            titleView.setText(App.getInstance().selectedCourse.getTitle());
        }

        titleView.setOnClickListener(this);
        termLayout = (LinearLayout) rootView.findViewById(R.id.banqi_ll);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // Cached data is tried last, after every view the display path touches has been looked up.
        restoreData();
    }

    /**
     * 从sp中恢复数据
     */
    private void restoreData() {
        if (App.getInstance().selectedCourse != null) {
            // The cache is used only when the saved uid and courseId both match the current
            // account and course. The default "1" makes a missing entry count as a mismatch, which
            // falls through to a network load.
            if (App.getAccount(activityContext).getUid().equals(prefs.getString("uid", "1"))) {
                if (App.getInstance().selectedCourse.getId().equals(prefs.getString("courseId", "1"))) {
                    classTrem = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);
                    // An empty cached term list is treated like no cache, and the terms are
                    // fetched again.
                    if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                        /**
                         * 判断班期的数量>2  显示班期的切换
                         */
                        if (classTrem.getList().size() > 2) {
                            termLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Both branches hide the switch, so with two or fewer cached terms it
                            // stays hidden whatever the network state.
                            if (IpUtils.isNetworkAvailable(activity)) {
                                termLayout.setVisibility(View.GONE);
                            } else {
                                termLayout.setVisibility(View.GONE);
                            }
                        }
                        // The restore path always takes the first term, whatever selectedTerm
                        // holds.
                        currentTerm = classTrem.getList().get(0);
                        chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                        showChapters(chaptersAndLessons);
                    } else {
                        loadTermList(App.getInstance().selectedCourse.getId());
                    }
                } else {
                    loadTermList(App.getInstance().selectedCourse.getId());
                }
            } else {
                loadTermList(App.getInstance().selectedCourse.getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the next onCreateView reads firstIn as false.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFristIn", false);
        editor.commit();
    }

    private void showChapters(ChaptersAndLessons chaptersAndLessons) {
        // 设置学习进度条
        boolean isNetworkAvailable = IpUtils.isNetworkAvailable(activityContext);
        updateNetworkState(isNetworkAvailable);
        // Both durations are stored as numeric strings of seconds and parsed here. A non-numeric
        // value throws NumberFormatException.
        this.learnedTimeView.setText(formatDuration(Integer.valueOf(chaptersAndLessons.getTotalWatchTimeLength())));
        this.totalTimeView.setText(formatDuration(Integer.valueOf(chaptersAndLessons.getTotalTimeLength())));
        // Float division keeps the fraction before scaling. For example, 1800 watched of 7200
        // total gives 0.25 × 100 = 25.
        progressView.setProgress((int) ((Integer.valueOf(chaptersAndLessons.getTotalWatchTimeLength()) / (float) Integer.valueOf(chaptersAndLessons.getTotalTimeLength())) * 100));
        // Grade "2" uses the expandable chapter list driven by ClassListAdapter. Any other grade
        // uses the flat tree list built from TreePoint nodes.
        if ("2".equals(chaptersAndLessons.getGrade())) {
            expandableList.setOnGroupExpandListener(this);
            // selectedTerm is 1-based, so "1" reads the module of classTrem's first entry. A term
            // outside the list throws IndexOutOfBoundsException.
            classAdapter = new ClassListAdapter(activityContext, chaptersAndLessons, activity, classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
            classAdapter.setOnItemClickListener(this);
            expandableList.setAdapter(classAdapter);
        } else {
            if (App.getInstance().selectedCourse != null) {
                // The adapter receives the same treePoints list and treePointMap objects that
                // buildTreePoints then fills and refreshTree sorts.
                treeAdapter = new TreeListAdapter(classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule(), activity, treePoints, treePointMap, App.getInstance().selectedCourse.getId(), chaptersAndLessons, parentPointPrefs);
                buildTreePoints();
                listView.setOnItemClickListener(new ClassItemClickListener(this));
                listView.setAdapter(treeAdapter);
            }
        }
    }

    /**
     * Called by ClassItemClickListener for taps on the tree list. It forwards only the row
     * position to the adapter.
     */
    void onTreeItemClick(AdapterView<?> parent, View view, int position, long id) {
        treeAdapter.onItemClick(position);
    }

    /**
     * 更新网络状态
     *
     * @param isNetworkAvailable 网络是否可用
     */
    private void updateNetworkState(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            /**
             * 有网络
             */
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // The floating bar is restored only when online. The offline branch hides it.
            restoreFloatButton();
        } else {
            /**
             * 弹出提示
             */
            if (isFirst) {
                showNetworkErrorToast();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }

    /**
     * Flattens the three-level chapter data into TreePoint nodes with sequential string IDs
     * starting at 1001. Chapters get parent "0" and level "0". Sections get level "1" with their
     * chapter's ID as parent. Lessons get level "2" with their section's ID as parent. Display
     * order is the index within the parent. Example: a chapter with two sections of one lesson
     * each yields 1001(parent 0), 1002(1001), 1003(1002), 1004(1001), 1005(1004).
     */
    private void buildTreePoints() {
        treePoints.clear();
        // parentPointPrefs is first assigned here, and refreshTree reads it, so refreshTree needs
        // this method to have run at least once.
        parentPointPrefs = activityContext.getSharedPreferences("parentPoint", Context.MODE_PRIVATE);
        editor = prefs.edit();
        int parentNodeIndex1 = 0;
        int nodeIndexLast = 1000;
        int parentNodeIndex2 = 0;
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            nodeIndexLast++;
            treePoints.add(new TreePoint(nodeIndexLast + "", chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0", i, chaptersAndLessons.getList().get(i), null, true));
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {
                if (j == 0) {
                    // When j is 0, nodeIndexLast still equals the chapter just added, so every
                    // section of the chapter takes that ID as its parent.
                    parentNodeIndex1 = nodeIndexLast;
                }
                nodeIndexLast++;
                treePoints.add(new TreePoint(nodeIndexLast + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), parentNodeIndex1 + "", "1", j, null, null, true));
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    if (k == 0) {
                        // Likewise, when k is 0 the counter holds the section just added, which
                        // becomes the parent of all of its lessons.
                        parentNodeIndex2 = nodeIndexLast;
                    }
                    nodeIndexLast++;
                    treePoints.add(new TreePoint(nodeIndexLast + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), parentNodeIndex2 + "", "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true));
                }
            }
        }
        // The final order is set by the sort in refreshTree, which receives this list next.
        Collections.shuffle(treePoints);
        refreshTree();
    }

    /**
     * Indexes the nodes by ID, sorts them into tree order, and re-expands up to two nodes saved
     * for the current course before notifying the adapter.
     */
    public void refreshTree() {
        for (TreePoint treePoint : treePoints) {
            treePointMap.put(treePoint.getID(), treePoint);
        }
        // Orders nodes so each one follows its ancestors and siblings follow their display order,
        // giving a depth-first listing.
        Collections.sort(treePoints, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                TreePoint p1 = (TreePoint) o;
                TreePoint p2 = (TreePoint) t1;
                return compareNodes(p1, p2);
            }

            // Compares the two nodes' levels from TreeDepthUtils.getLevel. Nodes on the same level
            // with the same parent are ordered by DISPLAY_ORDER. Otherwise the comparison recurses
            // on parents until the two paths meet. Trace with 1003 (parent 1002) on a larger level
            // than 1004 (parent 1001): 1003's parent is not 1004, so 1002 is compared with 1004.
            // Both sit under 1001 with orders 0 and 1, so the result is -1 and 1003 is placed
            // first.
            public int compareNodes(TreePoint p1, TreePoint p2) {
                int comp = TreeDepthUtils.getLevel(p1, treePointMap);
                int comp2 = TreeDepthUtils.getLevel(p2, treePointMap);
                if (comp == comp2) {
                    if (p1.getPARENTID().equals(p2.getPARENTID())) {
                        return p1.getDISPLAY_ORDER() > p2.getDISPLAY_ORDER() ? 1 : -1;
                    }
                    return compareNodes(TreeDepthUtils.findById(p1.getPARENTID(), treePointMap),
                            TreeDepthUtils.findById(p2.getPARENTID(), treePointMap));
                } else if (comp > comp2) {
                    // A node directly under the other one is placed after it.
                    if (p1.getPARENTID().equals(p2.getID())) {
                        return 1;
                    }
                    return compareNodes(TreeDepthUtils.findById(p1.getPARENTID(), treePointMap), p2);
                } else {
                    if (p2.getPARENTID().equals(p1.getID())) {
                        return -1;
                    }
                    return compareNodes(p1, TreeDepthUtils.findById(p2.getPARENTID(), treePointMap));
                }
            }
        });

        for (int i = 0; i < treePoints.size(); i++) {
            if (App.getInstance().selectedCourse != null) {
                // Saved expansions apply only when the stored "courseid" is the current course.
                // The IDs come from buildTreePoints' counter, so a saved ID names the same node
                // only while the chapter data keeps the same shape.
                if (App.getInstance().selectedCourse.getId().equals(parentPointPrefs.getString("courseid", "1"))) {
                    if (treePoints.get(i).getID().equals(parentPointPrefs.getString("parentPoint", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                    if (treePoints.get(i).getID().equals(parentPointPrefs.getString("parentPoint1", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                }
            }
        }
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns seconds into hours and whole minutes and drops leftover seconds. For example, 3725
     * gives 1 hour and (3725 − 3600) / 60 = 2 minutes, shown as "1时2分".
     */
    private String formatDuration(int duration) {
        int hours = duration / 3600;
        int minute = (duration - hours * 3600) / 60;
        return hours + "时" + minute + "分";
    }

    @Override
    public void onChildClick(int groupPosition, int chilidPosition, int listPosition) {

        // The three indices go from chapter to section to lesson in chaptersAndLessons.
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(chilidPosition).getTwolist().get(listPosition);
        // Flags are checked in order. Bought content ("isbuy" 1) opens the player at once. Free
        // content ("isfree" 1) asks the server first through playVideo. "isfree" 2 shows the
        // notice dialog. Anything else is ignored for lessons.
        if ("1".equals(twolistBean.getIsbuy())) {
            Intent intent = PlayChaptersAndLessonsActivityNew.createIntent(activityContext);
            intent.putExtra("chaptersAndLessons", chaptersAndLessons);
            intent.putExtra("kpid", twolistBean.getVid());
            intent.putExtra("model", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
            if (App.getInstance().selectedCourse != null) {
                intent.putExtra("courseid", App.getInstance().selectedCourse.getId());
            }
            activityContext.startActivity(intent);
        } else if ("1".equals(twolistBean.getIsfree())) {
            playVideo(twolistBean.getVid());
        } else if ("2".equals(twolistBean.getIsfree())) {
            showBrushProblemDialog();
        }
    }

    @Override
    public void onGroupClick(int groupPosition, int listPosition) {
        // Handles taps on a section row. It uses the same flag order as onChildClick, but
        // unbought, non-free sections go to the purchase screen.
        ChaptersAndLessons.ListBean.OnelistBean onelistBean = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(listPosition);
        if ("1".equals(onelistBean.getIsbuy())) {
            Intent intent = PlayChaptersAndLessonsActivityNew.createIntent(activityContext);
            intent.putExtra("chaptersAndLessons", chaptersAndLessons);
            intent.putExtra("kpid", onelistBean.getVid());
            intent.putExtra("model", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
            if (App.getInstance().selectedCourse != null) {
                intent.putExtra("courseid", App.getInstance().selectedCourse.getId());
            }
            activityContext.startActivity(intent);
        } else if ("1".equals(onelistBean.getIsfree())) {
            playVideo(onelistBean.getVid());
        } else if ("2".equals(onelistBean.getIsfree())) {
            showBrushProblemDialog();
        } else {
            //点击购买跳转
            Intent intent = new Intent(activity, SelectServicesActivity.class);
            intent.putExtra("nodeid", onelistBean.getVid());
            intent.putExtra("upcoursetag", 0);
            intent.putExtra("module", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
            intent.putExtra("fromid", 4);
            startActivityForResult(intent, 0);

        }
    }

    /**
     * Asks /video/getvideocode whether the vid can be played, sending account, module, course,
     * channel, IP and a fixed "ld" definition. The player opens only on errcode 0.
     */
    public void playVideo(String vid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("vid", vid);
        params.put("type", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
        if (App.getInstance().selectedCourse != null) {
            params.put("courseid", App.getInstance().selectedCourse.getId());
        }
        params.put("market", App.channel);
        params.put("definition", "ld");
        params.put("ip", IpUtils.getIpAddress());
        // The progress indicator is hidden in both the success and the error callback.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/getvideocode", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResult) {
                hideProgress();
                JSONObject result = null;
                try {
                    result = new JSONObject(strResult);
                    int code = result.optInt("errcode");
                    result.optString("errmsg");
                    if (code == 0) {
                        Intent intent = PlayChaptersAndLessonsActivityNew.createIntent(activityContext);
                        intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                        intent.putExtra("kpid", vid);
                        intent.putExtra("model", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
                        if (App.getInstance().selectedCourse != null) {
                            intent.putExtra("courseid", App.getInstance().selectedCourse.getId());
                        }
                        activityContext.startActivity(intent);
                    } else if (code == 20003) {
                        showLoginDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgress();

            }
        });
    }

    /**
     * 温馨提示对话框
     */
    public void showBrushProblemDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_problem_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        WindowManager.LayoutParams lp = window.getAttributes();
//          获取屏幕宽、高用
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight give the full screen size in pixels, and the window is
        // stretched to that size.
        lp.height = display.getHeight();
        lp.width = display.getWidth(); // 宽度为屏幕宽度
        window.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 温馨提示对话框
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        WindowManager.LayoutParams lp = window.getAttributes();
//          获取屏幕宽、高用
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp.height = display.getHeight();
        lp.width = display.getWidth(); // 宽度为屏幕宽度
        window.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            Intent intent = new Intent(activityContext, ChooseLoginModeActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onGroupExpand(int i) {
        for (int j = 0; j < chaptersAndLessons.getList().size(); j++) {
            if (j != i) {
                expandableList.collapseGroup(j);
            }
        }
    }

    /**
     * 加载course课程
     */
    public void loadTermList(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("market", App.channel);
        // The blocking progress indicator is shown only on the first load. Later loads, including
        // swipe refresh, rely on the spinner.
        if (isFirst) {
            showProgress(false);
            isFirst = false;
        }
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/getKnowPointVideoModuleList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResult) {
                JSONObject result = null;
                try {
                    result = new JSONObject(strResult);
                    int code = result.optInt("errcode");
                    if (code == 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("classTrem", result.toString());
                        editor.apply();
                        classTrem = new Gson().fromJson(result.toString(), ClassTrem.class);
                        // Stops at the first entry whose term string equals selectedTerm, and that
                        // entry becomes currentTerm.
                        for (int i = 0; i < classTrem.getList().size(); i++) {
                            if (selectedTerm.equals(classTrem.getList().get(i).getTerm())) {
                                currentTerm = classTrem.getList().get(i);
                                loadVideoList(classTrem.getList().get(i).getModule());
                                break;
                            }
                        }
                        // Alerts only after the search loop, so an empty list skips the video load
                        // and shows "暂无章节课" instead.
                        if (EmptyUtils.isEmpty2(classTrem.getList())) {
                            hideProgress();
                            showAlert("暂无章节课");
                        }
                    } else {
                        hideProgress();
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgress();
                // A failed request shows the offline layout. Since isFirst has already been
                // cleared, no first-load toast is shown here.
                updateNetworkState(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载course课程的分类
     */
    public void loadVideoList(String model) {
        HashMap<String, String> params = new HashMap<>();

        if (App.getInstance().selectedCourse != null) {
            params.put("courseid", App.getInstance().selectedCourse.getId());
        }
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("type", model);
        params.put("ip", IpUtils.getIpAddress());
        params.put("from", "androidapp");
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/getvideolist", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResult) {
                hideProgress();
                JSONObject result = null;
                try {
                    result = new JSONObject(strResult);
                    int code = result.optInt("errcode");
                    if (code == 0) {
                        /**
                         * 判断班期的数量小于2  不显示班期的切换
                         */
                        if (classTrem.getList().size() < 2) {
                            termLayout.setVisibility(View.GONE);
                        } else {
                            termLayout.setVisibility(View.VISIBLE);
                        }
                        chaptersAndLessons = new Gson().fromJson(result.toString(), ChaptersAndLessons.class);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("chaptersAndLessons", result.toString());
                        if (App.getInstance().selectedCourse != null) {
                            editor.putString("courseId", App.getInstance().selectedCourse.getId());
                        }
                        editor.putString("uid", App.getAccount(activityContext).getUid());
                        editor.apply();
                        // Drawing is done through the handler, which also stops the swipe spinner.
                        handler.sendEmptyMessage(1);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgress();
                updateNetworkState(false);
            }
        });
    }


    /**
     * 创建并显示选择PopWindow
     */
    private void showTermPopup() {
        // Shows the course picker below the title bar. The arrow points up while the picker is
        // open and down again when it is dismissed.
        ChapterSelectPopup popup = new ChapterSelectPopup(activity, activity.homeSelectCourse, titleView.getText().toString(), popupViewId);
        popup.showAsDropDown(titleBarLayout);
        setTitleArrow(true);
        popup.setOnDismissListener(() -> setTitleArrow(false));
    }


    /**
     * 设置标题栏右侧下拉箭头
     *
     * @param isUp 是否是向上的箭头
     */
    public void setTitleArrow(boolean isUp) {
        Drawable drawable;
        if (isUp) {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set first or the arrow has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateNetworkState(IpUtils.isNetworkAvailable(activityContext));
        // Set by SelectServicesActivity after a purchase. It is reset here so the reload happens
        // once per purchase.
        if (SelectServicesActivity.paySuccess) {
            onRefresh();
            SelectServicesActivity.paySuccess = false;
        }
        // 刷新下载图标
        updateDownloadIcon();
    }


    /**
     * 根据保存的数据恢复悬浮窗状态
     */
    private void restoreFloatButton() {
        // 判断是否关闭了悬浮窗
        if (prefs.getBoolean("float_btn_chapter_close", true)) {
            if (App.getInstance().selectedCourse != null) {
                // Title and vid are saved per account and course, under
                // "float_btn_chapter_<uid>_<courseId>" with and without "_title". Both must be
                // non-empty for the bar to show.
                floatChapterTitle = prefs.getString("float_btn_chapter_" + App.getAccount(activityContext).getUid() + "_" + App.getInstance().selectedCourse.getId() + "_title", "");
                continueStudyVid = prefs.getString("float_btn_chapter_" + App.getAccount(activityContext).getUid() + "_" + App.getInstance().selectedCourse.getId(), "");
                if (TextUtils.isEmpty(floatChapterTitle) || TextUtils.isEmpty(continueStudyVid)) {
                    floatView.setVisibility(View.GONE);
                } else {
                    currentChapterTitleView.setText(floatChapterTitle);
                    floatView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新下载图标
     */
    private void updateDownloadIcon() {
        // Either download manager having a running task switches the icon to the badged version.
        if (PdfDownloadManager.getInstance().getDownloadingTasks().size() > 0 || VideoDownloadManager.getInstance().getDownloadingTasks().size() > 0) {
            downloadIcon.setImageResource(R.mipmap.have_paopao);
        } else {
            downloadIcon.setImageResource(R.mipmap.class_download);
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        NetworkInfo info = null;
        int netType;
        // Passes each click to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.continue_study_btn:
                // 继续学习
                if (IpUtils.isNetworkAvailable(activityContext)) {
                    Intent intent = PlayChaptersAndLessonsActivityNew.createIntent(activityContext);
                    intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                    intent.putExtra("kpid", continueStudyVid);
                    // The continue-study launch uses the module of the term in selectedTerm, like
                    // the other player launches.
                    intent.putExtra("model", classTrem.getList().get(Integer.valueOf(selectedTerm) - 1).getModule());
                    activityContext.startActivity(intent);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.download_iv:
                // 课程下载
                info = IpUtils.getNetworkInfo(activityContext);
                // A null NetworkInfo is treated as offline. Non-Wi-Fi types get the data-use
                // warning, but only on the first such tap.
                if (info != null) {
                    netType = info.getType();
                    if (netType != ConnectivityManager.TYPE_WIFI) {
                        downloadnumber++;
                        if (downloadnumber == 1) {
                            // The count is stored before the dialog shows, so the warning is not
                            // shown again on later taps while this fragment lives.
                            editor = preferences.edit();
                            editor.putInt("number", downloadnumber);
                            editor.commit();        //提交修改
                            activity.showTwoButtonDialog("", "使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？", "确定", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(int Type, View view) {
                                    Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                                    intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                                    intent.putExtra("course", activity.currentCourse);
                                    intent.putExtra("classTrembean", currentTerm);
                                    activityContext.startActivity(intent);
                                }
                            }, "取消", (type1, view) -> hideProgress());
                        } else {
                            Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                            intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                            intent.putExtra("course", activity.currentCourse);
                            intent.putExtra("classTrembean", currentTerm);
                            activityContext.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(activityContext, ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                        intent.putExtra("course", activity.currentCourse);
                        intent.putExtra("classTrembean", currentTerm);
                        activityContext.startActivity(intent);
                    }

                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.float_btn_close:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("float_btn_chapter_close", false);
                editor.apply();
                floatView.setVisibility(View.GONE);
                break;
            case R.id.left_tv:
                // 左边的班期
                selectedTerm = "1";
                if (classTrem.getList().size() > 0 && selectedTerm.equals(classTrem.getList().get(0).getTerm())) {
                    currentTerm = classTrem.getList().get(0);
                    loadVideoList(classTrem.getList().get(0).getModule());
                }
                break;
            case R.id.right_tv:
                // 右边的班期
                selectedTerm = "2";
                // The right switch needs a second entry whose term is "2". Otherwise only
                // selectedTerm changes.
                if (classTrem.getList().size() > 1 && selectedTerm.equals(classTrem.getList().get(1).getTerm())) {
                    currentTerm = classTrem.getList().get(1);
                    loadVideoList(classTrem.getList().get(1).getModule());
                }
                break;
            case R.id.title_tv:
                showTermPopup();
                break;
            case R.id.no_network_refresh:
                // The retry button goes through restoreData, so a matching cache is redrawn
                // without a request and a miss reloads from the server.
                restoreData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing isFirst keeps the progress indicator and the first-load toast from showing
        // during a swipe refresh.
        isFirst = false;
        loadTermList(App.getInstance().selectedCourse.getId());
    }

    /**
     * The first-run hint shown under the download icon. It sizes to its layout on a transparent
     * background.
     */
    public static class ChapterPopup extends PopupWindow {
        public ChapterPopup(Context mContext) {
            super(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.zhangjieke_pop_layout, null);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            //这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
        }
    }
}
