/*
 * Shows a course description in a WebView. onCreateView reads a serialized commodity and a details
 * string from the arguments, then calls loadContent. loadContent prefers the commodity's course
 * detail text and falls back to the details string. The chosen HTML is formatted by HtmlUtil,
 * wrapped in a page that stretches images to full width, and loaded as UTF-8.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.utils.HtmlUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 课程介绍fragment
 */
public class CourseIntroductionFragment extends BaseFragmentNew {

    private View rootView;
    private WebView webView;
    /**
     * Both come from the arguments. The commodity wins when present, and if neither is set the
     * page body is empty.
     */
    private CommodityData commodity;
    private String commodityDetails;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取布局视图
        rootView = inflater.inflate(R.layout.fragment_course_introduction, null, false);
        //获取传入的商品信息
        commodity = (CommodityData) getArguments().getSerializable("commodityData");
        commodityDetails = getArguments().getString("commodityDetails");
        loadContent();
        return rootView;
    }

    /**
     * 加载内容
     */
    private void loadContent() {
        String str = "";
        webView = (WebView) rootView.findViewById(R.id.course_introduction);
        // Only the commodity branch adds a top margin to the WebView. The details-string branch
        // keeps the layout as inflated.
        if (commodity != null) {
            str = HtmlUtil.formatHtml(commodity.getWap_coursedetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
        }
        else if (!TextUtils.isEmpty(commodityDetails)) {
            str = HtmlUtil.formatHtml(commodityDetails);
        }
        // The style forces every img to the page width. The large font pairs with the
        // wide-viewport and overview settings below, which lay the page out wide and then zoom out
        // to fit the screen.
        String webDataStr = "<html><head><style>img{width:100% !important;}</style></head><" +
                "body style='margin:0;" +
                "padding:0;" +
                "font-size:40px'>" + str + "</body></html>";
        /*WebSettings设置*/
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置默认编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        /*开始加载内容*/
        webView.loadDataWithBaseURL(null, webDataStr, "text/html", "UTF-8", null);
        // Passes the same arguments to the VdsAgent hook after the WebView load itself.
        VdsAgent.loadDataWithBaseURL(webView, null, webDataStr, "text/html", "UTF-8", null);
    }
}
