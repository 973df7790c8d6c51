/*
 * Lists the papers of one practice type for a course and lets the user open a bought paper or buy
 * the type's package. onResume reloads the list with request code 1, whose reply rebuilds papers
 * and unitIds together and decides whether the buy button shows. A tap on an unbought row leads
 * through the dialog to buy, and the buy button calls buy directly. buy asks with request code 2
 * for the type's packages. That reply builds the order data from the first package and opens
 * ConfirmationOrdersActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.TryLoginDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.HighFrequencyListAdapter;
import app.advert.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高频题库 (practice types 20/21; extras courseId, type, typeTitle): the type's papers as in
 * PreexamQuestionsActivity. A bought paper opens through PaperLoader; otherwise the buy prompt
 * leads to the order screen.
 * Endpoints as PreexamQuestionsActivity: /study/getUnitlist (courseid, type = the practice type,
 * isPageing 0) → "unitlist" [title, unitid, isbuy, extent, studyPeople], "isbuy";
 * /commodity/getMembersByModule (module = the type) → "list"[0] and "courseName" for the order.
 */
public class HighFrequencyQuestionBankActivity extends BaseActivity implements View.OnClickListener {

    private String courseId;
    private int type;
    private String typeTitle;
    private TextView buyView;
    private final List<HighFrequencyListContentData> papers = new ArrayList<>();
    /**
     * Holds unit ids in the same order as papers, so a row position selects both the row and the
     * id that PaperLoader opens.
     */
    private final List<String> unitIds = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_frequency);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        // Without the extra, the course selected app-wide is used.
        if (courseId == null && App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        // type defaults to 20. It is sent as the list's type and also as the package module in
        // buy.
        type = intent.getIntExtra("type", 20);
        typeTitle = intent.getStringExtra("typeTitle");
        if (typeTitle == null || typeTitle.isEmpty()) {
            typeTitle = "高频题库";
        }
        ((TextView) findViewById(R.id.tetle_tv)).setText(typeTitle);
        buyView = findViewById(R.id.id_buy);
        buyView.setOnClickListener(this);
        listView = findViewById(R.id.id_list_question_bank);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position indexes papers and unitIds, which handleJsonResponse fills
                // together, so the id always matches the tapped row.
                if (papers.get(position).getIsbuy() == 1) {
                    new PaperLoader(HighFrequencyQuestionBankActivity.this, type, typeTitle, courseId).loadLastPaper(unitIds.get(position));
                } else {
                    showBuyDialog();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the isbuy flags whenever the user comes back, for
        // example from the order screen.
        loadPapers();
    }

    private void loadPapers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("market", App.channel);
        params.put("type", String.valueOf(type));
        params.put("isPageing", "0");
        requestData(App.apiBaseUrl + "/study/getUnitlist", params, 1);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        if (requestCode == 1) {
            papers.clear();
            unitIds.clear();
            JSONArray units = json.optJSONArray("unitlist");
            // allBought starts true only for a non-empty list, and any unbought unit makes it
            // false. isbuy values 1, 0, 1 give false, so adapter type 2 is used and the buy button
            // shows. An empty list gives the same result.
            boolean allBought = units != null && units.length() > 0;
            for (int i = 0; units != null && i < units.length(); i++) {
                JSONObject unit = units.optJSONObject(i);
                // A unit without its own isbuy takes the reply's top-level isbuy, or 0 if that is
                // missing too.
                int isbuy = unit.optInt("isbuy", json.optInt("isbuy"));
                allBought &= isbuy == 1;
                // For example, extent "3" and studyPeople 12 give "难度 3", ten spaces, then
                // "12人已做". A missing extent shows 0.
                papers.add(new HighFrequencyListContentData(unit.optString("title"), isbuy,
                        "难度 " + unit.optString("extent", "0") + "          " + unit.optInt("studyPeople") + "人已做", false));
                unitIds.add(unit.optString("unitid"));
            }
            // Unbought rows say "需购买" (adapter type 2).
            listView.setAdapter(new HighFrequencyListAdapter(allBought ? 3 : 2, papers, this));
            // The buy button hides only when every paper is bought.
            buyView.setVisibility(allBought ? View.GONE : View.VISIBLE);
        } else if (requestCode == 2) {
            JSONArray list = json.optJSONArray("list");
            // With no package there is nothing to order, so the user is told and no screen opens.
            if (list == null || list.length() == 0) {
                showAlert("暂无商品可选");
                return;
            }
            // Only the first package is used. Its keys are capitalised (Price, CostPrice, Title),
            // while courseName comes from the top level of the reply.
            JSONObject pkg = list.optJSONObject(0);
            CommodityData commodity = new CommodityData();
            commodity.setCourseid(courseId);
            commodity.setCoursename(json.optString("courseName"));
            // The price is read as a double and formatted by DateUtils.formatMoney before it is
            // stored as text.
            commodity.setPrice(DateUtils.formatMoney(pkg.optDouble("Price")));
            commodity.setId(pkg.optString("memberSystemid"));
            commodity.setCostprice(pkg.optString("CostPrice"));
            commodity.setValidity(pkg.optString("endtime"));
            commodity.setTitle(pkg.optString("Title"));
            // The order screen gets the built CommodityData, the whole package parsed as
            // SelectServices.ListBean, and fromid 1.
            startActivity(new Intent(this, ConfirmationOrdersActivity.class)
                    .putExtra("fromid", 1)
                    .putExtra("commodityData", commodity)
                    .putExtra("services", new Gson().fromJson(pkg.toString(), SelectServices.ListBean.class)));
        }
    }

    private void showBuyDialog() {
        View view = View.inflate(context, R.layout.dialog_need_buy, null);
        ((TextView) view.findViewById(R.id.id_message)).setText("该试卷需要购买才能够做题，请先购买！");
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();
        VdsAgent.showDialog(dialog);
        TextView cancel = view.findViewById(R.id.id_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView commit = view.findViewById(R.id.id_commit);
        commit.setText("购买");
        commit.setOnClickListener(v -> {
            // The dialog is dismissed before buy runs, so it is gone whether buy sends the request
            // or opens the login dialog.
            dialog.dismiss();
            buy();
        });
    }

    private void buy() {
        // When App.loggedFlag is true, the login dialog opens and no package request is sent.
        if (App.loggedFlag) {
            TryLoginDialog.show(context);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // module carries the practice type, so the returned packages belong to this type.
        params.put("module", String.valueOf(type));
        params.put("market", App.channel);
        params.put("courseid", courseId);
        params.put("uid", App.getAccount(context).getUid());
        requestData(App.apiBaseUrl + "/commodity/getMembersByModule", params, 2);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the buy button registers this listener, and the id check keeps any other view from
        // starting a purchase.
        if (v.getId() == R.id.id_buy) {
            buy();
        }
    }
}
