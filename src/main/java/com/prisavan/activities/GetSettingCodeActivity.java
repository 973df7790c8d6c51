/*
 * Verifies an SMS code for the phone number passed in the Intent, along with a code, an SMS token
 * and an action type. A 60-second countdown runs before a resend link appears. A TextWatcher shows
 * the confirm view only when exactly six characters are typed, and it copies the text into code.
 * Confirming posts phone and code through BaseActivity.requestData, and actionType picks the URL
 * and the request tag. handleJsonResponse branches on that tag. Resending goes straight through
 * VolleyHttpUtil and is reported by handleSendResult.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSettingCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView newPhoneTextView;
	private EditText codeEditText;
	private String phone;
	private TextView countdownTextView;
	private TextView resendTextView;
	private TextView finishTextView;
	private TextView finishOkTextView;
	/**
	 * Starts as the "code" extra and is replaced by the field's text after every edit; submitCode
	 * sends it as "yzm".
	 */
	private String code;
	private LinearLayout countDownLayout;
	/**
	 * Used only by sendSmsCode, which sends it back as "sendsms_token" when a new code is
	 * requested.
	 */
	private String sendSmsToken;
	/**
	 * onCreate overwrites this default with the "actionType" extra, which becomes null if the
	 * extra is absent.
	 */
	private String actionType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with App; the default branch of handleJsonResponse later calls
		// App.finishAll.
		App.addActivity(this);
		setContentView(R.layout.get_setting_code);
		Intent from = this.getIntent();
		phone = from.getStringExtra("telphone");
		code = from.getStringExtra("code");
		sendSmsToken = from.getStringExtra("sendsms_token");
		actionType = from.getStringExtra("actionType");
		initFields();
	}

	private void initFields() {
		newPhoneTextView = (TextView) findViewById(R.id.new_telphonenum_tv);
		// Precondition: phone has at least 11 characters, or substring throws
		// StringIndexOutOfBoundsException. For example, "13812345678" is shown as "138 1234 5678".
		newPhoneTextView.setText(phone.substring(0, 3) + " "
				+ phone.substring(3, 7) + " " + phone.substring(7, 11));
		codeEditText = (EditText) findViewById(R.id.telphone_num_et);
		countdownTextView = (TextView) findViewById(R.id.s_num_tv);
		resendTextView = (TextView) findViewById(R.id.again_tv);
		finishTextView = (TextView) findViewById(R.id.finsh_btn);
		finishOkTextView = (TextView) findViewById(R.id.finsh_ok_btn);
		countDownLayout = (LinearLayout) findViewById(R.id.count_down_ll);

		codeEditText.addTextChangedListener(textWatcher);
		finishOkTextView.setOnClickListener(this);
		resendTextView.setOnClickListener(this);

		// 设置计时器
		new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59,400 ms remaining is shown as "(59)".
				countdownTextView.setText("(" + millisUntilFinished / 1000
						+ ")");
			}

			@Override
			public void onFinish() {
				// When the first countdown ends, the countdown row is hidden and the resend link
				// takes its place.
				resendTextView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(resendTextView, View.VISIBLE);
				countDownLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(countDownLayout, View.GONE);
			}
		}.start();

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.finsh_ok_btn:
			// Only emptiness is checked here; the six-character rule is enforced by the watcher,
			// which decides whether this view is visible.
			if (!TextUtils.isEmpty(code)) {
				submitCode();
			} else {
				CustomToast toast = CustomToast.makeText(context, "验证码有误，请重新输入", Toast.LENGTH_LONG);
				toast.show();
				VdsAgent.showToast(toast);
				// Clearing the field fires the watcher, which resets code to "" and hides the
				// confirm view again.
				codeEditText.setText(null);
			}
			break;
		case R.id.again_tv:
			// Hides the resend link, starts a fresh 60-second timer and shows the countdown row
			// again, since the first timer's onFinish hid that row.
			sendSmsCode();
			resendTextView.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(resendTextView, View.GONE);
			new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					countdownTextView.setText("("
							+ millisUntilFinished / 1000 + ")");
				}

				@Override
				public void onFinish() {
					resendTextView.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(resendTextView, View.VISIBLE);
				}
			}.start();
			countDownLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(countDownLayout, View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void submitCode() {
		// Besides the session and account ids, the request carries the phone, the current code and
		// the device id as "uuid".
		HashMap<String, String> pramas = new HashMap<String, String>();
		pramas.put("sessionid", App.getAccount(context).getSessionid());
		pramas.put("uid", App.getAccount(context).getUid());
		pramas.put("mobile", phone);
		pramas.put("yzm", code);
		pramas.put("uuid", App.getDeviceId(this));
        showProgress(false);
		// A switch on a String throws NullPointerException for null, so callers must pass
		// actionType. "ACTIONID_CHECKSMS" maps to tag 6 and "ACTIONID_BINDPHONE" to tag 7, both on
		// the logoffChecksms URL. Anything else uses checksms without an explicit tag.
		switch (actionType) {
			case "ACTIONID_CHECKSMS":
				requestData(App.apiBaseUrl + "/setting/logoffChecksms", pramas, 6);
				break;
			case "ACTIONID_BINDPHONE":
				requestData(App.apiBaseUrl + "/setting/logoffChecksms", pramas, 7);
				break;
			default:
				requestData(App.apiBaseUrl + "/setting/checksms", pramas);
				break;
		}
	}
	
	private void sendSmsCode(){
        HashMap<String, String> pramas = new HashMap<String, String>();
        pramas.put("sessionid", App.getAccount(context).getSessionid());
        pramas.put("uid", App.getAccount(context).getUid());
        pramas.put("sendsms_token", sendSmsToken);
        pramas.put("mobile", phone);
        // "market" reports App.channel along with the token and phone.
        pramas.put("market", App.channel);
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/setting/sendsms", pramas, new Response.Listener() {
            @Override
            public void onResponse(Object resp) {
                String result = (String) resp;
                handleSendResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The send error path dismisses the progress, like handleSendResult.
                dismissProgress();
                showToast2(R.string.network_error);
            }
        });
	}
	
	protected void handleSendResult(String json){
        dismissProgress();
        try {
            JSONObject jb = new JSONObject(json);
            // Unlike optInt, getInt throws when errcode is missing or not numeric; that case is
            // only logged, so no toast appears.
            int error = jb.getInt("errcode");
            if (error == 0) {//发送成功
            	CustomToast toast = CustomToast.makeText(context,"验证码已发送，请注意查收",Toast.LENGTH_LONG);
            	toast.show();
            	VdsAgent.showToast(toast);
            }else {//发送失败
            	CustomToast toast = CustomToast.makeText(context,"发送失败，请稍候重试~",Toast.LENGTH_SHORT);
            	toast.show();
            	VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
	}

	@Override
	protected void handleJsonResponse(JSONObject json, int msgwhat) {
		// Tags 6 and 7 are the ones set in submitCode; any other tag lands in the default branch.
		// optInt treats a missing errcode as 0, which is a success.
		switch (msgwhat) {
		case 6:
			if (json.optInt("errcode") == 0) {
				CustomToast.makeText(context, "注销完成", Toast.LENGTH_LONG);
				// Opens the account-removal result screen, then onBackPressed leaves this one.
				Intent newIntent=new Intent(this,DestroyAccountSuccessActivity.class);
				startActivity(newIntent);
				this.onBackPressed();
			} else {
				CustomToast toast = CustomToast.makeText(context, "验证码有误，请重新输入", Toast.LENGTH_LONG);
				toast.show();
				VdsAgent.showToast(toast);
			}
			break;
		case 7:
			if (json.optInt("errcode") == 0) {
				CustomToast.makeText(context, "绑定完成", Toast.LENGTH_LONG);
				// After a successful bind, SetUpActivity is opened and this screen is left the
				// same way.
				Intent k=new Intent(this,SetUpActivity.class);
				startActivity(k);
				this.onBackPressed();
			} else {
				CustomToast toast = CustomToast.makeText(context, "验证码有误，请重新输入", Toast.LENGTH_LONG);
				toast.show();
				VdsAgent.showToast(toast);
			}
			break;
		default:
			if (json.optInt("errcode") == 0) {
				CustomToast toast = CustomToast.makeText(context, "手机号更改完成~", Toast.LENGTH_LONG);
				toast.show();
				VdsAgent.showToast(toast);
				// The verified phone becomes both the account's tel and its username before
				// App.finishAll runs.
				App.getAccount(context).setTel(phone);
				App.getAccount(context).setUsername(phone);
				App.finishAll();
			} else {
				CustomToast toast = CustomToast.makeText(context, "验证码有误，请重新输入", Toast.LENGTH_LONG);
				toast.show();
				VdsAgent.showToast(toast);
			}
			break;
		}
	}

	@Override
	protected void onRequestError(int msgwhat) {
		super.onRequestError(msgwhat);
	}

	@Override
	protected void onErrorCode(int msgwhat) {
		super.onErrorCode(msgwhat);
	}

	/**
	 * onTextChanged runs before afterTextChanged for the same edit, so lastText is set by the time
	 * it is read. A length of exactly 6 shows the confirm view; 5 or 7 characters show the plain
	 * finish view instead.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence lastText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			lastText = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (lastText.length() == 6) {
				finishTextView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishTextView, View.GONE);
				finishOkTextView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishOkTextView, View.VISIBLE);
			} else {
				finishTextView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishTextView, View.VISIBLE);
				finishOkTextView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishOkTextView, View.GONE);
			}
			// Refreshing code after every edit means confirm always sends what is currently typed.
			code=codeEditText.getText().toString();
		}
	};
	
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
