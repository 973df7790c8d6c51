/*
 * Shows one course product, chosen by the commodityId intent extra. initFields requests its detail
 * under code 101. handleResponse parses the reply into commodityData and, when errcode is 0 and
 * errmsg is "ok", bindCommodity fills the header views and setupFragments builds three tab
 * fragments. The three header rows recolor their indicators and call switchTab. Other buttons open
 * the order screen, resume playback, add or remove the course from the collection (requests 102
 * and 103), open a support chat, or share an image through the WeChat SDK. The buy, play and
 * collect actions do nothing useful until commodityData has loaded. A result of 40055 from the
 * order screen reloads the detail, which rebuilds the tabs.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import app.advert.CustomDialog;
import com.prisavan.bean.CommodityData;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.ImageUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CourseCatalogueActivity extends com.prisavan.activities.BaseActivity implements View.OnClickListener {
    private LinearLayout oneLayout;
    private TextView buyText,titleText,priceText,courseTitleText,originalPriceText,
            catalogText,handoutText,teacherText,buyerCountText,tipText,consultText,
            continueText,tryText;
    private android.view.View handoutView,catalogView,teacherView;
    private RelativeLayout purchasedLayout,handoutLayout,catalogLayout,teacherLayout;
    private NetworkImageView coverImage;
    private ImageView downImage,shareImage;
    private CheckBox collectCheckBox;
    /**
     * Read from the "commodityId" extra and sent as "id" in the detail request. It is null if the
     * extra is absent.
     */
    private String commodityId;
    /**
     * Null until the first detail reply parses. Each reload replaces it.
     */
    private CommodityData commodityData;
    private FragmentTransaction transaction;
    /**
     * Its order matches the switchTab indexes 0, 1 and 2, and the handout, catalog and teacher
     * header rows.
     */
    private Fragment[] tabFragments;
    /**
     * supportFragmentManager is set in onCreate and fragmentManager in setupFragments. Both come
     * from getSupportFragmentManager.
     */
    private FragmentManager fragmentManager,supportFragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        commodityId = getIntent().getStringExtra("commodityId");
        supportFragmentManager=getSupportFragmentManager();
        findViews();
        loadCommodity();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            // Falls back to a fixed status bar color when light-mode status bar text can't be set.
            ActivityUtils.setStatusBarColor(this, 1426063360);
        }
    }
    /**
     * Only delegates to initFields. onActivityResult calls initFields directly for reloads.
     */
    private void loadCommodity(){
        initFields();
    }

    private void findViews() {
        consultText = (TextView) findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);
        purchasedLayout = (RelativeLayout) findViewById(R.id.purchased_rl);
        oneLayout = (LinearLayout) this.findViewById(R.id.id_ll_one);
        shareImage = (ImageView) this.findViewById(R.id.id_share);
        shareImage.setOnClickListener(this);
        // sharing is only offered in certain app builds
        switch ("1189") {
            case "10":
            case "1183":
            case "1414":
            case "1218":
                break;
            default:
                shareImage.setVisibility(View.GONE);
                break;
        }
        buyText = (TextView)this.findViewById(R.id.id_to_buy);
        buyText.setOnClickListener(this);
        collectCheckBox= (CheckBox) this.findViewById(R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.id_title);
        downImage = (ImageView) findViewById(R.id.id_down);
        downImage.setOnClickListener(this);

        coverImage = (NetworkImageView) findViewById(R.id.id_tv);
        coverImage.setOnClickListener(this);
        priceText = (TextView) findViewById(R.id.id_tv_money);
        courseTitleText =(TextView) findViewById(R.id.coursetitle_tv);
        originalPriceText = (TextView) findViewById(R.id.id_original_price);
        // Draws the original price struck through, next to the current price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        handoutLayout= (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout= (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout= (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLayout.setOnClickListener(this);
        handoutText= (TextView) findViewById(R.id.handout_tv);
        catalogText= (TextView) findViewById(R.id.catalog_tv);
        teacherText= (TextView) findViewById(R.id.teacher_tv);
        handoutView = findViewById(R.id.handout_v);
        catalogView = findViewById(R.id.catalog_v);
        teacherView = findViewById(R.id.teacher_v);
        buyerCountText = (TextView) findViewById(R.id.id_tv_people);
        continueText= (TextView) findViewById(R.id.play_contiune_tv);
        continueText.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.id_tv_tip);

        tryText = (TextView) findViewById(R.id.try_tv);
    }
    /**
     * Reused by the play and buy branches of onClick for the screen they start.
     */
    private Intent intent;
    /**
     * Runs after each successful detail load and adds all three tabs to the same container,
     * showing the first. A second load (for example after returning from the order screen) removes
     * the earlier set before adding the new one.
     */
    private void setupFragments() {
        ClassScheduleCardFragment classScheduleCardFragment = new ClassScheduleCardFragment();
        CourseIntroductionFragment courseIntroductionFragment = new CourseIntroductionFragment();
        IntroductionTeachersFragment introductionTeachersFragment = new IntroductionTeachersFragment();
        Bundle bundle = new Bundle();
        // All three fragments read the same Bundle, which holds the current commodityData under
        // "commodityData".
        bundle.putSerializable("commodityData", commodityData);
        classScheduleCardFragment.setArguments(bundle);
        courseIntroductionFragment.setArguments(bundle);
        introductionTeachersFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (tabFragments != null) {
            for (Fragment old : tabFragments) {
                transaction.remove(old);
            }
        }
        tabFragments = new Fragment[]{classScheduleCardFragment, courseIntroductionFragment, introductionTeachersFragment};
        transaction.add(R.id.catalog_fl, classScheduleCardFragment);
        transaction.add(R.id.catalog_fl, courseIntroductionFragment);
        transaction.add(R.id.catalog_fl, introductionTeachersFragment);
        transaction.show(classScheduleCardFragment).hide(courseIntroductionFragment).hide(introductionTeachersFragment);
        // commitAllowingStateLoss lets the tabs be built even if the detail reply arrives after
        // the activity state was saved. This change is then not kept if that state is restored.
        transaction.commitAllowingStateLoss();
    }
    /**
     * The index must be 0, 1 or 2 to match the order in tabFragments. Before setupFragments has
     * run, fragmentManager and tabFragments are still null and nothing is switched.
     */
    private void switchTab(int idx) {
        if (tabFragments == null) {
            return;
        }
        transaction = fragmentManager.beginTransaction();
        // The fade applies to the show and hide operations committed below.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        for (int i = 0; i < tabFragments.length; i++) {
            if (idx == i) {
                transaction.show(tabFragments[idx]);
            } else {
                transaction.hide(tabFragments[i]);
            }
        }
        transaction.commit();
    }
    private void bindCommodity(CommodityData commodityData){
        // Shows the try label when any module has type "课程" while the study state is "0". The loop
        // stops at the first match.
        for (int i = 0; i < commodityData.getModuleList().size(); i++) {
            if (commodityData.getModuleList().get(i).getType().equals("课程") && "0".equals(commodityData.getStudyState())) {
                tryText.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Study state "0" shows the buy button. Any other value, including null, hides the buy,
        // collect and consult controls.
        if ("0".equals(commodityData.getStudyState())) {
            buyText.setVisibility(View.VISIBLE);
        } else {
            buyText.setVisibility(View.GONE);
            collectCheckBox.setVisibility(View.GONE);
            consultText.setVisibility(View.GONE);
        }

        // Requires the reply to contain a recent-study object. The continue row appears only when
        // that object carries a video id.
        if (commodityData.getRecentVodStudy().getVideoid() != null) {
            purchasedLayout.setVisibility(View.VISIBLE);
        } else {
            purchasedLayout.setVisibility(View.GONE);
        }
        // The saved collection state is copied to the checkbox only when App.loggedFlag is false.
        if (App.loggedFlag) {
        } else {
            if (commodityData.getIsCollect() == 0) {
                collectCheckBox.setChecked(false);
            } else {
                collectCheckBox.setChecked(true);
            }
        }
        // The course name and title are joined with nothing between them, both here and in the
        // course title below.
        titleText.setText(commodityData.getCoursename() + commodityData.getTitle());
        coverImage.setImageUrl(commodityData.getCover(), App.imageLoader);
        priceText.setText(commodityData.getPrice());
        courseTitleText.setText(commodityData.getCoursename() + commodityData.getTitle());
        originalPriceText.setText(commodityData.getCostprice());
        // A missing recent title hides the continue row, even when a video id made it visible
        // above.
        if (commodityData.getRecentVodStudy().getTitle() != null) {
            tipText.setText("上次学到“" + commodityData.getRecentVodStudy().getTitle() + "”");
        } else {
            purchasedLayout.setVisibility(View.GONE);
        }
        buyerCountText.setText(commodityData.getBuynumber());
    }
    /**
     * Overridden to show a two-button dialog with the given message instead of a progress
     * indicator. The cancel button dismisses it.
     */
    @Override
    public void showProgress(String message) {
        View dialogView = View.inflate(context, R.layout.dialog_need_buy, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.id_message);
        textView.setText(message);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
        dialog.show();
        dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.id_down:
                showProgress("该课程报名后才可下载~~");
                break;
            case R.id.id_share:
                // The share runs 100 ms later on the main thread. It saves a bundled image through
                // ImageUtils.saveBitmap and passes the returned path with an empty title and
                // description, so shareWebpage sends it as an image to a chat (scene 0).
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        Bitmap bitmapShare = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                        String srcPath = ImageUtils.saveBitmap(bitmapShare, "/SignShare.png");
                        shareWebpage(0, srcPath, "", "", 0);
                    }
                }, 100);
                break;
            case R.id.handout_rl:
                // Each header row highlights its own label and underline, resets the other two,
                // then shows the fragment at the matching index.
                handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutView.setVisibility(View.VISIBLE);
                catalogText.setTextColor(getResources().getColor(R.color.g333333));
                catalogView.setVisibility(View.GONE);
                teacherText.setTextColor(getResources().getColor(R.color.g333333));
                teacherView.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.catalog_rl:
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutView.setVisibility(View.GONE);
                catalogText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                catalogView.setVisibility(View.VISIBLE);
                teacherText.setTextColor(getResources().getColor(R.color.g333333));
                teacherView.setVisibility(View.GONE);
                switchTab(1);
                break;
            case R.id.teacher_rl:
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutView.setVisibility(View.GONE);
                catalogText.setTextColor(getResources().getColor(R.color.g333333));
                catalogView.setVisibility(View.GONE);
                teacherText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                teacherView.setVisibility(View.VISIBLE);
                switchTab(2);
                break;
            case R.id.collection_cb:
                // A CheckBox toggles itself before onClick runs, so isChecked here already holds
                // the state the user asked for.
                boolean isNetworkConnected = IpUtils.isNetworkAvailable(this);
                if (isNetworkConnected) {
                    if (App.loggedFlag) {
                        // The checkbox is unchecked and a login dialog is shown instead of sending
                        // a request.
                        collectCheckBox.setChecked(false);
                        TryLoginDialog.show(context);
                    } else {
                        //收藏or取消收藏
                        if (commodityData == null) {
                            // With no data loaded, the toggle is undone so the checkbox keeps its
                            // earlier state.
                            collectCheckBox.setChecked(!collectCheckBox.isChecked());
                        } else if (collectCheckBox.isChecked()) {
                            // Newly checked adds the course to the collection; newly unchecked
                            // removes it. Either reply only shows a toast, and the checkbox keeps
                            // the new state.
                            collect();
                        } else {
                            cancelCollect();
                        }
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.play_contiune_tv:
                if (commodityData == null) {
                    break;
                }
                boolean isNetworkConnected3 = IpUtils.isNetworkAvailable(this);
                if (isNetworkConnected3) {
                    // The player receives the last-studied module and video id as "model" and
                    // "kpid", together with the course id and the whole commodityData.
                    intent= PlayCourseScheduleActivityNew.createIntent(context);
                    intent.putExtra("model",commodityData.getRecentVodStudy().getModule());
                    intent.putExtra("courseid",commodityData.getCourseid());
                    intent.putExtra("isClass",1);
                    intent.putExtra("kpid",commodityData.getRecentVodStudy().getVideoid());
                    intent.putExtra("commodityData",commodityData);
                    startActivity(intent);
                }else{
                    showToast(R.string.network_error);
                }
                break;
            case R.id.id_to_buy:
                if (commodityData == null) {
                    break;
                }
                boolean isNetworkConnected2 = IpUtils.isNetworkAvailable(this);
                if (isNetworkConnected2) {
                        // Request code 0 and the result code 40055 together make onActivityResult
                        // reload the detail.
                        intent = new Intent(this, ConfirmationOrdersActivity.class);
                        intent.putExtra("commodityData", commodityData);
                        intent.putExtra("fromid", 6);
                        startActivityForResult(intent, 0);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.zixun_tv:
                boolean isNetworkConnected4 = IpUtils.isNetworkAvailable(this);
                if (isNetworkConnected4) {
                    // The account uid serves as the chat token. It is passed in the user info map
                    // and to entryChat.
                    String skdToken = App.getAccount(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", skdToken);
                    info.put("nick_name",App.getAccount(context).getNickname());
                    info.put("cellphone",App.getAccount(context).getUsername());
                    info.put("description","用户");
                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    UdeskConfig udeskConfig = builder.build();
                    UdeskSDKManager.getInstance().entryChat(getApplicationContext(), udeskConfig, skdToken);
                } else {
                    showToast(R.string.network_error);
                }
                break;
        }
        transaction.commit();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 40055 from request 0 reloads the detail. Every other result leaves the page
        // as it is.
        if (resultCode == 40055) {
            if (requestCode == 0) {
                initFields();
            }
        }
    }
    /**
     * Scene 0 sends to a chat session; any other value sends to the timeline. When both title and
     * description are empty, url is read as a local image file path. Otherwise it becomes a
     * webpage link with a thumbnail, taken from the thumb resource or from the app logo when thumb
     * is 0.
     */
    public void shareWebpage(int scene, String url, String title, String description, int thumb) {
        boolean BWeChat = isWeChatInstalled();
        if (!BWeChat) {
            CustomToast customToast = CustomToast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
            customToast.show();
            return;
        }
        WXMediaMessage msg;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            setShareImage(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (thumb == 0) {
                Bitmap bitmapThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(bitmapThumb);
                bitmapThumb.recycle();
            } else {
                Bitmap bitmapThumb = BitmapFactory.decodeResource(context.getResources(), thumb);
                msg.setThumbImage(bitmapThumb);
                bitmapThumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The send uses the inherited wxApi field, not the local instance that isWeChatInstalled
        // creates.
        wxApi.sendReq(req);
    }
    private void setShareImage(WXMediaMessage msg, String url) {
        // If the file can't be opened, the method returns and the message is left without any
        // media object.
        InputStream isBackground = null;
        try {
            isBackground = new FileInputStream(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(isBackground);
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;
        // The 150 by 150 thumbnail is a separately scaled bitmap, made before the full-size bitmap
        // is recycled.
        Bitmap mThumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(mThumbBitmap);
        bitmap.recycle();
    }
    private boolean isWeChatInstalled() {
        // A new API instance is created and registered with wxAppId on each check.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(wxAppId);
        return wxApi.isWXAppInstalled();
    }
    /**
     * collect and cancelCollect send the same parameters to different endpoints, under codes 102
     * and 103. Both need commodityData to be loaded.
     */
    private void collect() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("commodityid", commodityData.getId());
        // Reads the category id from the application's current course list and turns it into a
        // string.
        params.put("categoryId", "" + App.getInstance().courseList.getCategoryId());
        String url = App.apiBaseUrl + "/commodity/commodityCollect";
        requestData(url, params, 102);
    }
    private void cancelCollect() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("commodityid", commodityData.getId());
        params.put("categoryId", "" + App.getInstance().courseList.getCategoryId());
        String url = App.apiBaseUrl + "/commodity/deleteCommodityCollect";
        requestData(url, params, 103);
    }
    /**
     * 请求服务器加载初始化数据
     */
    public void initFields() {
        // Sent under code 101. A successful reply replaces commodityData and rebuilds the header
        // views and tabs.
        Map<String, String> params = new HashMap<>();
        params.put("id", commodityId);
        params.put("uid", App.getAccount(context).getUid());
        String url = App.apiBaseUrl + "/commodity/commoditydetail";
        requestData(url, params, 101);
    }
    @Override
    protected void onErrorCode(int errorCode) {
        // Any error code, whichever request it came from, shows this alert. Closing it dismisses
        // the dialog and finishes the activity.
        showAlert("该课程未有相关内容！", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int which, android.view.View currentview) {
                dismissProgress();
                finish();
            }
        });
    }
    @Override
    protected void handleResponse(String json, int requestCode) throws Exception {
        super.handleResponse(json, requestCode);
        switch (requestCode) {
            case 101:
                JSONObject object = new JSONObject(json);
                Gson gson = new Gson();
                // Gson maps the whole reply, including errcode and errmsg, onto CommodityData.
                commodityData = gson.fromJson(object.toString(), CommodityData.class);
                if (commodityData != null) {
                    // A non-numeric errcode makes parseInt throw out of this method. bindCommodity
                    // must run before setupFragments, which hands the same commodityData to the
                    // tabs.
                    if (Integer.parseInt(commodityData.getErrcode()) == 0 && commodityData.getErrmsg().equals("ok")) {
                        bindCommodity(commodityData);
                        setupFragments();
                    }
                }
                break;
            case 102:
                JSONObject jsonObject2 = new JSONObject(json);
                // getInt and getString throw JSONException when errcode or errmsg is missing. Only
                // errcode 0 with errmsg "ok" shows the success toast.
                if (null != jsonObject2 && jsonObject2.getInt("errcode") == 0 && jsonObject2.getString("errmsg").equals("ok")) {
                    CustomToast customToast = CustomToast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                    customToast.show();
                }
                break;
            case 103:
                JSONObject jsonObject3 = new JSONObject(json);
                if (null != jsonObject3 && jsonObject3.getInt("errcode") == 0 && jsonObject3.getString("errmsg").equals("ok")) {
                    CustomToast customToast = CustomToast.makeText(context, "取消成功", Toast.LENGTH_SHORT);
                    customToast.show();
                }
                break;
        }
    }
}
