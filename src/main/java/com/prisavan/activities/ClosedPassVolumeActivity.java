/*
 * Shows a fixed list of locked exam papers and turns a buy action into an order confirmation.
 * Tapping any row opens a purchase dialog. The dialog's buy button, like the page's own buy
 * button, calls requestMembersByModule. Its reply (request 19) is mapped into a CommodityData plus
 * a SelectServices.ListBean and passed to ConfirmationOrdersActivity. The list content is built
 * locally without any request, while the course id and module type come from the launching intent.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.DateUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import adapter.HighFrequencyListAdapter;
import app.advert.CustomDialog;

public class ClosedPassVolumeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 显示内容的 ListView
     */
    private ListView questionListView;
    /**
     * 购买按钮
     */
    private TextView buyView;
    /**
     * 内容列表数据
     */
    private List<HighFrequencyListContentData> contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_pass_volume);
        initFields();
    }

    /**
     * 初始化视图上的控件
     */
    private void initFields() {
        /***********************     初始化控件    ************************/
        buyView = (TextView) findViewById(R.id.id_buy);
        // The page-level buy button skips the dialog and requests the commodity directly.
        buyView.setOnClickListener(this);
        /***********************     显示试卷内容    **********************/
        fillContentList();
        // fillContentList runs before this point because the adapter below is built from
        // contentList.
        questionListView = (ListView) findViewById(R.id.id_list_question_bank);
        //设置列表适配器
        questionListView.setAdapter(new HighFrequencyListAdapter(3, contentList, ClosedPassVolumeActivity.this));
        //设置列表的点击事件
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The tapped position is ignored; every row leads to the same purchase prompt.
                showBuyDialog();
            }
        });
    }

    /**
     * 弹出提示购买的对话框
     */
    private void showBuyDialog() {
        View purchaseView = View.inflate(context, R.layout.dialog_need_buy, null);
        //设置提示信息
        TextView messageView = (TextView) purchaseView.findViewById(R.id.id_message);
        messageView.setText("该试卷需要购买才能够做题，请先购买！");
        // Built around the inflated purchaseView, so the cancel button looked up through the
        // dialog and the commit button looked up through purchaseView come from the same layout.
        final CustomDialog dialog = new CustomDialog(context, 0, 0, purchaseView, R.style.MyDialogStyle);
        dialog.show();
        // Reports the shown dialog to the GrowingIO agent, after show() has run.
        VdsAgent.showDialog(dialog);
        //取消按钮
        TextView cancelView = (TextView) dialog.findViewById(R.id.id_cancel);
        cancelView.setText("取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        //购买按钮
        TextView commitView = (TextView) purchaseView.findViewById(R.id.id_commit);
        commitView.setText("购买");
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Navigation happens only when request 19 answers, in handleJsonResponse.
                requestMembersByModule();
            }
        });
    }

    /**
     * 按课程和模块查询商品
     */
    private void requestMembersByModule() {
        Map<String, String> params = new HashMap<>();
        // "type" falls back to 156 when the intent lacks it; the int is turned into a string for
        // the form parameters.
        params.put("module", getIntent().getIntExtra("type", 156) + "");
        params.put("market", App.channel);
        params.put("courseid", getIntent().getStringExtra("courseId"));
        params.put("uid", App.getAccount(this).getUid());
        // Request code 19 is what handleJsonResponse checks before building the order.
        requestData(App.apiBaseUrl + "/commodity/getMembersByModule", params, 19);
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int id) {
        super.handleJsonResponse(response, id);
        // Only the first entry of "list" is used. A missing or empty array leaves obj null, and
        // then nothing happens, so the user stays on this page.
        JSONObject obj = response.optJSONArray("list") == null ? null : response.optJSONArray("list").optJSONObject(0);
        if (id == 19 && response.optInt("errcode") == 0 && obj != null) {
            CommodityData commodityData = new CommodityData();
            commodityData.setCourseid(getIntent().getStringExtra("courseId"));
            // Price is formatted through formatMoney while CostPrice is copied as the raw string.
            // The course name comes from the top level of the reply; the other fields come from
            // the first list entry.
            commodityData.setPrice(DateUtils.formatMoney(obj.optDouble("Price")));
            commodityData.setCoursename(response.optString("courseName"));
            commodityData.setId(obj.optString("memberSystemid"));
            commodityData.setCostprice(obj.optString("CostPrice"));
            commodityData.setValidity(obj.optString("endtime"));
            commodityData.setTitle(obj.optString("Title"));
            Intent intent = new Intent(ClosedPassVolumeActivity.this, ConfirmationOrdersActivity.class);
            intent.putExtra("fromid", 1);
            intent.putExtra("commodityData", commodityData);
            // The same JSON entry is also deserialised whole with Gson, so the next screen
            // receives both the hand-picked fields and the full service record.
            intent.putExtra("services", new Gson().fromJson(obj.toString(), SelectServices.ListBean.class));
            startActivity(intent);
        }
    }

    /**
     * 填充内容列表数据
     */
    private void fillContentList() {
        contentList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five identical rows are built locally; the title, zero, text and false values go
            // straight into HighFrequencyListContentData.
            contentList.add(new HighFrequencyListContentData("秘密通关卷轴", 0, "难度 4.7          1728人已做", false));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_buy:
                requestMembersByModule();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        //设置状态栏颜色
        if (!ActivityUtils.setStatusBarLightMode(this, true)) ActivityUtils.setStatusBarColor(this, 0x55000000);
    }
}
