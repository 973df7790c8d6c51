/*
 * Loads a learning report for one course and shows it as a pie chart, a predicted score and three
 * tabbed lists of knowledge points. onCreate reads the course id and title from the intent and
 * calls fetchReport, which posts session, user and course to the server. A response with errcode 0
 * is parsed by Gson into report and handed to showReport. showReport binds every view, sums the
 * point counts per category, puts the unmastered list into the frame and only then attaches the
 * click listeners, so onClick always finds report and fragmentManager set. The share path saves a
 * bundled image and sends it to WeChat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.DetailsReport;
import com.prisavan.fragments.DetailsOfTheReportFragment;
import com.prisavan.utils.ImageUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.prisavan.view.PieChart;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细报告界面
 */

public class DetailsOfTheReportActivity extends BaseActivity implements View.OnClickListener {
    //课程名称
    private TextView titleTv;
    //彩色饼状图
    private PieChart pieChart;
    //未掌握Tv
    private TextView notMasteredTv;
    //薄弱Tv
    private TextView weakTv;
    //已掌握Tv
    private TextView masteredTv;

    //分享
    private ImageView shareImage;
    //未掌握
    private LinearLayout notMasteredLayout;
    //预计得分
    private TextView estimatedScoreTv;
    /**
     * Shown in place of estimatedScoreTv when the report carries no positive predicted score.
     */
    private TextView estimatedDefaultScoreTv;
    //考点
    private TextView examinationPointsTv;
    //薄弱
    private LinearLayout weakLayout;
    //已掌握
    private LinearLayout masteredLayout;

    //占比
    private TextView unmasteredPercentTv;
    private TextView weakPercentTv;
    private TextView masteredPercentTv;
    //饼状图各部分的百分比
    private int[] percentages = {0, 0, 0};

    /**
     * courseId is sent with the report request; courseTitle only fills titleTv.
     */
    private String courseId;
    private String courseTitle;

    //fragment管理类
    private FragmentManager fragmentManager = null;

