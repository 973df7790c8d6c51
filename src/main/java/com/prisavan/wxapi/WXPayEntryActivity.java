/*
 * Receives WeChat Pay results and hands them back to whatever activity App records as current. It
 * starts that activity's class with a "payresp" extra: 40055 for success, 40057 for user cancel,
 * 40056 for a general error. It then closes itself in every case.
 */
package com.prisavan.wxapi;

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

    protected Context context;
    private IWXAPI api;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The SDK handle is created with AppConfig.sessionTag as its app id.
        api = WXAPIFactory.createWXAPI(this, AppConfig.sessionTag);

        context = this;

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Intent intent1 = new Intent();
                // App.getInstance().currentActivity must be non-null when the result arrives,
                // because its class is the target of the intent.
                intent1.setClass(this, App.getInstance().currentActivity.getClass());
                intent1.putExtra("payresp", 40055);
                startActivity(intent1);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户主动点击 'X' 按钮关闭了微信支付的界面
                Intent intent3 = new Intent();
                intent3.setClass(this, App.getInstance().currentActivity.getClass());
                // 采用 putExtra() 设置需要携带的消息
                intent3.putExtra("payresp", 40057);
                startActivity(intent3);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM: // sign签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
                Intent intent2 = new Intent();
                intent2.setClass(this, App.getInstance().currentActivity.getClass());
                // 采用 putExtra() 设置需要携带的消息
                intent2.putExtra("payresp", 40056);
                startActivity(intent2);
                finish();
                break;
            // Any other code, such as auth denied, just closes this activity and sends no payresp
            // extra.
            default:
                finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
