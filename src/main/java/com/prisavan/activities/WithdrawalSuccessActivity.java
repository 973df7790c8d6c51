/*
 * Shows the result of a withdrawal request from Intent extras. The state extra picks the layout:
 * "1" shows the paid result with its detail rows, "0" shows pending review with the submit time,
 * and "3" shows the refusal with its time and reason. Any other value leaves the layout's own
 * texts. The account name comes from the wxTitle extra, or from the nickname stored in
 * PreferenceStore when that extra is empty. The confirm button sets App.shouldFinishPage before
 * closing.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;

import app.prefs.PreferenceStore;

/**
 * 提款到帐成功/提款到账失败
 */
public class WithdrawalSuccessActivity extends BaseActivity {
    private TextView nameView;
    private TextView moneyView;
    private TextView timeView;
    private TextView statusView;
    private TextView endTipView;
    private TextView timeLabelView;
    /**
     * Raw state extra; only "1", "0" and "3" are matched.
     */
    private String state;
    private ImageView statusIcon;
    private ImageView tipIcon;
    private LinearLayout detailLayout;
    private TextView payLabelView;
    private TextView whyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_success);

        initFields();
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initFields() {
        payLabelView = (TextView) findViewById(R.id.id_tv_tip_four);
        whyView = (TextView) findViewById(R.id.id_why);
        detailLayout = (LinearLayout) findViewById(R.id.id_ll_one);
        nameView = (TextView) findViewById(R.id.id_name);
        moneyView = (TextView) findViewById(R.id.id_money);
        timeView = (TextView) findViewById(R.id.id_time);
        statusIcon = (ImageView) findViewById(R.id.id_image);
        endTipView = (TextView) findViewById(R.id.id_tv_end_tip);
        statusView = (TextView) findViewById(R.id.id_tv_tip);
        tipIcon = (ImageView) findViewById(R.id.id_image_tip);
        timeLabelView = (TextView) findViewById(R.id.id_tv_tip_three);
        findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App.shouldFinishPage is a static flag set just before finishing; this class only
                // writes it.
                App.shouldFinishPage = true;
                finish();
            }
        });
        TextView tetle_tv = (TextView) findViewById(R.id.tetle_tv);

        Intent intent = getIntent();
        TextView id_tv_success = (TextView) findViewById(R.id.id_tv_success);
        View id_view_one = findViewById(R.id.id_view_one);
        if (intent != null) {
            // wxTitle and state must be present: getStringExtra returns null for a missing extra,
            // and these two are dereferenced directly, unlike money, why and time, which fall back
            // to an empty string.
            if (intent.getStringExtra("wxTitle").isEmpty()) {
                String name = "微信（" + PreferenceStore.getInstance().getWxNickname(this) + "）";
                nameView.setText(name);
            } else {
                nameView.setText(intent.getStringExtra("wxTitle"));
            }
            moneyView.setText(getIntent().getStringExtra("money") == null ? "" : getIntent().getStringExtra("money"));
            state = intent.getStringExtra("state");
            // Paid: recolours the divider and icons, puts the why extra beside the actual-amount
            // label and the time extra beside the arrival-time label.
            if (state.equals("1")) {
                id_view_one.setBackgroundColor(getResources().getColor(R.color.g33d333));
                statusIcon.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
                id_tv_success.setTextColor(getResources().getColor(R.color.g333333));
                tetle_tv.setText("提现成功");
                endTipView.setText("备注：每月超800元代扣个人所得税");
                payLabelView.setText("实际到账");
                whyView.setTextColor(getResources().getColor(R.color.g222222));
                whyView.setText(getIntent().getStringExtra("why") == null ? "" : getIntent().getStringExtra("why"));
                timeLabelView.setText("到账时间");
                timeView.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
                // Only states 1 and 3 make the detail block visible; state 0 leaves its visibility
                // as the layout sets it.
                detailLayout.setVisibility(View.VISIBLE);
            } else if (state.equals("0")) {
                // Pending review fills only the time, labelled as submit time.
                timeView.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
                tetle_tv.setText("待审核");
                endTipView.setText("提现金额预计7个工作日完成审核，请注意查收！");
                statusView.setText("待审核");
                timeLabelView.setText("提交时间");

            } else if (state.equals("3")) {
                tetle_tv.setText("拒绝提现");
                endTipView.setVisibility(View.GONE);
                tipIcon.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_no));
                statusView.setText("拒绝提现");
                id_tv_success.setText("拒绝提现");
                payLabelView.setText("拒绝时间");
                whyView.setTextColor(getResources().getColor(R.color.g222222));
                // Refusal swaps the rows used in state 1: the time extra goes into whyView,
                // labelled as refusal time, and the why extra into timeView, labelled as refusal
                // reason.
                whyView.setText(getIntent().getStringExtra("time") == null ? "" : getIntent().getStringExtra("time"));
                timeLabelView.setText("拒绝原因");
                timeView.setText(getIntent().getStringExtra("why") == null ? "" : getIntent().getStringExtra("why"));
                id_view_one.setBackgroundColor(getResources().getColor(R.color.g33d333));
                statusIcon.setImageDrawable(getResources().getDrawable(R.mipmap.weixin_yes_two));
                id_tv_success.setTextColor(getResources().getColor(R.color.g333333));
                detailLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
