/*
 * Shows a promotional web page, passed in the "link" intent extra, inside a WebView and lets the
 * user share that page to WeChat. onCreate appends an isType=1 query parameter to the link, then
 * initFields sets up the WebView and loads it. The same link field is read again later by the
 * share popup. Tapping the share button opens SharePopupWindow, whose two share options call
 * shareToWeChat. That method checks through isWeChatInstalled that WeChat is present, then builds
 * a SendMessageToWX request and sends it through the wxApi field.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.CustomToast;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView shareButton;
    /**
     * Target page URL from the intent extra, with isType=1 appended in onCreate; it is also the
     * webpage URL that gets shared.
     */
    private String link;
    private LinearLayout containerLayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.advertisement_act_layout);
        // The extra must be present, since link is dereferenced right below. The parameter is
        // joined with '&' when the URL already has a query string and with '?' otherwise, e.g.
        // "a.html" becomes "a.html?isType=1" and "a.html?x=2" becomes "a.html?x=2&isType=1".
        link = getIntent().getStringExtra("link");
        if (!App.isCustomChannel){
            if (link.contains("?")) {
                link = link+"&isType=1";
            }else {
                link = link+"?isType=1";
            }
        }else {
            if (link.contains("?")) {
                link = link+"&isType=1";
            }else {
                link = link+"?isType=1";
            }
        }
        initFields();
    }
    private void initFields(){
        shareButton = (ImageView) findViewById(R.id.id_share);
        // A non-empty "state" extra hides the share button; without it, visibility is decided by
        // the switch below.
        if (getIntent().getStringExtra("state")!=null&&!getIntent().getStringExtra("state").isEmpty()){
            shareButton.setVisibility(View.GONE);
        }else {
            // 仅部分编号显示分享按钮
            switch ("1189"){
                case "10":
                case "1183":
                case "1218":
                case "1414":
                    break;
                default:
                    shareButton.setVisibility(View.GONE); 
                    break;
            }
        }
        shareButton.setOnClickListener(this);
        containerLayout = (LinearLayout) findViewById(R.id.my_ll);
        webView = (WebView) findViewById(R.id.guanggao_web);
        WebSettings wbset = webView.getSettings();
        webView.getSettings().setSupportZoom(true);
        wbset.setBuiltInZoomControls(true);//设置显示缩放按钮
        
        // A wide viewport plus overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        wbset.setUseWideViewPort(true);
        wbset.setLoadWithOverviewMode(true);
        wbset.setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);//缓存
        // JavaScript and DOM storage are enabled so the page's scripts and web storage work;
        // scripts may also open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);//js启用
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Focus lets the page take key input, e.g. in its text fields.
        webView.requestFocus();
        // 显示网页:
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, so the WebView handles that navigation itself.
                if (url == null)
                {return false;}
                // Web URLs stay inside this WebView.
                if(url.startsWith("http:") || url.startsWith("https:"))
                {   //如果链接是https或者http的 则加载
                    view.loadUrl(url);
                    return false;
                }
                else
                {    // 其他协议的链接交给系统处理
                    // Any other scheme is offered to installed apps as a browsable VIEW intent;
                    // clearing component and selector keeps the URI from naming a specific target.
                    // Failures such as no matching app are ignored, and true is returned either
                    // way so the WebView never tries to load the scheme itself.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(link);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.id_share:
			// A new popup is built on each tap and shown below containerLayout.
			SharePopupWindow sharepop = new SharePopupWindow(context);
			sharepop.showAsDropDown(containerLayout);
			break;

		default:
			break;
		}
    }
    /**
     * 分享popupwindow
     *
     */
    private class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        /**
         * 构造
         * @param context
         */
        public SharePopupWindow(Context context) {
            // The popup fills the screen and is focusable and outside-touchable. The album option
            // is hidden, which leaves the two WeChat targets and cancel.
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.pop_layout_tuiguang, null);
            View vitamio_share_wx = view.findViewById(R.id.vitamio_media_controller_share_wx);            //微信好友
            View vitamio_share_wxfriend_circle = view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle);        //朋友圈
            View xiangce_ll = view.findViewById(R.id.xiangce_ll);            //从相册选择
            View diss_btn = view.findViewById(R.id.diss_tv);            //取消
            vitamio_share_wx.setOnClickListener(this);
            vitamio_share_wxfriend_circle.setOnClickListener(this);
            xiangce_ll.setOnClickListener(this);
            xiangce_ll.setVisibility(View.GONE);
            diss_btn.setOnClickListener(this);
            super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            super.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            super.setOutsideTouchable(true);
            super.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            super.setFocusable(true);
            // Colour 0 is fully transparent, so only the inflated layout is visible.
            ColorDrawable dw = new ColorDrawable(0);
            super.setBackgroundDrawable(dw);            //点击外面的控件也可以使得PopUpWindow dismiss
            // 点击空白区域关闭
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The content view covers the whole screen, so a tap on its root that no child
                    // consumed is a tap on empty space.
                    dismiss();
                }
            });
            super.setContentView(view);

        }

        @Override
        public void onClick(View v) {
            // Share options pass scene 0 (chat) or 1 (Moments) with the page link, a fixed title
            // and description, and thumb_res 0 so the app icon becomes the thumbnail. An exception
            // while building or sending the share shows a failure alert instead of crashing.
            try {
                long time = System.currentTimeMillis();
                String timestamp = String.valueOf(time);
                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_wx://微信好友
                        shareToWeChat(0,link,"学习宝新手大礼包限时领取，任意模块尽享1折！","每天10分钟，轻松过职称",0);
                        dismiss();
                        break;

                    case R.id.vitamio_media_controller_share_wxfriend_circle://朋友圈
                        shareToWeChat(1,link,"学习宝新手大礼包限时领取，任意模块尽享1折！","每天10分钟，轻松过职称",0);
                        dismiss();
                        break;
                    case R.id.diss_tv:  //取消popwindow
                        dismiss();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                showAlert("分享失败");
                e.printStackTrace();
            }
        }
    }
    /** 分享
     * @param weChatWay 分享方式
     * @param imageUrl 网页地址，标题和描述都为空时为图片路径
     * @param title 标题
     * @param description 描述
     * @param thumb_res 小图标资源id，为0时使用应用图标
     */
    public void shareToWeChat(int weChatWay, String imageUrl,String title, String description, int thumb_res) {
        // Without WeChat installed, a toast is shown and nothing is sent.
        if(!isWeChatInstalled()){
            CustomToast mCustomToast = CustomToast.makeText(context,"安装微信可分享",Toast.LENGTH_LONG);
            mCustomToast.show();
            return;
        }
        WXMediaMessage msg=null;
        // When both title and description are empty, imageUrl is read as a local image file path
        // and an image message is sent. Otherwise imageUrl is a web address and a webpage card
        // with a resource thumbnail is sent.
        if (TextUtils.isEmpty(title)&&TextUtils.isEmpty(description)){
            msg = new WXMediaMessage();
            attachThumbnail(msg,imageUrl);
        }else {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = imageUrl;
           msg = new WXMediaMessage(webPage);
            // thumb_res 0 selects the app icon R.mipmap.applog; any other value is decoded as a
            // drawable resource id. The bitmap is recycled once setThumbImage has taken it.
            if (thumb_res==0){
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),thumb_res);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // weChatWay 0 targets a chat session; every other value, e.g. 1, targets the Moments
        // timeline.
        req.scene = weChatWay==0?SendMessageToWX.Req.WXSceneSession:
                SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Reads the image file and attaches it as the message's image object, then sets a 150x150
     * scaled copy as the thumbnail. The full bitmap is recycled only after both have been made
     * from it.
     */
    private void attachThumbnail(WXMediaMessage msg, String shareImagePath) {
        Bitmap bmp=null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(shareImagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        Bitmap thump = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thump);
        bmp.recycle();
    }
    /**
     * 判断是否安装了微信客户端
     * @return
     */
    private boolean isWeChatInstalled() {
        // A fresh IWXAPI is created and registered with wxAppId only to ask whether WeChat is
        // installed; sending goes through the separate wxApi field.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxAppId);
        return api.isWXAppInstalled();
    }
}
