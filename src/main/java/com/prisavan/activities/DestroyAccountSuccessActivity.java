/*
 * Shows the screen that follows a destroyed account and sends the user either to the login-mode
 * chooser or to a phone call. onCreate wires three click targets. The tel and know handlers first
 * clear the stored login data through initFields. Then they either open the call dialog or start
 * ChooseLoginModeActivity and leave this screen. The call dialog dials the number shown in telTv
 * and falls back to the dialer when placing the call throws a SecurityException.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DestroyAccountSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView telTv, knowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account_success);
        telTv = (TextView) findViewById(R.id.tv_tel);
        knowButton = (TextView) findViewById(R.id.know);
        telTv.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        // The go-back view may be absent from the layout, hence the null check; unlike the know
        // button, this path leaves the stored login data in place.
        View mGoLogin = findViewById(R.id.gobcakhome);
        if (mGoLogin != null) {
            mGoLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(DestroyAccountSuccessActivity.this, ChooseLoginModeActivity.class);
                    startActivity(intent);
                    // onBackPressed runs only after startActivity, so this screen is left once the
                    // chooser has been started.
                    onBackPressed();
                }
            });
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Both handled ids clear the saved login first, so the data is gone whether the user calls
        // or moves on; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_tel:
                initFields();
                showCallDialog();
                break;
            case R.id.know:
                initFields();
                startActivity(new Intent(this, ChooseLoginModeActivity.class));
                onBackPressed();
                break;
        }
    }

    private void showCallDialog() {
        final Dialog dialog = new Dialog(context);
        // Neither a touch outside nor the back key closes the dialog, so only the call and cancel
        // buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        // window设置
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to run before setContentView, which is why the dialog content
        // is set only at the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Width and height come from the default display, so the transparent window covers the
        // whole screen and the inflated layout sits at its bottom.
        params.height = d.getHeight(); // 高度设置为屏幕高度
        params.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(params);
        // 拨打电话
        View call = dialogLayout.findViewById(R.id.dial_phone_tv);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // The number is read from telTv at click time and trimmed, so text " 123 " gives
                // the URI tel:123.
                intent.setData(Uri.parse("tel:" + telTv.getText().toString().trim()));
                try {
                    startActivity(intent);
                } catch (SecurityException ex) {
                    // Without the call permission, open the dialer with the number instead.
                    intent.setAction(Intent.ACTION_DIAL);
                    startActivity(intent);
                }
                // Once the call or dialer has been started, the screen is left and the dialog is
                // dismissed.
                onBackPressed();
                dialog.dismiss();
            }
        });
        // 取消拨打
        dialogLayout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogLayout);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    //清除登录信息
    public void initFields() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString("autologin", "0");
        e.putBoolean("login_state", false);
        // Putting a null string into an editor removes that key, so these three entries are
        // deleted rather than set to empty text.
        e.putString("account_user", null);
        e.putString("account_pwd", null);
        e.putString("sessionid", null);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a screen started right after already reads the cleared values.
        e.apply();
    }
}
