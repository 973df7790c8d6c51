/*
 * Shows the confidentiality agreement. When its text view is tapped, it returns to the caller with
 * result code 1 and a boolean extra "ok" set to true, then finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.utils.ActivityUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 保密协议确认界面
 */
public class AgreementConfidentialityActivity extends BaseActivity implements View.OnClickListener{
    private TextView confidentialityTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_confidentiality_activity);
        // initFields must run after setContentView, because it looks up the text view in that
        // layout.
        initFields();
    }

    public void initFields() {
        confidentialityTextView = (TextView) findViewById(R.id.confi_agreement_tv);
        confidentialityTextView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.confi_agreement_tv:
                // Callers must check for result code 1, not RESULT_OK, and then read the "ok"
                // extra.
                Intent intent = new Intent();
                intent.putExtra("ok", true);
                setResult(1,intent);
                finish();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The translucent color is applied only when light status bar mode cannot be set.
        if(!ActivityUtils.setStatusBarLightMode(this, true)){
            // 0x55000000，半透明黑色
            ActivityUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
