/*
 * Drives a phone-number login screen that gets an SMS code from the server, with side paths for
 * WeChat authorization, password login and a trial login. A text watcher keeps the typed number in
 * a 3-4-4 spaced layout and enables the send button only at 13 characters. A tap on that button
 * strips the spaces and chains requestSmsRandom, sendSmsCode and a 60-second CountDownTimer before
 * opening the verification screen. WeChat login passes its state between an outside callback and
 * onResume through public static fields, then runs two HTTP lookups on worker threads before
 * posting back through handler to bind the account. Every successful login ends in
 * navigateAfterLogin, which picks the next screen from a cached course category or a course
 * request.
 */
package com.prisavan.loginandregister;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.AppExit;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.HttpGetUtil;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialogBuilder;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

/**
 * 短信验证码登录界面
 */
public class ShortMessageLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入框
	 */
	private EditText phoneEditText;
	/**
	 * 获取验证码按钮
	 */
	private TextView getCodeEnterButton;
	/**
	 * 获取验证码按钮
	 */
	private TextView getCodeNoEnterButton;

	/**
	 * 密码登录
	 */
	private TextView passwordLoginView;

	/**
	 * 微信登录
	 */
	private ImageView wxLoginButton;
	/**
	 * 微信授权码
	 */
	public static String wxAuthCode = "";
	/**
	 * 微信接口
	 */
	public static IWXAPI wxAuthApi;

	/**
	 * Read only in onResume once wxAuthPending is set, and null there is reported as a failed
	 * authorization. It is cleared before each request so an older response is never taken for the
	 * new one.
	 */
	public static BaseResp wxAuthResp;//被调用后设置
	/**
	 * Set just before the authorization request is sent and cleared on the next onResume, so each
	 * result is handled at most once.
	 */
	public static boolean wxAuthPending;//应用被唤起时设置
	/**
	 * Sent to the bind endpoint as its source and stored under the same key after a successful
	 * bind; the WeChat button sets it to "1".
	 */
	public static String wxAuthType; //授权类型

	/**
	 * 提示信息
	 */
	private TextView loginMessageView;
	/**
	 * 用户使用协议
	 */
	private TextView userPtView;
	/**
	 * 删除按钮
	 */
	private ImageView clearButton;
	/**
	 * 随机数
	 */
	private String randomCode;
	/**
	 * token
	 */
	private String sendSmsToken;
	/**
	 * 获取验证码返回
	 */
	private String smsCode;
	/**
	 * 回退按钮
	 */
	private ImageView backButton;

	/**
	 * 是否在别处登录
	 */
	private boolean isOnline;

	/**
	 * Passed to requestPermissions so the framework's permission result can be matched to this
	 * request.
	 */
	private int requestCode = 1001;
	/**
	 * 输入手机号
	 */
	private String telPhone;

	/**
	 * 获取短信验证码倒计时秒数
	 */

	private long countdownSeconds = 0;
	/**
	 * 是否是微信登录
	 */
	private boolean isWxLogin = false;
	/**
	 * Replaced by the parsed trial-login account in loginByUuid.
	 */
	private Account account = new Account();

	/**
	 * 游客登录
	 */
	private TextView tryView;
	/**
	 * Default shared preferences, assigned in onCreate before any view or callback that writes
	 * login state to it.
	 */
	private SharedPreferences prefs;

	/**
	 * These four profile values are filled on worker threads by the two WeChat lookups and read by
	 * the calls those threads post. unionId is set by the first lookup and still read by the bind
	 * call after the second.
	 */
	private String openId;
	private String headImageUrl;
	private String nickName;
	private String unionId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_short_messagelogin_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Intent intent = getIntent();
		// Read before initViews, because initViews shows the logged-elsewhere dialog when this
		// flag is true.
		isOnline = intent.getBooleanExtra("isOnline", false);
		initFields();
		initViews();
	}

	/**
	 * Requests the whole permission list at once if any checked permission is missing, and does
	 * nothing when all are granted. The answer arrives later through the framework callback tagged
	 * with requestCode, so the views are bound without waiting for it.
	 */
	public void initFields() {
		if (ContextCompat.checkSelfPermission(this,
				permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED

				|| ContextCompat.checkSelfPermission(this,
						permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED

				|| ContextCompat.checkSelfPermission(this,
						permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.KILL_BACKGROUND_PROCESSES) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
			// 没有获取权限，执行动态申请权限
			ActivityCompat.requestPermissions(this, new String[] {
					permission.WAKE_LOCK,
					permission.WRITE_EXTERNAL_STORAGE,
					permission.ACCESS_NETWORK_STATE,

					permission.READ_PHONE_STATE,
					permission.MODIFY_AUDIO_SETTINGS,
					permission.CHANGE_NETWORK_STATE,

					permission.READ_EXTERNAL_STORAGE,
					permission.KILL_BACKGROUND_PROCESSES,
					permission.RECEIVE_BOOT_COMPLETED,
					permission.MOUNT_UNMOUNT_FILESYSTEMS }, requestCode);
		}
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
		// The fixed color 0x55000000 is applied only when light status-bar mode reports failure.
		if (!ActivityUtils.setStatusBarLightMode(this, true)) {
			ActivityUtils.setStatusBarColor(this, 0x55000000);
		}
	}

	/**
	 * UI 绑定
	 */
	private void initViews() {

		if (isOnline) {
			// The dialog's only button just calls dismissProgress, and the login screen stays
			// underneath.
			MessageDialogBuilder.create(context).setMessage("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER).setPositiveButton("我知道了", (which, view) -> dismissProgress()).show();
		}

		tryView = findViewById(R.id.try_tv);
		// The trial entry starts hidden, but its click listener still holds the trial flow.
		tryView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(tryView, View.GONE);
		tryView.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				// Hides the back button, closes any open MainActivity and then asks the server for
				// a trial account.
				backButton.setVisibility(View.GONE);
				App.finishOfClass(MainActivity.class);
				loginByUuid();
			}
		});
		userPtView = findViewById(R.id.userpt_tv);
		passwordLoginView = findViewById(R.id.passwordlogin_tv);
		clearButton = findViewById(R.id.clear_iv);
		backButton = findViewById(R.id.gobcak_iv);
		wxLoginButton = findViewById(R.id.wxlogin_iv);
		// 非指定项目隐藏微信登录按钮
		switch ("1189") {
			case "1183":
			case "1218":
			case "1414":
			case "10":
				break;
			default:
				wxLoginButton.setVisibility(View.GONE);
				break;
		}
		backButton.setImageResource(R.mipmap.toback_black);

		phoneEditText = findViewById(R.id.enterNum_et);
		getCodeEnterButton = findViewById(R.id.getshortokenter_btn);
		getCodeNoEnterButton = findViewById(R.id.getshortnoenter_btn);
		loginMessageView = findViewById(R.id.loginmessage_tv);

		// Only clear, password login and the enabled send button go through onClick; the disabled
		// send button gets no listener here.
		clearButton.setOnClickListener(this);
		passwordLoginView.setOnClickListener(this);
		getCodeEnterButton.setOnClickListener(this);
		wxLoginButton.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				// Copies wxApi into the static field so onResume and bindThirdPartyAccount can
				// reach the same API object.
				wxAuthApi = wxApi;
				if (wxAuthApi.isWXAppInstalled()) {
					wxAuthType = "1";
					// State is reset before sendReq. The pending flag makes the next onResume
					// inspect wxAuthResp, and clearing the response and the code keeps an earlier
					// result from being taken for this request.
					wxAuthPending = true;
					wxAuthResp = null;
					wxAuthCode = "";
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					wxAuthApi.sendReq(req);
				} else {
					CustomToast customToast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", CustomToast.LENGTH_LONG);
					customToast.show();
					VdsAgent.showToast(customToast);
				}
			}
		});

		// The watcher is attached before any text is set in code, so later programmatic changes,
		// such as the clear in displayPhone, also pass through it.
		phoneEditText.addTextChangedListener(phoneTextWatcher);
		try {
			String temp = "登录代表同意示例应用"+"《用户协议》"+"和"+"《隐私政策》";
			// Compares two different literals, so the test is always false and the longer
			// agreement text is always used.
			if ("1414".equals("1189")) {
				temp = "登录代表同意"  +"《用户协议》"+"和"+"《隐私政策》";
			}
			// Each marker occurs once, so indexOf gives its start offset. Each span covers start
			// to start plus the marker length, which is 6 characters for each bracketed title.
			int userPtstart = temp.indexOf("《用户协议》");
			int userYstart = temp.indexOf("《隐私政策》");
			SpannableString spannable = new SpannableString(temp);
			// Tapping the first title opens the agreement screen with isUserRpt set to true.
			spannable.setSpan(new ClickableSpan() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					openUserAgreement(context);
				}
			}, userPtstart, userPtstart + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ClickableSpan() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					openPrivacyPolicy(context);
				}
			}, userYstart, userYstart + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// An UnderlineSpan subclass whose updateDrawState paints the title in the theme color
			// and turns the underline off, so the link shows only as colored text.
			spannable.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setColor(getResources().getColor(R.color.theme_home_bar_text));
					tp.setUnderlineText(false);
				}

			}, userPtstart, userPtstart + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setColor(getResources().getColor(R.color.theme_home_bar_text));
					tp.setUnderlineText(false);
				}

			}, userYstart, userYstart + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			userPtView.setText(spannable);
			// LinkMovementMethod is what lets the ClickableSpan regions receive taps.
			userPtView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.clear_iv: // 删除手机号输入
			// Clearing the field also runs the watcher, which hides the clear button and shows the
			// disabled send button.
			phoneEditText.setText("");
			clearButton.setVisibility(View.GONE);
			// Restores the normal hint color and message after a format error.
			loginMessageView.setTextColor(
					getResources().getColor(R.color.g222222));
			loginMessageView.setText("未注册的手机号码验证后将自动创建账号");
			break;
		case R.id.getshortokenter_btn: // 获取短信验证码
			String number = phoneEditText.getText().toString();
			// Removes the two spaces of the 3-4-4 layout, so "138 1234 5678" becomes
			// "13812345678", 11 digits. The enabled send button appears only at a text length of
			// 13, so these substrings are taken from a full formatted number.
			telPhone = number.substring(0, 3) + number.substring(4, 8)
					+ number.substring(9, 13);
			LogUtil.debug(className, "Tel: Phone======" + telPhone.length());
			// Only an 11-digit result starts the two-step request; any other length shows the
			// format error in red.
			if (telPhone.length() == 11) {
				requestSmsRandom(telPhone);
			} else {
				loginMessageView.setTextColor(getResources().getColor(R.color.gd12513));
				loginMessageView.setText("手机号格式错误，请重新输入");

			}
			break;

		case R.id.passwordlogin_tv: // 密码登录
			// Any MainActivity is finished before switching screens, while this activity itself
			// stays open.
			App.finishOfClass(MainActivity.class);
			String TelPhone = "";
			Intent data = new Intent(this, PassWordLoginActivity.class);
			if (!"".contentEquals(phoneEditText.getText())
					&& phoneEditText.getText().length() > 0) {
				String number1 = phoneEditText.getText().toString();

				// Text shorter than a full formatted number is passed on as an empty string. A
				// 13-character entry is stripped the same way as for the SMS request.
				if (number1.length() < 13) {
					TelPhone = "";
				} else {
					TelPhone = number1.substring(0, 3) + number1.substring(4, 8)
							+ number1.substring(9, 13);
				}
				data.putExtra("ShortMsgTel", TelPhone);
				// The field is cleared only after its number has been copied into the intent.
				displayPhone();
			}
			LogUtil.debug(className, "onClick: TelPhone======" + TelPhone);
			LogUtil.debug(className, "onClick: TelPhone======" + TelPhone.length());
			startActivity(data);
			break;

		}
	}

	/**
	 * 手机号输入框的文本监听，按 3-4-4 格式插入空格
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		// Holds the text seen by the last onTextChanged so afterTextChanged can test its length.
		private CharSequence text;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			text = s;
			if (text == null || text.length() == 0) {
				clearButton.setVisibility(View.GONE);
			} else {
				// Rebuilds the text without spaces and inserts a space before the 4th and 9th
				// characters of the builder. Typing 1381234 gives "138 1" once 4 characters are
				// present and ends as "138 1234". An 11-digit entry ends as "138 1234 5678".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) != ' ') {
						sb.append(text.charAt(i));
					}
					if ((sb.length() == 4 || sb.length() == 9)
							&& sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
				// Only a changed layout is written back. setText fires this watcher again, but
				// that pass finds the text already formatted and stops, so the recursion goes only
				// one level deep.
				if (!sb.toString().equals(text.toString())) {
					// The caret goes after the edited character by default. If that position now
					// holds an inserted space, the caret moves past it when typing (before 0) and
					// back one when deleting. A one-character delete at a digit also steps back
					// one.
					int index = start + 1;
					// An edit position outside the rebuilt text leaves the text as typed.
					if (start >= sb.length() || start < 0) {
						return;
					}
					if (sb.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
					phoneEditText.setText(sb.toString());
					phoneEditText.setSelection(index);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// While a countdown runs, the enabled send button stays hidden at any length. A new
			// code cannot be requested until onFinish resets countdownSeconds to 0.
			if (countdownSeconds > 0) {
				getCodeEnterButton.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(getCodeEnterButton, View.GONE);
			} else {
				// Length 13 means 11 digits plus the two layout spaces, which is the only case
				// that shows the enabled button.
				if (text.length() == 13) {
					getCodeNoEnterButton.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(getCodeNoEnterButton, View.GONE);
					getCodeEnterButton.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(getCodeEnterButton, View.VISIBLE);
				} else {
					getCodeNoEnterButton.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(getCodeNoEnterButton, View.VISIBLE);
					getCodeEnterButton.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(getCodeEnterButton, View.GONE);
				}
			}
			if (text.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			}
			// Stores the formatted text including its spaces; the send click later overwrites it
			// with the stripped digits.
			telPhone = phoneEditText.getText().toString();

		}
	};

	/**
	 * 微信登录获取授权
	 */
	@Override
	public void onResume() {
		super.onResume();
		//应用被唤起时调用
		if (wxAuthPending) {
			// Cleared first, so a later resume does not handle the same result again.
			wxAuthPending = false;
			//被调用后
			if (wxAuthResp != null) {
				switch (wxAuthResp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						//用户同意
						wxAuthCode = ( (SendAuth.Resp) wxAuthResp ).code;
						requestWxAccessToken();
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						CustomToast customToast1 = CustomToast.makeText(context, "用户取消授权", CustomToast.LENGTH_SHORT);
						customToast1.show();
						VdsAgent.showToast(customToast1);
						//用户取消
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						CustomToast customToast2 = CustomToast.makeText(context, "用户授权被拒", CustomToast.LENGTH_SHORT);
						customToast2.show();
						VdsAgent.showToast(customToast2);
						//用户拒绝授权
						break;
					default:
						CustomToast customToast3 = CustomToast.makeText(context, "用户授权失败", CustomToast.LENGTH_SHORT);
						customToast3.show();
						VdsAgent.showToast(customToast3);
						//未知错误
						break;
				}
			} else {
				// A missing response object means no result was stored by the callback, and it is
				// reported as a failed authorization.
				CustomToast customToast = CustomToast.makeText(context, "用户授权失败", CustomToast.LENGTH_SHORT);
				customToast.show();
				VdsAgent.showToast(customToast);
			}
		}
	}

	/**
	 * 通过请求微信 accesstoken 做第二次鉴权获取用户信息。
	 */
	private void requestWxAccessToken() {
		// Runs on a new thread because HttpGetUtil.get hands back the response as its return
		// value.
		new Thread(() -> {
			final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId +
					"&secret=" + wxSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";
			String response = HttpGetUtil.get(url);
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString throws if any key is absent, for example in an error reply. The
					// JSONException is only printed, so the login flow stops without any message.
					String accessToken = jsonObject.getString("access_token");//接口调用凭证
					openId = jsonObject.getString("openid");//授权用户唯一标识
					unionId = jsonObject.getString("unionid");//用户统一标识。针对一个微信开放平台账号下的应用，同一用户的unionid是唯一的
					//和用戶信息同時獲取保存
					prefs.edit().putString("WX_unionid",unionId).apply();
					// The next lookup is posted through handler and then starts its own thread, so
					// the two requests always run one after the other.
					handler.post(() -> fetchWxUserInfo(accessToken, openId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
			}
		}).start();
	}

	/**
	 * 微信二次鉴权后获取用户信息
	 */
	private void fetchWxUserInfo(String accessToken, String openId) {
		// This second lookup writes its results into the shared fields, which the posted bind call
		// then receives as arguments.
		new Thread(() -> {
			//第三方平台调用微信开放平台接口时会用到 open access token 令牌
			final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
			String response = HttpGetUtil.get(url);
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					headImageUrl = jsonObject.getString("headimgurl");
					nickName = jsonObject.getString("nickname");
					//保存微信登录相关信息
					PreferenceStore.getInstance().saveWxLogin(ShortMessageLoginActivity.this, openId, nickName, headImageUrl);
					// unionId comes from the shared field written by requestWxAccessToken.
					handler.post(() -> bindThirdPartyAccount(wxAuthType, openId, unionId, headImageUrl, nickName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
			}
		}).start();
	}

	/**
	 * 绑定第三方登录接口
	 */
	private void bindThirdPartyAccount(String source, final String openid, final String unionid, final String headimage, final String nick) {
		// The progress dialog is dismissed in both the success listener and the error listener.
		showProgress("页面加载中，请稍候..", true);
		HashMap<String, String> map = CommonParams.getCommonParams(this);
		map.put("market", App.channel);
		map.put("source", source);
		map.put("openid", openid);
		map.put("unionid", unionid);
		map.put("headimage", headimage);
		// The nickname is sent as the Base64 of its bytes in the platform default charset, with no
		// line breaks; for example "ab" becomes "YWI=".
		map.put("nickname", Base64.encodeToString(nick.getBytes(), Base64.NO_WRAP));
		map.put("from", "androidapp");
		map.put("ip", IpUtils.getIpAddress());
		// Reports the API level of the installed WeChat, read from the same API object used to
		// send the request.
		map.put("weixin_version", String.valueOf(wxAuthApi.getWXAppSupportAPI()));

		VolleyHttpUtil.postForm(App.apiBaseUrl + "/bindThird/thirdauth", map, response -> {
			dismissProgress();
			try {
				JSONObject loginJson = new JSONObject(response);
				String errmsg = loginJson.optString("errmsg");
				// The "-1" errcode is checked before the message, so an unbound account always
				// goes to the binding screen, with request code 0, carrying the WeChat profile.
				if ("-1".equals(loginJson.optString("errcode"))) {
					Intent intent = new Intent(context, BindingWxActivity.class);
					intent.putExtra("openid", openid);
					intent.putExtra("unionid", unionid);
					intent.putExtra("headimgurl", headimage);
					intent.putExtra("nick", nick);
					startActivityForResult(intent, 0);
				} else if ("ok".equals(errmsg)) {
					//绑定成功，将信息保存起来
					Gson gson = new Gson();
					// A reply whose errmsg is "ok" is parsed into an Account and saved, and the
					// login flags are written, before navigateAfterLogin runs.
					Account account = gson.fromJson(loginJson.toString(), Account.class);
					App.saveAccount(context, account);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("login_state", true);
					editor.putBoolean("weixinlogin", true);
					editor.putString("account_user", account.getUsername());
					editor.putString("source", source);
					editor.putString("openid", openid);
					editor.putString("unionid", unionid);
					editor.putBoolean("is_checked", true);
					editor.putString("sessionid", account.getSessionid());
					editor.apply();
					navigateAfterLogin(context, handler);
				} else if (loginJson.optInt("errcode") == 40002) {
					CustomToast customToast = CustomToast.makeText(
							context, errmsg, CustomToast.LENGTH_SHORT);
					customToast.show();
					VdsAgent.showToast(customToast);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> {
			dismissProgress();
			// onRequestError ignores its argument and shows a network error toast.
			onRequestError(273);
		});
	}
	
	/******************************公共*****************************************/
	/**
	 * 登录后跳转到主界面
	 */
	public static void navigateAfterLogin(Context context,Handler handler) {
		// Static so other screens can reuse it with their own context and handler. It clears
		// App.loggedFlag first, and onBackPressed checks that flag.
		App.loggedFlag = false;
		App.finishOfClass(MainActivity.class);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		//判断阶段id是否包含逗号
		if (!"1189".contains(",")) {
			String categoryJson = preferences.getString("App_category", null);
			// With no cached category, the course list is requested with the caller's handler.
			// When this activity's handler receives message 1824, onMessageReceived caches the
			// list under App_category, so a later login takes the cached branch.
			if (TextUtils.isEmpty(categoryJson)) {
				SelectSubjectActivity.requestCourses(context, handler, "1189");
			} else {
				HomeSelectCourse homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
				// The cached JSON is turned back into a HomeSelectCourse and passed to
				// MainActivity as a Serializable extra.
				context.startActivity(new Intent(context, MainActivity.class).putExtra("homeSelectCourse", (Serializable) homeSelectCourse));
			}
		} else {
			//阶段id有多个时，请求用户感兴趣的课程
			HashMap<String, String> params = new HashMap<>();
			// The session id and uid come from the account that the caller saved just before this
			// call.
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			VolleyHttpUtil.postForm(App.apiBaseUrl + "/exam/findUserInterestCourse", params, (response) -> {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errcode = jsonObject.optInt("errcode");
					if (errcode == 0) {
						JSONObject rsp = jsonObject.optJSONObject("interestExam");
						SharedPreferences.Editor editor = preferences.edit();
						// The interest course is cached under the same key that the single-id
						// branch reads.
						editor.putString("App_category", rsp.toString());
						editor.apply();
						HomeSelectCourse homeSelectCourse = new Gson().fromJson(rsp.toString(), HomeSelectCourse.class);
						homeSelectCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));
						boolean isCurrLeagueId = true;
						if ("1189".contains(",")) {
							String categoryId = String.valueOf(homeSelectCourse.getCategoryId());
							String[] splitArr = "1189".split(",");
							// Only the first id in the comma list counts. With the list "5,7", a
							// category of 7 sends the user to SelectExaminActivity, while 5 goes
							// on to the course check.
							if (splitArr.length > 0 && !splitArr[0].equals(categoryId)) {
								isCurrLeagueId = false;
							}
						}
						if (isCurrLeagueId) {
							// An empty course list also routes to SelectExaminActivity.
							if (EmptyUtils.isEmpty2(homeSelectCourse.getCourseList())) {
								context.startActivity(new Intent(context, SelectExaminActivity.class));
							} else {
								Intent intent = new Intent(context, MainActivity.class);
								intent.putExtra("homeSelectCourse", homeSelectCourse);
								context.startActivity(intent);
							}
						} else {
							context.startActivity(new Intent(context, SelectExaminActivity.class));
						}
						// All activities are closed after the next screen has been started. An
						// errcode other than 0 starts nothing.
						App.finishAll();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}, (error) -> { showNetworkErrorToast(context);});
		}

	
	}

	/**
	 * 打开隐私政策界面
	 */
	public static void openPrivacyPolicy(Context context) {
		Intent intent = new Intent(context, RegistrationAgreementActivity.class);
		// Both agreement screens use RegistrationAgreementActivity: isUserRpt false selects the
		// privacy policy, and true (in openUserAgreement) selects the user agreement.
		intent.putExtra("isUserRpt", false);
		context.startActivity(intent);
	}

	/**
	 * 跳转用户协议界面
	 */
	public static void openUserAgreement(Context context) {
		Intent intent = new Intent(context, RegistrationAgreementActivity.class);
		intent.putExtra("isUserRpt", true);
		context.startActivity(intent);
	}

	/**
	 * 获取短信验证码
	 */
	private void sendSmsCode(final String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the token saved by requestSmsRandom, so this call must come after that reply.
		map.put("sendsms_token", sendSmsToken);
		map.put("mobile", phone);
		map.put("market", App.channel);
		// Progress is shown before the request and dismissed first in both listeners.
		showProgress(false);
		VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/sendsms", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissProgress();
						try {
							JSONObject json = new JSONObject(response);
							// A missing errcode defaults to -1, so the reply is handled as an
							// error and shows the server's errmsg.
							int errorCode = json.optInt("errcode", -1);
							String errorMsg = json.optString("errmsg");
							if (errorCode == 0) {
								// The code returned by the server is kept and passed on to
								// VerificationCodeLoginActivity.
								smsCode = json.optString("code");
								getCodeNoEnterButton.setVisibility(View.VISIBLE);
								VdsAgent.onSetViewVisibility(getCodeNoEnterButton, View.VISIBLE);
								getCodeEnterButton.setVisibility(View.GONE);
								VdsAgent.onSetViewVisibility(getCodeEnterButton, View.GONE);
								// Counts 60 seconds in one-second ticks. Each tick stores the
								// whole seconds left in countdownSeconds, which the watcher reads
								// to keep the enabled button hidden.
								countDownTimer = new CountDownTimer(60000,
										1000) {
									@SuppressLint("SetTextI18n")
									@Override
									public void onTick(long millisUntilFinished) {
										countdownSeconds = millisUntilFinished / 1000;
										getCodeNoEnterButton.setText("获取短信验证码 ("
												+ countdownSeconds + "s)");

									}

									@Override
									public void onFinish() {
										// Setting the count back to 0 reenables the send button,
										// using the same 13-character test as the watcher.
										countdownSeconds = 0;
										getCodeNoEnterButton
												.setText("获取短信验证码");
										if (phoneEditText.getText().toString()
												.trim().length() == 13) {
											getCodeNoEnterButton
													.setVisibility(View.GONE);
											VdsAgent.onSetViewVisibility(getCodeNoEnterButton, View.GONE);
											getCodeEnterButton
													.setVisibility(View.VISIBLE);
											VdsAgent.onSetViewVisibility(getCodeEnterButton, View.VISIBLE);
										} else {
											getCodeNoEnterButton
													.setVisibility(View.VISIBLE);
											VdsAgent.onSetViewVisibility(getCodeNoEnterButton, View.VISIBLE);
											getCodeEnterButton
													.setVisibility(View.GONE);
											VdsAgent.onSetViewVisibility(getCodeEnterButton, View.GONE);
										}

									}

								}.start();
								// Ticks are delivered later, so this test sees the value left by
								// any earlier countdown. With no countdown running it is 0, and
								// the verification screen opens.
								if (countdownSeconds == 0) {
									Intent intent = new Intent(
											ShortMessageLoginActivity.this,
											VerificationCodeLoginActivity.class);
									String number = phoneEditText.getText()
											.toString();
									// The stored phone is preferred. When it is null or empty, the
									// raw field text is sent instead. When the field is empty too,
									// a toast asks for the number and return skips the success
									// toast.
									if (telPhone == null) {
										if (number.isEmpty()) {
											Toast toast = Toast.makeText(
													context,
													"请重新输入手机号",
													Toast.LENGTH_SHORT);
											toast.show();
											VdsAgent.showToast(toast);
											return;
										} else {
											intent.putExtra("telphone", number);
										}
									} else if (telPhone.isEmpty()) {
										if (number.isEmpty()) {
											Toast toast = Toast.makeText(
													context,
													"请重新输入手机号",
													Toast.LENGTH_SHORT);
											toast.show();
											VdsAgent.showToast(toast);
											return;
										} else {
											intent.putExtra("telphone", number);
										}
									} else {
										intent.putExtra("telphone", telPhone);
									}
									intent.putExtra("code", smsCode);
									startActivity(intent);
								}
								CustomToast customToast = CustomToast.makeText(
										context, "验证码发送成功",
										CustomToast.LENGTH_LONG);
								customToast.show();
								VdsAgent.showToast(customToast);
							} else {
								CustomToast customToast = CustomToast
										.makeText(context, errorMsg,
												CustomToast.LENGTH_SHORT);
								customToast.show();
								VdsAgent.showToast(customToast);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						onRequestError(273);
					}
				});

	}

	/**
	 * 获取随机数
	 */
	private void requestSmsRandom(final String phone) {
		HashMap<String, String> map = new HashMap<String, String>(16);
		map.put("ip", IpUtils.getIpAddress());
		VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getrandom", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// getInt throws if errcode is missing; the exception is only printed
							// and no SMS request follows.
							int errcode = json.getInt("errcode");
							if (errcode == 0) {
								randomCode = json.optString("random");
								// sendSmsCode reads this token from the field rather than from a
								// parameter, so it must be stored before that call.
								sendSmsToken = json.optString("sendsms_token");
								sendSmsCode(phone);
							} else {
								// A nonzero errcode shows the generic network error text, not the
								// server's message.
								showToast2(R.string.network_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onRequestError(273);
					}
				});

	}

	/**
	 * 清空手机号输入框
	 */
	private void displayPhone() {
		// setText triggers the watcher, which hides the clear button and shows the disabled send
		// button.
		phoneEditText.setText("");
	}

	/**
	 * Holds the most recent countdown started by sendSmsCode.
	 */
	CountDownTimer countDownTimer;

	@Override
	protected void onRequestError(int actionId) {
		showNetworkErrorToast();
	}

	/**
	 * 请求试用登录
	 */
	private void loginByUuid() {
		HashMap<String, String> map = new HashMap<>(16);
		map.put("ip", IpUtils.getIpAddress());
		map.put("market", App.channel);
		// The common params are added last, so any key they share with ip or market replaces that
		// value.
		map.putAll(CommonParams.getCommonParams(this));
		VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/uuidlogin", map, (response) -> {
			dismissProgress();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int errcode = jsonObject.getInt("errcode");
				if (errcode == 0) {
					Gson gson = new Gson();
					// The parsed account replaces the field and is saved with App.loggedFlag set
					// to true, a value also stored as isTryLogin.
					account = gson.fromJson(jsonObject.toString(), Account.class);
					App.loggedFlag = true;
					App.saveAccount(context, account);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("login_state", true);
					editor.putString("app_account", jsonObject.toString());
					editor.putString("sessionid", account.getSessionid());
					editor.putString("uid", account.getUid());
					editor.putBoolean("isTryLogin", App.loggedFlag);
					editor.apply();
					// navigateAfterLogin resets App.loggedFlag to false after the flag has been
					// written to preferences.
					navigateAfterLogin(context, handler);
				} else if (errcode == 40002) {
					// errcode 40002 gets a fixed SIM-card message, and other codes show the
					// server's errmsg.
					CustomToast customToast = CustomToast.makeText(
							context, "试用失败，请插入SIM卡后重试~", CustomToast.LENGTH_SHORT);
					customToast.show();
					VdsAgent.showToast(customToast);
				} else {
					String errMsg = jsonObject.optString("errmsg");
					CustomToast customToast = CustomToast.makeText(
							context, errMsg, CustomToast.LENGTH_SHORT);
					customToast.show();
					VdsAgent.showToast(customToast);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> onRequestError(273));
	}

	@Override
	protected void onMessageReceived(Message msg) {
		// 课程列表结果
		if (msg.what == 1824) {
			HomeSelectCourse homeSelectCourse = new HomeSelectCourse();
			if (msg.obj != null) {
				// The category id is parsed from the same fixed literal that navigateAfterLogin
				// tests.
				homeSelectCourse.setCategoryId(Integer.valueOf("1189"));
				homeSelectCourse.setCourseList((List) msg.obj);
				homeSelectCourse.setIsShowUnit(msg.arg1);
				// Caching the built object under App_category lets navigateAfterLogin take its
				// cached branch next time. A null payload starts nothing.
				prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
				startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", homeSelectCourse));
			}
		} else {
			// Other message codes are handled by BaseActivity.
			super.onMessageReceived(msg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, a false App.loggedFlag also closes all activities and
		// exits the app.
		if (!App.loggedFlag) {
			App.finishAll();
			AppExit.exitApp();
		}
	}
}
