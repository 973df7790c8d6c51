/*
 * Handles the callbacks WeChat sends after the app asks it to log in, share or subscribe the user
 * to a one-time message. An auth reply goes to whichever login or settings screen has its pending
 * flag set. Otherwise the error code and reply type decide between a cancel toast and recording
 * the subscribe choice in AppConfig.lastStatus. When the user allows the subscription, the openId
 * is reported to the app's server, and separately a cached or newly fetched access token is used
 * to post the subscribe message. The activity finishes after each callback, and the background
 * work keeps running.
 */
package com.elnenia.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MyAccountActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.loginandregister.WxLoginActivity;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Set from a subscribe reply in onResp before reportGzhSource runs. Both the server report and
	 * sendSubscribeMessage read it, and those run on pool threads.
	 */
	private String openId ;

	private IWXAPI api;

	/**
	 * Lets the pool tasks and network callbacks reach preferences, the stored account and toasts
	 * after onResp has already called finish().
	 */
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the inherited wxAppId. handleIntent parses the launching intent and calls
		// onReq or onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, wxAppId);
		// Set before handleIntent because a subscribe reply can reach reportGzhSource, which reads
		// context, before handleIntent returns.
		context = this;
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are not served; the activity just closes.
		finish();
	}

	/**
	 * The pending flags are checked in this fixed order, and the first one that is set wins. The
	 * reply is stored in that screen's static field and the method returns, so a routed reply
	 * never shows a toast or changes lastStatus.
	 */
	@Override
	public void onResp(BaseResp resp) {
		//由其他页面发起的微信授权，结果交给发起的页面处理
		if (SetUpActivity.wxAuthPending) {
			SetUpActivity.wxResp = resp;
			finish();
			return;
		} else if (ShortMessageLoginActivity.wxAuthPending) {
			ShortMessageLoginActivity.wxAuthResp = resp;
			finish();
			return;
		} else if (PassWordLoginActivity.wxAuthPending) {
			PassWordLoginActivity.wxResp = resp;
			finish();
			return;
		} else if (WxLoginActivity.awaitingAuth) {
			WxLoginActivity.authResponse = resp;
			finish();
			return;
		} else if (MyAccountActivity.wxAuthPending) {
			MyAccountActivity.wxAuthResp = resp;
			finish();
			return;
		}

		// This switch is reached only when no screen is waiting. For example, a subscribe reply
		// with ERR_OK and an action containing "confirm" sets lastStatus to 1 and starts the
		// report. Any other action, including null, sets it to 0.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				int type = resp.getType();
				if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//【分享】分享成功回调
				} else if (type == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
					// Stored before the report starts so that the pool tasks can send it.
					this.openId = resp.openId;
					// The cast depends on the type check above, because only a
					// COMMAND_SUBSCRIBE_MESSAGE reply is a SubscribeMessage.Resp.
					SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
					if (subscribeMsgResp.action != null && subscribeMsgResp.action.contains("confirm")) {
						AppConfig.lastStatus = 1;//用户点击了【允许】按钮
						reportGzhSource();
					} else {
						AppConfig.lastStatus = 0;//用户未点击【允许】按钮
					}
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//【分享】微信分享时用户取消分享
					CustomToast toast = CustomToast.makeText(this, "取消分享", Toast.LENGTH_SHORT);
					toast.show();
					// Also passes the shown toast to the GrowingIO agent.
					VdsAgent.showToast(toast);
				}else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {//用户取消了订阅消息
					AppConfig.lastStatus = 0;//用户未点击【允许】按钮
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
					AppConfig.lastStatus = 0;//用户未点击【允许】按钮
				}
				break;
			default:
				break;
		}
		// Every path, including the default case for other error codes, ends the activity here.
		finish();
	}

	/**
	 * 上传授权用户公众号来源
	 */
	private void reportGzhSource(){
		// Creates a new single-thread pool on each call. The shutdown below still lets the queued
		// task run to the end, and then the pool's thread stops.
		ScheduledThreadPoolExecutor fixedThreadPool = new ScheduledThreadPoolExecutor(1);
		fixedThreadPool.execute(() -> {
			HashMap<String, String> params = new HashMap<>(3);
			// The session fields come from the stored account, openId comes from the subscribe
			// reply, and categoryId is turned into a string by concatenation.
			params.put("uid", App.getAccount(context).getUid());
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("market", App.channel);
			params.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
			params.put("appId", wxAppId);
			params.put("openId", openId);
			VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/addUserGZHMasterId", params, response -> {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int resultCode = jsonObject.optInt("errcode");
					// optInt returns 0 when errcode is missing, so a reply without that key is
					// logged as a success.
					if (resultCode == 0) {
						LogUtil.info("VolleyHttpUtil", "\n----------------成功添加用户关注公众号来源！----------\n");
					} else {
						showToast2(R.string.unknown_error);
						LogUtil.error("VolleyHttpUtil", "\n----------------添加用户关注公众号来源失败！----------\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}, error -> {
				showNetworkErrorToast();
			});

		});

		fixedThreadPool.shutdown();
		// Runs at once on the calling thread and does not wait for the report. The token lookup
		// and message send go ahead whether or not the report succeeds.
		fetchAccessToken();
	}

	/**
	 * 获取微信接口access_token
	 */
	private void fetchAccessToken() {
		ScheduledThreadPoolExecutor fixedThreadPool = new ScheduledThreadPoolExecutor(1);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		//本地记录格式为 "accessToken,expires_in"
		String[] accessToken = preferences.getString("WX_access_token", "").split(",");

		// This is the time saved along with the token. The difference is divided by 1000 so it can
		// be compared in seconds with expires_in.
		String accessTokenRecordTime = preferences.getString("WX_access_token_expires", "");
		long timeDiff = DateUtils.getTimeDifference(accessTokenRecordTime, DateUtils.getCurrentTime());
		long diffSec = timeDiff / 1000;

		// A cached token is reused only when both parts are present and its age is strictly
		// between 0 and expires_in. Example: the stored value "T,7200" recorded 1000 s ago gives
		// diffSec 1000, and 0 < 1000 < 7200, so T is sent. With no record, "".split(",") gives one
		// empty element (length 1), so a new token is fetched. A value saved with an empty
		// expires_in also has length 1, because split drops trailing empty strings.
		if (accessToken.length == 2 && ! TextUtils.isEmpty(accessToken[0]) && diffSec > 0 && diffSec < Long.valueOf(accessToken[1])) {//本地记录的accessToken是否有效
			sendSubscribeMessage(accessToken[0]);
		} else {
			fixedThreadPool.execute(() -> {
				// Calls the WeChat token endpoint with the inherited app id and secret.
				// HttpGetUtil.get blocks this pool thread, not the caller.
				String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + wxAppId + "&secret=" + wxSecret;
				String result = HttpGetUtil.get(url);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String newAccessToken = jsonObject.optString("access_token");
					// optString returns "" when access_token is missing, as in an error reply.
					// That case ends here and nothing is stored.
					if (TextUtils.isEmpty(newAccessToken)) {
						showToast2(R.string.unknown_error);
						LogUtil.error("VolleyHttpUtil", "---获取accessToken失败! errcode: " + jsonObject.optString("errcode") + "---");
					} else {
						//记录新的accessToken及获取时间
						preferences.edit().putString("WX_access_token", newAccessToken + "," + jsonObject.optString("expires_in")).apply();
						// The token and its record time are saved in two separate edits, and the
						// cache check reads both of them.
						preferences.edit().putString("WX_access_token_expires", DateUtils.getCurrentTime()).apply();

						// This call happens on the pool thread, not on the main thread.
						sendSubscribeMessage(newAccessToken);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});
		}

		fixedThreadPool.shutdown();
	}

	/**
	 * 发送一次性订阅消息
	 *
	 * @param accessToken 通过appid和appSecret获取的accessToken
	 */
	private void sendSubscribeMessage(String accessToken) {
		// Both openId and the token must be non-empty. Otherwise nothing is sent and only an error
		// is logged.
		if (! TextUtils.isEmpty(openId) && ! TextUtils.isEmpty(accessToken)) {
			try {
				//组装JSON
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("touser", openId);
				jsonObject.put("template_id", wxTemplateId);
				jsonObject.put("url", AppConfig.activityUrl);
				// The body holds the recipient openId, the template id, a link, a scene taken from
				// HomeFragment.sharedIndex, a title, and data.content with text and colour from
				// AppConfig.
				jsonObject.put("scene", HomeFragment.sharedIndex);
				jsonObject.put("title", AppConfig.followTip);
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("content", new JSONObject().
						put("value", AppConfig.followPrompt).
						put("color", AppConfig.textColorHex));
				jsonObject.put("data", jsonObject1);

				VolleyHttpUtil.postJson("https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken, jsonObject, response -> {
					// A missing errcode reads as 0, which counts as success and logs nothing.
					int resultCode = response.optInt("errcode");
					if (resultCode != 0) {
						if (resultCode == 40001) {//accessToken无效，清除本地记录后重新获取
							// Removing both keys makes the next cache check fail. fetchAccessToken
							// then requests a new token and calls this method again with it.
							PreferenceManager.getDefaultSharedPreferences(context).edit().remove("WX_access_token").remove("WX_access_token_expires").apply();
							fetchAccessToken();
						} else {
							CustomToast toast = CustomToast.makeText(context, "系统繁忙，请稍候重试~", Toast.LENGTH_SHORT);
							toast.show();
							VdsAgent.showToast(toast);
						}
						// Every nonzero errcode is logged with its errmsg, including the 40001
						// refetch case.
						LogUtil.error("VolleyHttpUtil", response.optString("errmsg"));
					}
				}, error -> {
					showNetworkErrorToast();
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.error(className, "userOpenId 或 accessToken 不能为空~");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
