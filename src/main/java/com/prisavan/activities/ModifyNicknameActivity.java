/*
 * Edits the account nickname, prefilling the field with at most 12 characters of the current one.
 * A text watcher keeps the clear button and the confirm button in step with the field, and confirm
 * posts the new name under key 1792. On errcode 0 the reply handler stores pendingNickname in the
 * App account and calls App.finishSameClass on this activity. Every reply toasts the server's
 * errmsg.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyNicknameActivity extends BaseActivity {
	private TextView confirmView;

	private EditText nicknameEdit;
	private ImageView clearView;

	/**
	 * Holds the name sent in the latest request, applied only after the server answers errcode 0.
	 */
	private String pendingNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_modify_nickname_layout);
		initFields();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initFields() {
		confirmView = (TextView) findViewById(R.id.confirm_tv);
		nicknameEdit = (EditText) findViewById(R.id.enternickname_et);
		if(!EmptyUtils.isEmpty2(App.getAccount(context).getNickname())){
			// Caps the prefill at 12 characters: a 15-character nickname shows its first 12, a
			// 5-character one shows all 5.
			int countIntNum =App.getAccount(context).getNickname().length()<=12?App.getAccount(context).getNickname().length():12;
			String editNickName=App.getAccount(context).getNickname().substring(0,countIntNum);
			nicknameEdit.setText(editNickName);
			//光标移至文本末尾
			nicknameEdit.setSelection(nicknameEdit.getText().length());
		}
		clearView = (ImageView) findViewById(R.id.clearnickname_iv);

		// Added after the prefill, so that setText does not trigger it; confirm gets no listener
		// until the user edits.
		nicknameEdit.addTextChangedListener(nicknameWatcher);
		clearView.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Clearing the text also fires the watcher, which greys out confirm and removes
				// its listener.
				nicknameEdit.setText("");
				clearView.setVisibility(View.GONE);
			}
		});

		if (!"".equals(nicknameEdit.getText().toString().trim())) {
			clearView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param nickname
	 *            --------要修改的新昵称
	 */
	private void updateNickname(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			LogUtil.error(className, "数据错误：text为空---------");
			showAlert("昵称为空，该怎么称呼您呢？");
			return;
		}

		pendingNickname = nickname;

		/* 向服务器发送修改昵称的请求 */
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",App.getAccount(context).getSessionid());
		params.put("uid",  App.getAccount(context).getUid());
		params.put("nickName", nickname);
		// The progress indicator is shown before the request, and the base class handles the rest.
		showProgress(false);
		requestData(App.apiBaseUrl + "/userInfo/updateNickName", params,
				1792);
	}

	@Override
	protected void handleJsonResponse(JSONObject jsonObject, int handlerKey) {
		switch (handlerKey) {
		case 1792:
			String toastMsg = jsonObject.optString("errmsg");
			if (jsonObject.optInt("errcode") == 0) {
				// Updates the shared App account, which ModifyMyDataActivity reads again in
				// onResume.
				App.getAccount(context).setNickname(pendingNickname);
				App.finishSameClass(ModifyNicknameActivity.this);
			}
			CustomToast mToast = CustomToast.makeText(context, toastMsg, Toast.LENGTH_LONG);
			mToast.show();
			VdsAgent.showToast(mToast);
			break;

		default:
			super.handleJsonResponse(jsonObject, handlerKey);
			break;
		}
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
	}

	TextWatcher nicknameWatcher = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stores the latest text for afterTextChanged.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button shows for any non-empty text, but confirm needs non-blank text: "
			// " shows the clear button, while confirm stays grey with no listener.
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			if ("".equals(nicknameEdit.getText().toString().trim())) {
				confirmView.setOnClickListener(null);
				confirmView.setTextColor(getResources().getColor(
						R.color.gcccccc));
			} else {
				confirmView.setTextColor(getResources().getColor(
						R.color.theme_bar_other_title_text));
				// A new listener is set on every non-blank change; it sends the text untrimmed.
				confirmView.setOnClickListener(new OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						updateNickname(nicknameEdit.getText().toString());
					}
				});
			}
		}
	};
}
