/*
 * Fetches the list of common problems from the server and shows it in a ListView. onCreate binds
 * the ListView, loadProblems delegates to initFields, and initFields sends an empty parameter map
 * under request code 111. handleJsonResponse turns each element of "list" into a ProblemData with
 * Gson and installs a new ProblemListAdapter over the collected items.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ProblemData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.ProblemListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广规则界面
 */
public class RecommendationRulesActivity extends BaseActivity {
    private ListView rulesListView;
    private ProblemListAdapter problemAdapter;
    /**
     * Items are appended on each reply and not cleared here.
     */
    private List<ProblemData> problemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_rules);
        initViews();
    }

    /**
     * 初始化页面控件
     */

    private void initViews() {
        rulesListView = (ListView) findViewById(R.id.rules_lv);
        loadProblems();
    }

    /**
     * 加载问题数据
     */
    private void loadProblems() {

        initFields();
    }
    /**
     * 从服务器获取数据
     */
    public void initFields() {
        HashMap<String, String> pairs = new HashMap<>();
        // No parameters are sent; the reply reaches handleJsonResponse under code 111.
        requestData(App.apiBaseUrl + "/fanli/getCommonProblem", pairs, 111);
    }
    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        switch (requestCode) {
            case 111:
                // Expects the "list" key: optJSONArray returns null when it is absent.
                JSONArray array = jsonObject.optJSONArray("list");
                for(int i=0;i<array.length();i++){
                    Gson gson =new Gson();
                    ProblemData problem=gson.fromJson(array.optJSONObject(i).toString(),ProblemData.class);
                    problemList.add(problem);
                }
                // A new adapter is created for each reply rather than refreshing an existing one.
                problemAdapter = new ProblemListAdapter(context, problemList);
                rulesListView.setAdapter(problemAdapter);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }


}
