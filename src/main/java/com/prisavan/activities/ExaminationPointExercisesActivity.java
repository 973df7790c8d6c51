/*
 * Lists a course's units as an expandable list and starts practice papers from them. The intent's
 * title decides the screen type, 31 or 17, and each type has its own stored practice mode, shown
 * in a two-item spinner. Requests go through requestData with a task ID from 1 to 4, and
 * handleJsonResponse dispatches on that ID. The unit list (1) triggers the unit analysis (3).
 * selectUnit loads a unit's knowledge points (2), which triggers their analysis (4) and expands
 * that unit. Starting practice hands type, title, course, unit and mode to PaperLoader; for type
 * 17 it also stores the choice so onResume can offer a resume button.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.utils.PaperLoader;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.ExaminationPointAdapter;
import app.prefs.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationPointExercisesActivity extends BaseActivity
        implements ExpandableListView.OnGroupExpandListener, ExaminationPointAdapter.OnChildItemClickListener {

    private TextView titleView;
    private RelativeLayout bottomButtonLayout;
    private ExpandableListView chapterList;
    private ExaminationPointAdapter adapter;
    /**
     * The adapter was built with this list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<ChapterUnti> chapters = new ArrayList<ChapterUnti>();
    /**
     * Knowledge points of the unit loaded last; onChildClick reads ids from it by child position.
     */
    private ArrayList<KnowPoint> knowPoints = new ArrayList<KnowPoint>();
    private String typeTitle;
    private String courseId;
    /**
     * type comes from the intent unless the title selects 31 or 17; selectedGroup tells the task 2
     * handler which chapter to fill.
     */
    private int type, selectedGroup = 0;
    private ChapterUnti selectedChapter; // 手风琴一级列表数据
    private TextView unitTitleView; // 底部title
    private String[] unitInfo;
    private Spinner spinner;
    /**
     * Practice mode passed to PaperLoader: "2" for spinner position 0 and "3" for position 1.
     */
    private String mode = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_examination_point_exercises_layout);
        handleIntent(getIntent());
        initViews();
        initFields();
    }

    /**
     * 处理传递过来的数据
     */
    private void handleIntent(Intent intent) {

        // The typeTitle extra is required, because equals is called on it below.
        typeTitle = intent.getStringExtra("typeTitle");
        courseId = intent.getStringExtra("courseId");
        type = intent.getIntExtra("type", 0);
        // The spinner is built here, before initViews, because the branches below set its
        // selection.
        initSpinner();
        // For any other title, type keeps the extra's value (0 if absent), mode stays "2" and no
        // event is tracked.
        if (typeTitle.equals("智能刷题")) {
            type = 31;
            // 设置为智能刷题
            mode = PreferenceStore.getInstance().getSmart(this);
            // Any stored value other than "2" shows position 1; "3", for example, selects the
            // second item.
            if (mode.equals("2")) {
                spinner.setSelection(0, true);
            } else {
                spinner.setSelection(1, true);
            }
            GrowingIO.getInstance().track("znst_open");
        } else if (typeTitle.equals("考点练习")) {
            type = 17;
            mode = PreferenceStore.getInstance().getExamination(this);
            if (mode.equals("2")) {
                spinner.setSelection(0, true);
            } else {
                spinner.setSelection(1, true);
            }
            GrowingIO.getInstance().track("kdlx_open");
        }
    }

    private void initSpinner() {
        spinner = (Spinner) findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_titles,
                R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            @Instrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemSelected(this, parent, view, position, id);
                // Maps the position back to a mode string and saves it in the smart store for type
                // 31 and in the examination store for every other type.
                if (position == 0) {
                    mode = "2";
                } else if (position == 1) {
                    mode = "3";
                }
                if (type == 31) {
                    PreferenceStore.getInstance().setSmart(ExaminationPointExercisesActivity.this, mode);
                } else {
                    PreferenceStore.getInstance().setExamination(ExaminationPointExercisesActivity.this, mode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * StatusBar
     *
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the type 17 screen shows the resume button; it is refreshed on every resume, so a
        // choice saved while practising appears on return.
        if (type == 17) {
            updateBottomButton();
        }
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tetle_tv);
        titleView.setText(typeTitle);
        chapterList = (ExpandableListView) findViewById(R.id.eList);

        chapterList.setOnGroupExpandListener(this);
        chapterList.setDividerHeight(0);

        // The adapter receives the chapters list itself, which is why handleJsonResponse refills
        // it in place and then calls notifyDataSetChanged.
        adapter = new ExaminationPointAdapter(context, chapters, type);
        chapterList.setAdapter(adapter);
        adapter.setOnChildItemClickListener(this);

        bottomButtonLayout = (RelativeLayout) findViewById(R.id.id_rl_btn);
        unitTitleView = (TextView) findViewById(R.id.id_title);
    }

    /**
     * 更新底部数据
     */
    private void updateBottomButton() {
        // Holds the values last saved with saveEndData for this course, in the order listed below.
        unitInfo = PreferenceStore.getInstance().getEndData(ExaminationPointExercisesActivity.this, courseId);
        /**
         * 0:courseId 1:unitId 2:type 3:unitName 4:knowPointId
         */
        if (!unitInfo[0].equals("") && !unitInfo[1].equals("") && !unitInfo[2].equals("")) {
            // Shown only when course, unit and type are all non-empty; the unit name is not
            // checked and may leave the title blank.
            bottomButtonLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomButtonLayout, View.VISIBLE);
            unitTitleView.setText(unitInfo[3]);
            bottomButtonLayout.setOnClickListener(new ExaminationPointExercisesClick(ExaminationPointExercisesActivity.this));
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomButtonLayout, View.GONE);
        }

    }

    /**
     * Reopens the unit stored in unitInfo. Index 2 is parsed as the type, so the "17" saved
     * through String.valueOf becomes 17, and index 4 is the knowledge point id, empty when a whole
     * unit was saved. unitInfo must already have been filled by updateBottomButton.
     */
    final void startPractice(View v) {
        PaperLoader paper = new PaperLoader(this, Integer.parseInt(unitInfo[2]), typeTitle, unitInfo[0], unitInfo[4]);
        paper.setAnalysisMode(mode);
        paper.loadLastPaper(unitInfo[1]);
    }

    /**
     * 请求单元列表数据
     */
    public void initFields() {

        // The last argument of requestData is the task ID that handleJsonResponse switches on.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid()); // 当前用户UID
        map.put("sessionid", App.getAccount(context).getSessionid()); // 当前用户sessionid
        map.put("courseid", courseId); // 科目ID
        map.put("type", "1");
        map.put("isPageing", "0");
        requestData(App.apiBaseUrl + "/study/getUnitlist", map, 1);

    }

    /**
     * 请求手风琴数据
     */
    private void loadKnowPoints(String unitid) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid()); // 当前用户UID
        map.put("sessionid", App.getAccount(context).getSessionid()); // 当前用户sessionid
        map.put("courseid", courseId); // 科目ID
        map.put("unitid", unitid); // 单元ID
        map.put("isPageing", "0");
        // Unlike the unit list request, this one shows a progress indicator first.
        showProgress(false);
        requestData(App.apiBaseUrl + "/study/getKnowPointList", map, 2);

    }

    /**
     * 请求单元分析数据
     */
    private void loadUnitAnalysis(String unitids) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid()); // 当前用户UID
        map.put("sessionid", App.getAccount(context).getSessionid()); // 当前用户sessionid
        map.put("courseid", courseId); // 科目ID
        map.put("unitids", unitids);
        showProgress(false);
        requestData(App.apiBaseUrl + "/pc/study/getUserUnitShuatiAnalysis", map, 3);

    }

    /**
     * 请求手风琴点分析数据
     */
    private void loadKnowPointAnalysis(String knowPointids) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid()); // 当前用户UID
        map.put("sessionid", App.getAccount(context).getSessionid()); // 当前用户sessionid
        map.put("courseid", courseId); // 科目ID
        map.put("kpids", knowPointids);
        showProgress(false);
        requestData(App.apiBaseUrl + "/pc/study/getUserKnowpointShuatiAnalysis", map, 4);

    }

    public void collapseGroup(int group) {
        chapterList.collapseGroup(group);
    }

    /**
     * 单元点击
     */
    public void selectUnit(int group) {
        // The group is recorded before the request so the task 2 answer knows which chapter to
        // fill; a second call before that answer moves it.
        selectedGroup = group;
        ChapterUnti chapter = chapters.get(group);
        loadKnowPoints(chapter.getUnitid());

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so expanding one unit closes the rest: with five units,
        // expanding 2 collapses 0, 1, 3 and 4.
        for (int i = 0; i < chapters.size(); i++) {
            if (i != groupPosition) {
                chapterList.collapseGroup(i);
            }
        }

    }

    @Override
    protected void handleJsonResponse(JSONObject response, int taskID) {
        // The base class handles the response first; each case then reads only the fields of its
        // own request.
        super.handleJsonResponse(response, taskID);
        switch (taskID) {
            case 1:

                try {
                    JSONArray jsonArray = response.optJSONArray("unitlist");
                    ChapterUnti chapter = new ChapterUnti();
                    if (chapters != null) {
                        chapters.clear();
                    }
                    // Unit ids are joined with commas for the analysis request; units 11, 12 and
                    // 13 give "11,12,13".
                    String unitids = "";
                    for (int i = 0; i < jsonArray.length(); i++) {

                        chapter = new Gson().fromJson(jsonArray.get(i).toString(), ChapterUnti.class);
                        chapters.add(chapter);
                        if (unitids.isEmpty()) {
                            unitids = chapter.getUnitid();
                        } else {
                            unitids = unitids + "," + chapter.getUnitid();
                        }
                    }
                    // The analysis request goes out before the list is redrawn, and its answer
                    // arrives later as task 3.
                    loadUnitAnalysis(unitids);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 2:

                try {
                    JSONArray jsonArray = response.optJSONArray("knowPointList");
                    KnowPoint point = new KnowPoint();
                    if (knowPoints != null) {
                        knowPoints.clear();
                    }

                    // The chapter's has flag is set to false when the unit has points and to true
                    // when it has none.
                    if (jsonArray.length() > 0) {
                        chapters.get(selectedGroup).setHas(false);
                    } else {
                        chapters.get(selectedGroup).setHas(true);
                    }
                    // Point ids are joined the same way and sent as kpids.
                    String knowPointids = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        point = new Gson().fromJson(jsonArray.get(i).toString(), KnowPoint.class);
                        knowPoints.add(point);
                        if (knowPointids.isEmpty()) {
                            knowPointids = point.getKnowPointId();
                        } else {
                            knowPointids = knowPointids + "," + point.getKnowPointId();
                        }
                    }
                    loadKnowPointAnalysis(knowPointids);
                    // The chapter receives the knowPoints list; the group is then expanded with
                    // animation and the list redrawn.
                    chapters.get(selectedGroup).setKnowPoints(knowPoints);
                    chapterList.expandGroup(selectedGroup, true);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:

                // The whole response is mapped to ShuatiAnalysisData and passed to
                // showUnitAnalysis; case 4 does the same for showKnowPointAnalysis.
                ShuatiAnalysisData shuatiAnalysisData = new Gson().fromJson(response.toString(), ShuatiAnalysisData.class);
                adapter.showUnitAnalysis(shuatiAnalysisData);
                break;

            case 4:

                ShuatiAnalysisData shuatiAnalysisData1 = new Gson().fromJson(response.toString(), ShuatiAnalysisData.class);
                adapter.showKnowPointAnalysis(shuatiAnalysisData1);
                break;

        }
    }

    /**
     * 手风琴一级列表点击
     */
    public void startUnitPractice(int groupPosition) {

        selectedChapter = chapters.get(groupPosition);
        // Built without a knowledge point id, unlike onChildClick; loadLastPaper receives the unit
        // id.
        PaperLoader pl = new PaperLoader(ExaminationPointExercisesActivity.this, type, typeTitle, courseId);
        pl.setAnalysisMode(mode);
        pl.loadLastPaper(selectedChapter.getUnitid());
        // For type 17 the unit is saved with an empty point id, which startPractice later reads
        // back as index 4.
        if (type == 17) { // 跟新考点练习底部数据
            PreferenceStore.getInstance().saveEndData(ExaminationPointExercisesActivity.this, courseId, selectedChapter.getUnitid(),
                    String.valueOf(type), chapters.get(groupPosition).getTitle(), "");
        }

    }

    /**
     * 手风琴二级列表
     */
    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        selectedChapter = chapters.get(groupPosition);

        // The point id comes from the knowPoints field, at the tapped child position.
        PaperLoader pl = new PaperLoader(ExaminationPointExercisesActivity.this, type, typeTitle, courseId,
                knowPoints.get(childPosition).getKnowPointId());
        pl.setAnalysisMode(mode);
        pl.loadLastPaper(selectedChapter.getUnitid());
        if (type == 17) { // 更新考点练习底部数据
            // The saved title comes from the chapter's own point list and the id from knowPoints,
            // both read at the same child position.
            PreferenceStore.getInstance().saveEndData(ExaminationPointExercisesActivity.this, courseId, selectedChapter.getUnitid(),
                    String.valueOf(type), ((KnowPoint) chapters.get(groupPosition).getKnowPoints().get(childPosition)).getTitle(),
                    knowPoints.get(childPosition).getKnowPointId());
        }
    }

}
