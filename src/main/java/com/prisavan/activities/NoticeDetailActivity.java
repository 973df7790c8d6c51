/*
 * Shows one notice whose id arrives in the noticeId intent extra. loadDetail requests
 * /notice/getNoticeDetail with code 1539, using the user's uid and session. The reply's noticeInfo
 * fills the title and time views, and its body is shown as HTML in a WebView inside the scroll
 * view. A network error, an error code, or a reply without noticeInfo each call initFields, which
 * hides the content and shows the empty view.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.HtmlUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息通知详情
 */
public class NoticeDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView emptyView;
    private ScrollView scrollView;
    private WebView webView;
    private String noticeId;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_noticedetail);
        // toString turns the long id that NoticeActivity puts in the extra into its decimal text.
        noticeId = getIntent().getExtras().get("noticeId").toString();
        initViews();
        // Views are found before the request so that the reply handlers can use them.
        loadDetail();
    }


    private void initViews() {
        emptyView = (TextView) findViewById(R.id.no_content_tv);
        scrollView = (ScrollView) findViewById(R.id.notice_main_sv);
        webView = (WebView) findViewById(R.id.notice_body_wv);
        titleView = (TextView) findViewById(R.id.notice_title_tv);
        timeView = (TextView) findViewById(R.id.notice_time_tv);
    }

    /**
     * 消息详情
     */
    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("noticeId", noticeId);
        requestData(App.apiBaseUrl + "/notice/getNoticeDetail", params, 1539);
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int what) {
        super.handleJsonResponse(response, what);
        // Every response code lands here. A missing noticeInfo object gives null and shows the
        // empty view.
        JSONObject object = response.optJSONObject("noticeInfo");
        if (object == null) {
            initFields();
            return;
        }
        titleView.setText(object.optString("title"));
        timeView.setText(object.optString("addTime"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Network image loading stays on so that images in the body are shown.
        webSettings.setBlockNetworkImage(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The style rule scales images down to the WebView width and keeps their aspect ratio.
        String html = HtmlUtil.formatHtml("<style>img{max-width:100%;height:auto;}</style>" + object.optString("body"));
        // With a null base URL, relative paths in the body are not resolved against any server.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        showContent();
    }

    @Override
    protected void onRequestError(int what) {
        super.onRequestError(what);
        initFields();
    }

    @Override
    protected void onErrorCode(int error_code) {
        super.onErrorCode(error_code);
        initFields();
    }

    /**
     * Switches to the empty state; showContent is its reverse.
     */
    public void initFields() {
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    public void showContent() {
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
