/*
 * Displays either the user registration agreement or the privacy policy as HTML in a WebView. The
 * "isUserRpt" intent extra decides in loadAgreement which endpoint path and title are used.
 * requestAgreement posts an empty parameter map, and handleJsonResponse loads the reply's
 * "content" string into the WebView. initFields must run before loadAgreement, because
 * loadAgreement writes to titleTv.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注册协议/隐私政策页面
 */

public class RegistrationAgreementActivity extends BaseActivity {

    private WebView webView;
    private TextView titleTv;
    private ImageView backIv;
    /**
     * True selects the registration agreement, false selects the privacy policy.
     */
    private boolean isUserReport;
    private String title;
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_register__agreement_layout);
        // A missing extra defaults to true, so callers must pass false explicitly to get the
        // privacy policy.
        isUserReport = getIntent().getBooleanExtra("isUserRpt", true);
        initFields();
        loadAgreement();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initFields() {
        backIv = (ImageView) findViewById(R.id.gobcak_iv);//返回按钮
        // The back icon just finishes this screen.
        backIv.setOnClickListener(view -> onBackClick(view));
        titleTv = (TextView) findViewById(R.id.tetle_tv);//标题
        webView = (WebView) findViewById(R.id.register_agreement_wv);//显示内容webview
        // Matches the UTF-8 encoding passed when the HTML is loaded.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码
    }
    final void onBackClick(View view) {
        finish();
    }
    /**
     * 加载注册页面中的内容
     */
    private void loadAgreement() {
        String methodName;
        if (isUserReport) {
            methodName = "/userInfo/getYTKRegistrationAgreement";
            title = "用户注册协议";
        } else {
            methodName = "/userInfo/getYTKPrivacyAgreement";
            title = "隐私政策";
        }
        if ("1414".equals("1189"))
            if (isUserReport) {
                methodName = "/pc/userInfo/GetGVRP";
            } else {
                methodName = "/pc/userInfo/GetPrivacyPolicy";
            }
        titleTv.setText(title);
        requestAgreement(methodName);
    }

    private void requestAgreement(String service) {
        // The request carries no parameters and no request code, and handleJsonResponse ignores
        // the code it receives.
        HashMap<String, String> pairs = new HashMap<>(6);
        requestData(App.apiBaseUrl + service, pairs);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        // optString yields an empty string when "content" is absent, so the WebView then shows a
        // blank page.
        content = jsonObject.optString("content");
        // With a null base URL the page loads with a blank origin, so relative links inside the
        // content have no server to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
