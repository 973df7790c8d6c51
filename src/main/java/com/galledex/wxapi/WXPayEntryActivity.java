/*
 * Receives the result of a WeChat payment and passes it to the screen the user is on. The API is
 * registered under AppConfig.sessionTag, and handleIntent sends the reply to onResp. Each known
 * result restarts the class of App's current activity with a "payresp" extra for that outcome, and
 * then this activity finishes.
 */
package com.galledex.wxapi;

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

	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent sends the payment reply to onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, AppConfig.sessionTag);
		context = this;
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests from WeChat are ignored and the activity closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes 0, -1 and -2 are the SDK's ERR_OK, ERR_COMM and ERR_USER_CANCEL, and each maps to
		// its own payresp value. Any other code closes without starting anything.
		switch (resp.errCode) {
			case 0:
				Intent intent = new Intent();
				// The target class is taken from App's currentActivity when the reply arrives.
				intent.setClass(this, App.getInstance().currentActivity.getClass());
				intent.putExtra("payresp", 40055);
				startActivity(intent);
				finish();
				break;
			case -1:
				Intent intent1 = new Intent();
				intent1.setClass(this, App.getInstance().currentActivity.getClass());
				intent1.putExtra("payresp", 40056);
				startActivity(intent1);
				finish();
				break;
			case -2:
				Intent intent2 = new Intent();
				intent2.setClass(this, App.getInstance().currentActivity.getClass());
				intent2.putExtra("payresp", 40057);
				startActivity(intent2);
				finish();
				break;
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
