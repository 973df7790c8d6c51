/*
 * Receives WeChat payment results and passes them back to the screen the app records as current.
 * For success, general error and user cancel it starts that screen's class with an int extra
 * "payresp" holding a distinct code per outcome, then finishes; any other result only finishes.
 * The IWXAPI is created with AppConfig.sessionTag as its app id, and handleIntent must follow that
 * so onResp gets called.
 */
package com.ixrero.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.activities.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    protected Context context;  //微信支付回调模块

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, AppConfig.sessionTag);
        context = this;
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are ignored and the screen closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Intent intentSuccess = new Intent();
                // The target class is read from App.getInstance().currentActivity at this moment,
                // so the extra goes to an activity of that type.
                intentSuccess.setClass(this, App.getInstance().currentActivity.getClass());
                intentSuccess.putExtra("payresp", 40055);
                startActivity(intentSuccess);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Intent intentFail = new Intent();
                intentFail.setClass(this, App.getInstance().currentActivity.getClass());
                intentFail.putExtra("payresp", 40056);
                startActivity(intentFail);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Intent intentCancel = new Intent();
                intentCancel.setClass(this, App.getInstance().currentActivity.getClass());
                intentCancel.putExtra("payresp", 40057);
                startActivity(intentCancel);
                finish();
                break;
            // Other codes, such as auth denied, close without notifying any screen.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
