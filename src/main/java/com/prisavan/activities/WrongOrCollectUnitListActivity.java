/*
 * Lists the units of one course that hold wrong or collected questions, and opens a question
 * screen for the chosen unit. On each onResume, refreshData reads the intent and fixes mode,
 * learnType and the list path; setupSpinner then restores the answer-mode choice and initFields
 * requests the unit list. The list response fills UnitListAdapter. Tapping a row, or a row's parse
 * button, stores unitId and analysisMode and calls requestPaper, whose response starts
 * QuestionAct. Both requests go through requestData and come back to handleJsonResponse, told
 * apart by listRequestCode and paperRequestCode. Agreement and upgrade errors open dialogs.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.bean.WrongOrCollectListData;
import com.prisavan.question.QuestionAct;
import com.prisavan.view.CommonDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * 错题/收藏的章节列表界面
 */
public class WrongOrCollectUnitListActivity extends BaseActivity {


    private ListView listView;
    private TextView titleView;
    /**
     * "1" for wrong questions and "2" for collected ones. It is set in refreshData and read by
     * setupSpinner, initFields and the spinner listener, so refreshData must run before them.
     */
    private String mode;
    /**
     * Path appended to App.apiBaseUrl for the unit-list request; it differs by mode.
     */
    private String listPath;
    /**
     * Sent to QuestionAct as the typetitle extra.
     */
    private String typeTitle;

    /**
     * The last parsed list response; the row click listener reads unit ids from it by position.
     */
    private WrongOrCollectListData listData;
    /**
     * True when the paper was requested from a row's parse button and false for a plain row tap.
     * It is read when the paper response arrives, so it reflects the most recent request.
     */
    private boolean analysisMode;
    /**
     * Unit of the pending paper request, set just before each requestPaper call.
     */
    private String unitId;
    private UnitListAdapter adapter;

    /**
     * "7" in wrong mode and "12" in collect mode. It is sent as type to loadnewpaper and passed on
     * to QuestionAct.
     */
    private String learnType;
    private String courseId;
    /**
     * Both codes are final fields with constant initializers, which makes them constant
     * expressions that can serve as the switch labels in handleJsonResponse.
     */
    private final int listRequestCode = 1;
    private final int paperRequestCode = 2;