    /**
     * Parsed server response, assigned only when errcode is 0 and read by onClick to build each
     * tab's fragment.
     */
    private DetailsReport report;
    /**
     * Fragment for the chosen tab; a new one is built in showReport and on every tab click.
     */
    private DetailsOfTheReportFragment reportFragment;
    //未掌握
    private View reportLine1;
    //薄弱
    private View reportLine2;
    //已掌握
    private View reportLine3;
    /**
     * Per-category point totals, summed in showReport from the size of each group's point list;
     * they start at zero and are only added to, so they are right only while showReport runs once
     * per screen.
     */
    private int unMasteredCount;
    private int weakCount;
    private int masteredCount;
    private int knowPointTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_of_the_report_activity_layout);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseid");
        courseTitle = intent.getStringExtra("coursetitle");
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(courseTitle);
        // Only the title is set before the data arrives; every other view is bound in showReport
        // once the response is parsed.
        initFields();

    }


    private void initFields() {
        fetchReport();
    }


    private void showReport(DetailsReport detailsReport) {
        Log.d(className, "initView: DetailsReport=======" + detailsReport.toString());
        pieChart = (PieChart) findViewById(R.id.details_pc);
        // Each percent string is cut at its first %, so "35%" gives 35; the text before the sign
        // must be a whole number, or Integer.valueOf throws. Slots are unmastered, weak, mastered
        // in that order.
        percentages[0] = Integer.valueOf(detailsReport.getUnMasteredPercent().split("%")[0]);
        percentages[1] = Integer.valueOf(detailsReport.getWeakPecent().split("%")[0]);
        percentages[2] = Integer.valueOf(detailsReport.getMasteredPecent().split("%")[0]);
        pieChart.setData(percentages);
        //分享
        shareImage = (ImageView) findViewById(R.id.share_iv);
        shareImage.setVisibility(View.GONE);
        // The listener is attached even though the icon was just set to GONE.
        shareImage.setOnClickListener(this);
        //未掌握
        unmasteredPercentTv = (TextView) findViewById(R.id.unmaster_tv);
        unmasteredPercentTv.setText(detailsReport.getUnMasteredPercent());
        //薄弱
        weakPercentTv = (TextView) findViewById(R.id.weak_1_tv);
        weakPercentTv.setText(detailsReport.getWeakPecent());
        //已掌握
        masteredPercentTv = (TextView) findViewById(R.id.master_tv);
        masteredPercentTv.setText(detailsReport.getMasteredPecent());
        //未掌握
        notMasteredLayout = (LinearLayout) findViewById(R.id.not_mastered_ll);
        //预计得分
        estimatedScoreTv = (TextView) findViewById(R.id.estimated_score_tv);
        estimatedDefaultScoreTv = (TextView) findViewById(R.id.estimated_defaulscore_tv);
        // A predicted score of zero or less shows the default-score view instead of the number.
        if (detailsReport.getPreScore() > 0) {
            estimatedScoreTv.setText(String.valueOf(detailsReport.getPreScore()));
            estimatedScoreTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(estimatedScoreTv, View.VISIBLE);
            estimatedDefaultScoreTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(estimatedDefaultScoreTv, View.GONE);
        } else {
            estimatedScoreTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(estimatedScoreTv, View.GONE);
            estimatedDefaultScoreTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(estimatedDefaultScoreTv, View.VISIBLE);
        }


        //考点总数
        examinationPointsTv = (TextView) findViewById(R.id.examination_points_tv);
        // Prefixing "" turns the count into text; passing the int straight to setText would treat
        // it as a string resource id.
        examinationPointsTv.setText("" + detailsReport.getTotalKnowPointCount());
        knowPointTotal = detailsReport.getTotalKnowPointCount();
        //薄弱
        weakLayout = (LinearLayout) findViewById(R.id.weak_ll);
        //已掌握
        masteredLayout = (LinearLayout) findViewById(R.id.mastered_ll);
        //未掌握
        notMasteredTv = (TextView) findViewById(R.id.not_mastered_tv);
        //薄弱
        weakTv = (TextView) findViewById(R.id.weak_tv);
        //已掌握
        masteredTv = (TextView) findViewById(R.id.mastered_tv);
        //底下的线条
        reportLine1 = findViewById(R.id.report_line1);
        reportLine2 = findViewById(R.id.report_line2);
        reportLine3 = findViewById(R.id.report_line3);

        notMasteredLayout.setOnClickListener(this);
        weakLayout.setOnClickListener(this);
        masteredLayout.setOnClickListener(this);

        // Each category is a list of groups, and its count is the total of the groups' point
        // lists, so groups with 3 and 2 points give 5.
        for (DetailsReport.UnMasterListBean unMasterListBean : detailsReport.getUnMasterList()) {
            unMasteredCount += unMasterListBean.getKnowPointList().size();
        }

        for (DetailsReport.UnMasterListBean unMasterListBean : detailsReport.getWeakList()) {
            weakCount += unMasterListBean.getKnowPointList().size();
        }

        for (DetailsReport.UnMasterListBean unMasterListBean : detailsReport.getMasterList()) {
            masteredCount += unMasterListBean.getKnowPointList().size();
        }
        Log.d(className, "initView: =====未掌握=====" + unMasteredCount + "====薄弱====" + weakCount + "====已掌握=====" + masteredCount);

        // The tab labels carry the counts just summed, e.g. 未掌握(5).
        notMasteredTv.setText("未掌握(" + unMasteredCount + ")");
        weakTv.setText("薄弱(" + weakCount + ")");
        masteredTv.setText("已掌握(" + masteredCount + ")");

        //默认显示未掌握对应的列表
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The unmastered tab is the default selection; its fragment is built here but added only
        // when it has points.
        reportFragment = new DetailsOfTheReportFragment(detailsReport.getUnMasterList());
        // The counts are sums of list sizes and never negative, so this test holds only at zero:
        // then the empty-state view replaces the frame and nothing is committed.
        if (unMasteredCount >= 0 && unMasteredCount < 1) {
            View noContentView = findViewById(R.id.no_content_tv);
            noContentView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
            View reportFrame = findViewById(R.id.report_fl);
            reportFrame.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(reportFrame, View.GONE);
        } else {
            View noContentView = findViewById(R.id.no_content_tv);
            noContentView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noContentView, View.GONE);
            View reportFrame = findViewById(R.id.report_fl);
            reportFrame.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(reportFrame, View.VISIBLE);
            VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, reportFragment,
                    transaction.replace(R.id.report_fl, reportFragment));
            // The commit sits inside this branch, so the transaction begun above is committed only
            // when a fragment was put in.
            transaction.commit();
        }


    }

    private void fetchReport() {
        final HashMap<String, String> map = new HashMap<String, String>();
        // The session id and uid come from the stored account and, with courseId, form the form
        // body of the report request.
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("courseId", courseId);
        // Progress is dismissed in onResponse and in the error listener, which also shows a toast.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/myStudyCenter/findLearningReport", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optInt yields 0 when errcode is missing, so such a body also counts
                            // as success; any other code is dropped silently after the progress is
                            // dismissed.
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                //查询成功
                                Gson gson = new Gson();
                                // The whole JSON object is mapped onto DetailsReport, including
                                // the three category lists and the percent strings.
                                report = gson.fromJson(jsonObject.toString(), DetailsReport.class);
                                showReport(report);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, and the screen keeps just
                            // its title.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        dismissProgress();
                        CustomToast customToast = CustomToast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG);
                        customToast.show();
                        VdsAgent.showToast(customToast);
                    }
                });
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // One transaction is begun for every click and committed at the end of the method, even
        // when the chosen branch makes no replacement.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.share_iv:
                // The share work runs 100 ms later through a Handler on this thread's looper. The
                // bundled image is decoded and saved through ImageUtils.saveBitmap, and the
                // returned path is shared with flag 1 and empty title and text, which selects the
                // timeline scene and the image-message path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                        shareToWeChat(1, ImageUtils.saveBitmap(bmp, "/SignShare.png"), "", "", 0);
                    }
                }, 100);
                break;

            case R.id.not_mastered_ll:
                // Each tab rebuilds its fragment from report and repeats the zero test against its
                // own counter; at zero the frame is hidden and whatever fragment it held stays in
                // it unseen.
                reportFragment = new DetailsOfTheReportFragment(report.getUnMasterList());
                if (unMasteredCount >= 0 && unMasteredCount < 1) {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.GONE);
                } else {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentView, View.GONE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, reportFragment,
                            transaction.replace(R.id.report_fl, reportFragment));
                }
                //下面的条
                reportLine1.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.VISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.INVISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.INVISIBLE);

                // The chosen tab's label takes the theme colour and the other two go back to
                // R.color.g333333.
                notMasteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));


                break;
            // Same steps as the unmastered tab, driven by weakCount and the weak list.
            case R.id.weak_ll:
                reportFragment = new DetailsOfTheReportFragment(report.getWeakList());
                if (weakCount >= 0 && weakCount < 1) {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.GONE);
                } else {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentView, View.GONE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, reportFragment,
                            transaction.replace(R.id.report_fl, reportFragment));
                }
                //下面的条
                reportLine1.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.INVISIBLE);
                reportLine2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.VISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.INVISIBLE);

                weakTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                break;
            // Same steps again, driven by masteredCount and the mastered list.
            case R.id.mastered_ll:
                reportFragment = new DetailsOfTheReportFragment(report.getMasterList());
                if (masteredCount >= 0 && masteredCount < 1) {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.GONE);
                } else {
                    View noContentView = findViewById(R.id.no_content_tv);
                    noContentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentView, View.GONE);
                    View reportFrame = findViewById(R.id.report_fl);
                    reportFrame.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFrame, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, reportFragment,
                            transaction.replace(R.id.report_fl, reportFragment));
                }
                //下面的条
                reportLine1.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.INVISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.INVISIBLE);
                reportLine3.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.VISIBLE);

                masteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));
                break;

        }
        // Commits whatever replace the branch added; with an empty branch the commit has nothing
        // to apply.
        transaction.commit();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    /**
     * 分享到微信
     *
     * @param flag      0：分享到微信好友；其他：分享到朋友圈
     * @param url       分享URL，标题和描述都为空时为图片路径
     * @param title     分享的标题
     * @param text      分享的描述
     * @param resources 分享的图片资源ID，传0代表使用应用自身的图标
     */
    public void shareToWeChat(int flag, String url, String title, String text, int resources) {
        // Without WeChat installed, a toast is shown and nothing is built or sent.
        if (!isWeChatInstalled()) {
            CustomToast customToast = CustomToast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
            customToast.show();
            VdsAgent.showToast(customToast);
            return;
        }
        WXMediaMessage msg = null;
        // Empty title and text mean url is a local image file path; otherwise url is a web link
        // that gets a thumbnail.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            msg = new WXMediaMessage();
            setImageMessage(msg, url);
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            msg = new WXMediaMessage(webpageObject);
            // resources 0 picks the app icon as thumbnail; any other value is decoded as a
            // drawable id. Either bitmap is recycled right after setThumbImage.
            if (resources == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
                thumb = null;
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resources);
                msg.setThumbImage(thumb);
                thumb.recycle();
                thumb = null;
            }
        }

        // Title and description are set on both kinds of message; on the image path they are the
        // empty strings passed in.
        msg.title = title;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a chat session; any other value, such as the 1 used by the share button,
        // posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The request goes through the wxApi field, not through the local instance built in
        // isWeChatInstalled.
        wxApi.sendReq(req);
    }

    private void setImageMessage(WXMediaMessage msg, String url) {
        FileInputStream fis = null;
        try {
            // url is opened here as a file path, such as the one returned by
            // ImageUtils.saveBitmap.
            fis = new FileInputStream(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(fis);
        // The full-size bitmap becomes the message's media object.
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // The 150 by 150 thumbnail is scaled from bmp before bmp is recycled; the scaling needs
        // bmp still live, so these two steps must keep this order.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    private boolean isWeChatInstalled() {
        // A fresh API object is created and registered with wxAppId on every check, separate from
        // the wxApi field used to send.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(wxAppId);
        if (!wxApi.isWXAppInstalled()) {
            return false;
        }
        return true;
    }
}
