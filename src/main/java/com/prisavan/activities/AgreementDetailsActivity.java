/*
 * Fetches an agreement's HTML from the server and shows it in a WebView, enabling signing only
 * after a ten-second countdown. onCreate sets up the views and starts the countdown, reads the
 * agreement, course id and source flag from the intent, then requests the text. The reply is
 * stored in content, and a message to the handler makes onMessageReceived load it. Signing opens
 * SignAnAgreementActivity with the same three extras.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyAgreement;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

public class AgreementDetailsActivity extends BaseActivity implements OnClickListener {
    private TextView signTextView, enableSignTextView;
    private WebView webView;
    private MyAgreement agreement;
    private String courseId, content;
    private boolean fromList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_details_activity);
        initFields();
        agreement = (MyAgreement) getIntent().getSerializableExtra("myAgreement");
        courseId = getIntent().getStringExtra("courseid");
        // Defaults to true when the extra is absent, which sends from=list.
        fromList = getIntent().getBooleanExtra("from", true);
        requestAgreement();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initFields() {
        signTextView = (TextView) findViewById(R.id.sign_agreement_tv);
        enableSignTextView = (TextView) findViewById(R.id.enable_sign_agreement_tv);
        signTextView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.agreement_webview);

        // Counts down 10 s in 1 s ticks, and the label shows whole seconds left, e.g. 7400 ms left
        // shows 7S. When the countdown ends, the disabled label is swapped for the clickable sign
        // view.
        CountDownTimer timer = new CountDownTimer(10000, 1000) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                enableSignTextView.setText("签署此协议(" + millisUntilFinished / 1000 + "S)");
            }

            @Override
            public void onFinish() {
                signTextView.setVisibility(View.VISIBLE);
                enableSignTextView.setVisibility(View.GONE);
            }
        };
        timer.start();
    }

    private void requestAgreement() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("from", fromList ? "list" : "");
        // The agreement's supplement id is preferred; without an agreement, the course id is sent
        // instead.
        params.put("supplementid", agreement != null ? agreement.getSuplementid() : courseId);
        // Request code 0X010004 routes the reply back to handleResponse.
        requestData(App.apiBaseUrl + "/setting/findAgreement", params, 0X010004);
    }

    @Override
    protected void handleResponse(String jsonStr, int requestCode) throws Exception {
        if (requestCode == 0X010004) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.optInt("errcode") == 0) {
                content = jsonObject.getString("content");
            }
            // Only an errcode of 0 reaches handleResponse (BaseActivity.ApiResponseListener), so
            // content is set before the load message is posted.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Message 1 carries no data; the HTML comes from the content field set in handleResponse.
        if (msg.what == 1) {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // loadData without base64 reads the text as a URL, so '%' and '#' are escaped.
            webView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html;charset=UTF-8", null);
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_agreement_tv://签署
                // The activity is handed to App.addActivity before the signing screen starts. The
                // agreement, course id and source flag are forwarded unchanged.
                App.addActivity(this);
                Intent intent = new Intent(context, SignAnAgreementActivity.class);
                intent.putExtra("myAgreement", agreement).putExtra("courseid", courseId)
                        .putExtra("from", fromList);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

}