    /**
     * 答卷方式，参考按钮选中文字
     */
    private String hHandExam = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong__collect_unit_list);
        initViews();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tetle_tv);
        listView = (ListView) findViewById(R.id.id_list);

        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                App.finishSameClass((Activity) WrongOrCollectUnitListActivity.this);
            }
        });

    }

    /**
     * 下拉按钮
     */
    private void setupSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter);
        // Position 0 maps to "2" and position 1 to "3"; any other position keeps the previous
        // value. The choice is saved under the wrong or the collection preference depending on
        // mode. For example, picking position 1 in mode "1" stores "3" through setWrong.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @Instrumented
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemSelected(this, adapterView, view, i, l);
                if (i == 0) {
                    hHandExam = "2";
                } else if (i == 1) {
                    hHandExam = "3";
                }
                if (mode.equals("1")) {
                    PreferenceStore.getInstance().setWrong(WrongOrCollectUnitListActivity.this, hHandExam);
                } else {
                    PreferenceStore.getInstance().setCollection(WrongOrCollectUnitListActivity.this, hHandExam);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the saved choice for the current mode; any stored value other than "2" selects
        // position 1.
        if (mode.equals("1")) {
            hHandExam = PreferenceStore.getInstance().getWrong(this);
        } else {
            hHandExam = PreferenceStore.getInstance().getCollection(this);
        }

        if (hHandExam.equals("2")) {
            spinner.setSelection(0, true);
        } else {
            spinner.setSelection(1, true);
        }
    }

    /**
     * Asks for the paper of the current unitId, sending the current learnType as type; the
     * response comes back under paperRequestCode. Callers set unitId and analysisMode first.
     */
    private void requestPaper() {
        HashMap<String, String> paperParams = new HashMap<>();
        paperParams.put("uid", App.getAccount(context).getUid());
        paperParams.put("sessionid", App.getAccount(context).getSessionid());
        paperParams.put("courseid", courseId);
        paperParams.put("unitid", unitId);
        paperParams.put("market", App.channel);
        paperParams.put("type", learnType);
        requestData(App.apiBaseUrl + "/study/loadnewpaper", paperParams, paperRequestCode);
    }

    /**
     * A state extra other than "1" selects collect mode. A missing acTitle or courseId becomes an
     * empty string.
     */
    private void refreshData() {
        Intent intent = getIntent();
        if (intent != null) {
            titleView.setText(intent.getStringExtra("acTitle") == null ? "" : intent.getStringExtra("acTitle"));
            courseId = intent.getStringExtra("courseId") == null ? "" : intent.getStringExtra("courseId");
            if(intent.getStringExtra("state").equals("1")){
                learnType =  String.valueOf(7);
                typeTitle = "错题回顾";
                listPath = "/myStudyCenter/findWrongUnitList";
                mode = "1";
            }else {
                learnType =  String.valueOf(12);
                typeTitle = "收藏练习";
                listPath = "/myStudyCenter/findCollectUnitList";
                mode = "2";
            }
        }
        // setupSpinner and initFields both read mode, so they must follow the branch above.
        setupSpinner();
        initFields();
    }

    /**
     * Requests the unit list at listPath for courseId. Only wrong mode adds the empty pageIndex,
     * pageSize and orderby parameters.
     */
    public void initFields() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("courseId", courseId);
        if(mode.equals("1")){
            map.put("pageIndex", "");
            map.put("pageSize", "");
            map.put("orderby", "");
        }
        map.put("market", App.channel);
        showProgress(true);

        requestData(App.apiBaseUrl + listPath, map, listRequestCode);
    }

    @Override
    protected void handleJsonResponse(JSONObject result, int requestCode) {
        super.handleJsonResponse(result, requestCode);

        switch (requestCode) {
            case listRequestCode:
                // Each list response builds a fresh adapter and item listener over the new data,
                // replacing the previous ones.
                listData = new Gson().fromJson(result.toString(), WrongOrCollectListData.class);
                adapter = new UnitListAdapter(this, listData);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        VdsAgent.onItemClick(this, adapterView, view, i, l);
                        // The tapped position indexes listData's list directly, which matches the
                        // adapter's row order.
                        unitId = listData.getList().get(i).getId();
                        analysisMode = false;
                        requestPaper();
                    }
                });
                adapter.notifyDataSetChanged();
                break;
            case paperRequestCode:
                // Codes 10003 and 10004 both stop before parsing; only 10003 opens a dialog on
                // this path.
                if(result.optInt("errcode") == 10003) {// 尚未签署协议
                    showSignDialog();
                    return;
                }
                else if(result.optInt("errcode") == 10004){// 尚未开通
                    return;
                }
                // Any exception from parsing or from starting QuestionAct is printed, and no
                // screen opens.
                try {
                    TestPaperNew tpn = TestPaperNew.parse(result);
                    Intent intent = new Intent(context, QuestionAct.class);
                    // The parsed paper is both stored on App.getInstance().testPaper and passed in
                    // the intent.
                    App.getInstance().testPaper = tpn;
                    // isAnalysisMode first carries the spinner value "2" or "3", and a
                    // parse-button request overwrites it with "1". For example, a row tap with
                    // position 1 selected sends "3", while the parse button always sends "1".
                    intent.putExtra("isAnalysisMode", hHandExam);
                    intent.putExtra("testpaper", tpn);
                    intent.putExtra("learnType", learnType);
                    intent.putExtra("unitid", unitId);
                    intent.putExtra("typetitle", typeTitle);
                    intent.putExtra("courseid", courseId);
                    if (analysisMode)
                        intent.putExtra("isAnalysisMode", "1");
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void handleResponseError(int requestCode, int errCode, String errMsg) {
        if(errCode == 10004) {// 尚未开通
            showUpgradeDialog(errMsg);
        } else if(errCode == 10003) {// 需要签署
            showSignDialog();
        }
    }

    /**
     * The upgrade button opens SelectServicesActivity with upcoursetag 1 and fromid 2. Giving up
     * only dismisses the progress indicator and leaves this screen open.
     */
    private void showUpgradeDialog(String errMsg) {
        showCancelableTwoButtonDialog(
                "升级题库", errMsg, "升级题库", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View v) {
                        context.startActivity(new Intent(context, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1)
                                            .putExtra("fromid", 2));
                    }
                }, "放弃", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View v) {
                        dismissProgress();
                    }
                },true);
    }

    /**
     * Signing opens AgreementDetailsActivity for courseId with from set to false; when the user
     * returns, onResume reloads the list. Cancelling finishes this activity.
     */
    private void showSignDialog() {
        showCancelableTwoButtonDialog(null,
                                        "您还未签署相关协议，\n请签署后再来学习。",
                                        "去签署",
                                        new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int which, View v) {
                                                context.startActivity(new Intent(context, AgreementDetailsActivity.class)
                                                        .putExtra("courseid", courseId)
                                                        .putExtra("from", false));
                                            }
                                        },
                                        "取 消", new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int which, View v) {
                                                finish();
                                            }
                                        },
                                        true);
    }
    /*******************************
     * Adapter
     ***********************************/
    class UnitListAdapter extends BaseAdapter {
        /**
         * Rows come straight from the list in the response; a null list gives zero rows.
         */
        private List<WrongOrCollectListData.ListBean> list;
        private Context context;
        private LayoutInflater inflater = null;

        public UnitListAdapter(Context context, WrongOrCollectListData listData) {
            this.context = context;
            this.list = listData.getList();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated and their three text views cached in a ViewHolder; recycled
            // rows reuse the one in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.adapter_wrong__collect_unit_list, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_title);
                viewHolder.questionCountView = (TextView) convertView.findViewById(R.id.id_question_num);
                viewHolder.lookParseView = (TextView) convertView.findViewById(R.id.id_look_parse);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.titleView.setText(list.get(position).getTitle());
            viewHolder.questionCountView.setText("共" + list.get(position).getQuecount() + "题");
            // The listener is replaced on every bind, so a recycled row always requests the unit
            // at its current position. It sets analysisMode to true, so the paper opens with
            // isAnalysisMode "1".
            viewHolder.lookParseView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    unitId = list.get(position).getId();
                    analysisMode = true;
                    requestPaper();
                }
            });

            return convertView;
        }

        /**
         * Holds a row's views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView titleView;
            TextView questionCountView;
            TextView lookParseView;

        }

    }
}
