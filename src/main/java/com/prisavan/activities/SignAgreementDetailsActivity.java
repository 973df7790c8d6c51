/*
 * Shows the HTML of one signed agreement. onCreate binds the WebView, reads the MyAgreement from
 * the "myAgreement" extra, and requests findSignedAgreement under request code 65541.
 * handleResponse stores the returned content and posts message 1, and the handler for that message
 * loads content into the WebView.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyAgreement;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class SignAgreementDetailsActivity extends BaseActivity {
    private WebView webView;
    private MyAgreement agreement;
    /**
     * Holds the agreement's HTML once a response with errcode 0 has been handled.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signed_agreement_details_activity);
        initFields();
        // The agreement is read after the views are bound. loadAgreement needs it to be non-null
        // for its id.
        agreement = (MyAgreement) getIntent().getSerializableExtra("myAgreement");
        loadAgreement();
    }

    private void initFields() {
        webView = findViewById(R.id.agreement_webview);
    }

    private void loadAgreement(){
        HashMap<String, String> params=new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("agreementid",agreement.getAgreementid());
        requestData(App.apiBaseUrl+"/setting/findSignedAgreement",params, 65541);
    }
    @Override
    protected void handleResponse(String responseStr, int requestCode) throws Exception {
        super.handleResponse(responseStr, requestCode);
        if(requestCode==65541){
            JSONObject joResult=new JSONObject(responseStr);
            if(joResult.optInt("errcode")==0){
                // Only an errcode of 0 reaches handleResponse (BaseActivity.ApiResponseListener).
                content=joResult.getString("content");
            }
            // Message 1 is posted after every response to this request code, whatever its errcode.
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what){
            case 1:
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // The MIME type carries the charset because loadData takes no separate encoding;
                // the default encoding above covers content without its own declaration.
                // Without base64 the data is read as a URL, so '%' and '#' are escaped.
                webView.loadData(content.replace("%", "%25").replace("#", "%23"),"text/html;charset=UTF-8",null);
                // This hands the unescaped content and the same MIME type to the analytics agent,
                // alongside the real load above.
                VdsAgent.loadData(webView, content, "text/html;charset=UTF-8", null);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
