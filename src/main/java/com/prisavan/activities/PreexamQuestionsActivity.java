/*
 * Shows the paper units of one course and module type as a list with an ad banner, and steers taps
 * either into a paper or toward buying. onCreate reads the intent, then fires a module-status
 * request (id 2056) and a unit-list request (id 21). Both answers come back through
 * handleJsonResponse, keyed by request id. The status answer sets canStart and EndTimeId, which
 * later decide what row taps, the buy buttons and the reminder request do. The unit-list answer
 * fills contentList together with a parallel list of per-row tap handlers, and fills bannerList,
 * which onMessageReceived draws when it gets message 32.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.PapersAdapter;
import app.advert.CustomDialog;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PreexamQuestionsListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.ViewPagerIndicator;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考前押题
 */
@SuppressWarnings("ALL")
public class PreexamQuestionsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Lodidng
     */
    private LinearLayout noLoadingLayout;
    /**
     * 标题
     */
    private String courseName = "";
    /**
     * Taken from the "courseId" extra; when that is missing, it falls back to the globally
     * selected course's id, or to "" when no course is selected.
     */
    private String courseId;

    /**
     * Holds whichever of the two popup dialogs was shown last; each show method dismisses the
     * previous one before replacing it.
     */
    private CustomDialog dialog;

    /**
     * Module type from the "type" extra, default 6; 6 and 293 are the only values that let a
     * purchased row open its paper.
     */
    private int type;

    private ListView questionListView;

    private TextView buyText;
    private TextView timeText;
    private TextView tipText;  //温馨提示

    private TextView popwButton;  //底部按钮
    private TextView tipTextTop;  //未购，顶部提示

    private PreexamQuestionsListContentData questionsListContentData;
    private PapersAdapter adapter;
    private PaperLoader unitHelper;

    /**
     * 轮播
     */
    private ViewPagerBanner viewPagerBanner;
    private ViewPager vpBanner;
    private ViewPagerIndicator vpBannerIndicator;
    private FrameLayout flBanner;
    /**
     * Banner列表
     */
    private ArrayList<ViewPagerBanner> bannerList = new ArrayList<>();
    /**
     * Stays 0 until the banner indicator is first bound to the pager, so bind runs only once even
     * though message 32 can arrive many times.
     */
    private int bannerInitCount = 0;
    /**
     * Row data for the adapter; addUnitItem only appends, so onRestart clears it before the list
     * is requested again.
     */
    private List<PreexamQuestionsListContentData> contentList = new ArrayList<>();
    /**
     * Parallel to contentList: entry i handles taps on row i, so both lists must be appended and
     * cleared together.
     */
    private List<AdapterView.OnItemClickListener> rowClickListeners = new ArrayList<>();

    /**
     * 是否能开始答题
     */
    private boolean canStart = false;
    /**
     * Set from the status response and sent back unchanged with the reminder request; null until
     * that response arrives.
     */
    private String EndTimeId;

    /**
     * Message 32 is posted after bannerList has been filled, either from the unit-list response or
     * from loadAdList.
     */
    @Override
    protected void onMessageReceived(Message msg) {

        switch (msg.what) {
            case 32:
                // An empty list leaves the frame as it was, so earlier visibility (for example
                // GONE after a network error) is kept.
                if (bannerList.size() > 0) {
                    setBannerVisible(true);
                }
                if (0 == bannerInitCount) {
                    vpBannerIndicator.bind(getSupportFragmentManager(), vpBanner);
                    bannerInitCount++;
                }
                vpBannerIndicator.setData(bannerList, R.layout.item_fragment_banner, "3");
                vpBannerIndicator.refresh();
                // The indicator view itself is always hidden here; setVisible then gets false only
                // when there is exactly one banner, and true for any other count.
                vpBannerIndicator.setVisibility(View.GONE);
                //判断如果只有一张和没有的广告不需要滚动
                if (bannerList.size() == 1) {
                    vpBannerIndicator.setVisible(false);
                } else {
                    vpBannerIndicator.setVisible(true);

                }

                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    /**
     * Entry point of the buy flow: when the status response allowed starting, it asks for the
     * module's commodity; otherwise it shows the days-left dialog with its remind and buy buttons.
     */
    private void initFields() {
        if (canStart) {
            requestMembersByModule();
        } else {
            showLimitDaysDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preexam_questions_activity);

        // Must run before initViews so that courseId and type are set when the unit list is
        // requested.
        parseIntent(this.getIntent());
        initViews();

        // Created after the views, so a row tap that arrives before this line would find
        // unitHelper still null.
        unitHelper = new PaperLoader((BaseActivity) context, type, "考前押题", courseId);

        GrowingIO.getInstance().track("kqyt_open");
    }

    private void setBannerVisible(boolean visibility) {
        if (visibility){
            flBanner.setVisibility(View.VISIBLE);    //广告位
        } else {
            flBanner.setVisibility(View.GONE);    //广告位
        }
    }

    /**
     * Refreshes the list after returning to this screen, for example after a purchase.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Without clearing both lists, the refetch would append duplicate rows, and positions
        // would no longer match their tap handlers.
        if (adapter != null) {
            contentList.clear();
            rowClickListeners.clear();
            adapter.notifyDataSetChanged();
        }
        requestUnitList(courseId);  //更新数据
    }

    private void parseIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        if (courseId == null) courseId = App.getInstance().selectedCourse != null ? App.getInstance().selectedCourse.getId() : "";

        type = intent.getIntExtra("type", 6);
        // The status request goes out here, before initViews has looked up the views that its
        // response updates.
        requestYaTiStatus(type);

    }

    private void initViews() {

        tipText = (TextView) findViewById(R.id.id_tip_text);
        tipTextTop = (TextView) findViewById(R.id.id_tip_text_top);
        popwButton = (TextView) findViewById(R.id.popw_btn);
        popwButton.setOnClickListener(this);

        noLoadingLayout = (LinearLayout) findViewById(R.id.noloading);

        vpBanner = (ViewPager) findViewById(R.id.vp_banner);
        vpBannerIndicator = (ViewPagerIndicator) findViewById(R.id.vp_banner_indicator);
        flBanner = (FrameLayout) findViewById(R.id.banner_fl);

        buyText = (TextView) findViewById(R.id.id_buy);
        timeText = (TextView) findViewById(R.id.id_time);
        buyText.setOnClickListener(this);
        questionListView = (ListView) findViewById(R.id.id_list_question_bank);
        // The first unit-list request; onRestart repeats it later.
        requestUnitList(courseId);

        // Back arrow: leaves through App.finishSameClass instead of calling finish directly.
        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.finishSameClass(PreexamQuestionsActivity.this);
            }
        });


    }


    public void requestUnitList(String courseId) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("market", App.channel);

        // Module 293 asks the server for unit type "6"; every other module, including the default
        // 6, asks for type "2".
        if (type == 293) {
            params.put("type", "6");
        } else {
            params.put("type", "2");
        }
        // "0" is sent as the isPageing flag, so the whole list comes back in one response.
        params.put("isPageing", "0");
        requestData(App.apiBaseUrl + "/study/getUnitlist", params, 21);
    }

    /**
     * 考前押题（模块）当前状态检查
     */
    private void requestYaTiStatus(int modeuleId) {
        // The module id sent here is the activity's type, so the same screen can check more than
        // one module.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("moduleId", modeuleId + "");
        params.put("market", App.channel);
        requestData(App.apiBaseUrl + "/index/yaTiIsOpen", params, 2056);
    }

    /**
     * 设置列表空数据提示的可见性
     */
    private void setListLoadingVisible(boolean visibility) {
        if (visibility) {
            noLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            noLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One handler for every request id this screen sends; ids that no case matches are left to the
     * base class alone.
     */
    @Override
    protected void handleJsonResponse(JSONObject response, int id) {
        super.handleJsonResponse(response, id);
        switch (id) {
            case 21:
                // A non-zero errcode skips the whole case, so neither the list nor the banner
                // changes.
                if (response.optInt("errcode") == 0) {
                    // An empty validity leaves timeText with whatever text it had before.
                    if (!(response.optString("validity").equals("")) && response.optString("validity") != null) {
                        timeText.setText("(有效期至：" + response.optString("validity") + ")");
                    }
                    // 判断某章节试券是否已购买
                    if ( response.has("isbuy")) {
                        // isbuy 1 hides the top tip and bottom button. Any other value shows them,
                        // with a shorter tip text.
                        if (response.optInt("isbuy") == 1) {
                            popwButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");

                        } else {
                            tipTextTop.setVisibility(View.VISIBLE);  //未购显示顶部温馨提示
                            popwButton.setVisibility(View.VISIBLE);  //未购显示底部按钮
                            tipText.setText("考前押题在考前20天推出~");

                        }
                    }

                    LogUtil.debug("考前押题validity", response.optString("validity"));
                    // When the key is missing, only buyText is shown; an empty array, in contrast,
                    // leaves the old list and adapter in place.
                    if (response.has("unitlist")) {

                        JSONArray jsonArray = response.optJSONArray("unitlist");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            setListLoadingVisible(false);
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {
                            int itemType = 2;
                            // Each item's isbuy picks the row branch; a bad item is skipped, and
                            // so is its tap handler, which keeps the two lists the same length.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    // Each call also adds the row's own tap handler, which the
                                    // list's item click listener picks by position.
                                    itemType = addUnitItem(obj.optInt("isbuy"), obj);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtil.info(className, "IsPurchasePaper:===ACTIONID_GETUNITLIST===== " + contentList + "\n");
                            // The adapter gets the item type of the last parsed item, for example
                            // 3 when the final unit is purchased, even if earlier ones are not.
                            adapter = new PapersAdapter(itemType, contentList, PreexamQuestionsActivity.this);
                            questionListView.setAdapter(adapter);
                            // Position indexes rowClickListeners directly, so the list must have
                            // exactly one handler per row.
                            questionListView.setOnItemClickListener((adapterView, view, position, rowId) ->
                                    rowClickListeners.get(position).onItemClick(adapterView, view, position, rowId));

                        }


                    } else {

                        buyText.setVisibility(View.VISIBLE);
                    }

                    // Cleared before either branch, so banners from loadAdList never mix with
                    // banners from this response.
                    bannerList.clear();
                    if (response.has("adList"))
                        try {
                            JSONArray jsonArray1 = response.getJSONArray("adList");
                            // With no ads in the response, the category id is read from the
                            // "App_category" JSON saved in default preferences and used to fetch
                            // ads separately; nothing is fetched when that JSON is absent.
                            if (jsonArray1.length() <= 0) {

                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                String appCategoryJson = preferences.getString("App_category", null);
                                Gson gson = new Gson();
                                HomeSelectCourse course = gson.fromJson(appCategoryJson, HomeSelectCourse.class);
                                if (course != null) {
                                    loadAdList(course.getCategoryId() + "");
                                }
                                // This break leaves the whole switch, so message 32 is not posted
                                // here; loadAdList posts it after its own answer.
                                break;
                            }
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                Gson gson = new Gson();
                                viewPagerBanner = gson.fromJson(jsonObject.toString(), ViewPagerBanner.class);

                                bannerList.add(viewPagerBanner);
                            }

                            // Posted through the handler so that onMessageReceived draws the
                            // banner from the filled list.
                            handler.sendEmptyMessage(32);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
                break;
            // Reacts only when notBuyCount is non-zero and the list has at least one item; the
            // first item's fields go to the order screen as separate extras.
            case 20:
                if (response.optInt("errcode") == 0) {
                    // optInt yields 0 for a missing key, so a missing count is treated as nothing
                    // left to buy.
                    if (response.optInt("notBuyCount") != 0) {
                        if (response.has("list")) {
                            JSONArray jsonArray = response.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Intent intent = new Intent(PreexamQuestionsActivity.this, ConfirmationOrdersActivity.class);
                                try {
                                    // If any of the fields read with getString or getDouble is
                                    // missing, the JSONException is caught and no screen is
                                    // opened.
                                    JSONObject obj = (JSONObject) jsonArray.get(0);
                                    intent.putExtra("fromid", 1);
                                    intent.putExtra("courseID", courseId);
                                    intent.putExtra("nodeid", obj.getString("memberSystemid"));//memberSystemid
                                    intent.putExtra("price", obj.getDouble("Price"));
                                    intent.putExtra("endtime", obj.getString("endtime"));
                                    intent.putExtra("title", obj.getString("Title"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            // Answer to requestMembersByModule: only the first listed commodity is used, and it is
            // packed into a CommodityData plus the parsed ListBean for the order screen.
            case 19:
                if (response.optInt("errcode") == 0) {
                    // optString returns "" when the key is missing, so courseName becomes "" then.
                    courseName=  response.optString("courseName");
                    if (response.has("list")) {
                        JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            Intent intent = new Intent(PreexamQuestionsActivity.this, ConfirmationOrdersActivity.class);
                            try {
                                JSONObject obj = (JSONObject) jsonArray.get(0);
                                Gson gson = new Gson();
                                // The same JSON object is parsed twice: once by Gson into the
                                // service bean and once field by field below.
                                SelectServices.ListBean listBean = gson.fromJson(obj.toString(), SelectServices.ListBean.class);
                                CommodityData commodityData = new CommodityData();
                                commodityData.setCourseid(courseId);
                                // The price is read as a double and formatted by
                                // DateUtils.formatMoney; the other fields are copied as strings.
                                commodityData.setPrice(DateUtils.formatMoney(Double.valueOf(obj.getDouble("Price"))));   //价格处理了一下
                                // Both branches end with the same value, since courseName is set
                                // to "" exactly when it equals "".
                                if ("".equals(courseName)) {
                                    commodityData.setCoursename("");
                                } else {
                                    commodityData.setCoursename(courseName);
                                }
                                commodityData.setId(obj.getString("memberSystemid"));
                                commodityData.setCostprice(obj.getString("CostPrice"));
                                commodityData.setValidity(obj.getString("endtime"));
                                commodityData.setTitle(obj.getString("Title"));
                                intent.putExtra("fromid", 1);  //没有购买的  出现购买弹窗
                                intent.putExtra("commodityData", commodityData);
                                intent.putExtra("services", listBean);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            // Status check: state "0" shows a toast and closes the screen; "1" and "2" allow
            // starting, with or without the purchase prompts; any other state blocks starting.
            case 2056:
                if (response.optInt("errcode") == 0) {
                    // Stored before the state is examined, so the reminder request uses it even
                    // when starting is blocked.
                    EndTimeId = response.optString("EndTimeId");
                    if (response.has("state")) {
                        // When the key is absent, canStart keeps its earlier value, which is false
                        // at first.
                        if (response.optString("state").equals("0")) {
                            CustomToast.makeText(context, "目前此模块暂无配置，敬请期待。",
                                    Toast.LENGTH_SHORT).show();
                            canStart = false;
                            finish();

                        } else if (response.optString("state").equals("1")) {
                            // Same view settings as the unit-list branch for isbuy 1; whichever
                            // response arrives later decides what is shown.
                            popwButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");
                            canStart = true;
                        } else if (response.optString("state").equals("2")) {
                            // Same view settings as the unit-list branch for a non-1 isbuy.
                            tipTextTop.setVisibility(View.VISIBLE);
                            popwButton.setVisibility(View.VISIBLE);
                            tipText.setText("考前押题在考前20天推出~");
                            canStart = true;

                        } else if (response.optString("state").equals("3")) {
                            // State "3" is handled the same way as any unknown state.
                            canStart = false;
                        } else {
                            canStart = false;
                        }
                    }
                }
                break;

            // Answer to submitRemindRequest; the dialog is dismissed only on success and stays
            // open otherwise.
            case 38183:
                if (response.optInt("errcode") == 0) {
                    CustomToast.makeText(context, "预约提醒成功!", Toast.LENGTH_LONG).show();
                    // dialog here is the days-left dialog, since only that dialog sends the
                    // reminder request.
                    dialog.dismiss();
                }
                break;

        }
    }

    /**
     * Runs after the base handling of any server error.
     */
    @Override
    protected void handleResponseError(int id, int errcode, String errMsg) {
        super.handleResponseError(id, errcode, errMsg);
        // Only a failed unit list shows the empty-list layout; other request ids leave it alone.
        if(id==21){
            setListLoadingVisible(true);
        }
        // Any message that contains "course" shows the pick-a-course hint, both as a toast and in
        // tipText.
        if (errMsg.contains("course")) {
            CustomToast.makeText(context, "加载失败，请在首页下拉选择或添加课程后" +
                    "重试~", Toast.LENGTH_SHORT).show();
            tipText.setText("加载失败，请在首页下拉选择或添加课程后" +
                    "重试~");
        }
    }

    /**
     * A transport failure hides the banner for every request id; the list views are left as they
     * were.
     */
    @Override
    protected void onRequestError(int id) {
        dismissProgress();
        showNetworkErrorToast();
        setBannerVisible(false);
    }

    /**
     * Appends one row and its tap handler for a unit and returns its item type, 3 when i is 1 and
     * 2 otherwise. It also sets buyText and timeText, so the last unit added decides their final
     * visibility.
     */
    public int addUnitItem(int i, JSONObject obj) {


        PreexamQuestionsListContentData contentData = new PreexamQuestionsListContentData();
        int itemType;

        // i is the unit's own isbuy value, passed in by the unit-list loop.
        if (i == 1) {  //已购买
            itemType = 3;  //已购类型
            // INVISIBLE keeps the buy text's layout space, while the other branch removes timeText
            // with GONE.
            buyText.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.VISIBLE);

            contentData.setTitle(obj.optString("title"));
            contentData.setStudyPeople("难度4.7      " + "   " + obj.optInt("studyPeople") + "已做");
            contentData.setUnitid(obj.optString("unitid"));
            contentData.setIsbuy(obj.optInt("isbuy"));
            contentData.setUnitid(obj.optString("unitid"));

            // The row is added before its handler so both land at the same index.
            contentList.add(contentData);


            // The handler reads canStart and type at tap time, so a status response that arrives
            // later still takes effect.
            rowClickListeners.add(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Types 6 and 293 behave the same; any other type, or a blocked state, only
                    // shows the limit-time dialog.
                    if (canStart && type == 6) {
                        questionsListContentData = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(position);
                        Log.i(className, "onItemClick: -----adapterView-----------" + questionsListContentData);
                        unitHelper.loadLastPaper(questionsListContentData.getUnitid());
                    } else if (canStart  &&type == 293) {
                        questionsListContentData = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(position);
                        Log.i(className, "onItemClick: -----adapterView-----------" + questionsListContentData);
                        unitHelper.loadLastPaper(questionsListContentData.getUnitid());
                    } else {
                        showLimitTimeDialog();
                    }
                }
            });
        } else {    //未购买

            // Unpurchased rows store only a title and a study count, so their unitid and isbuy
            // stay unset.
            itemType = 2;    //未购类型
            buyText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            Log.i(className, "IsPurchasePapers: 还没购买=======  PreexamQuestionsListContentData======== "
                    + contentData.toString());
            contentData.setTitle(obj.optString("title"));
            contentData.setStudyPeople(obj.optInt("studyPeople") + "已做");

            // The handler for this row is appended right after it, at the same index.
            contentList.add(contentData);


            // The handler keeps this unit's JSON object, so it reads the unitid of the row that
            // was tapped.
            rowClickListeners.add(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The buy dialog opens only while App.loggedFlag is false; when it is true,
                    // the login dialog is shown instead.
                    if (!App.loggedFlag) {
                        // The tapped row's own unitid is used.
                        if (obj.optString("unitid") != null) {
                            // optString never returns null, so the else branch below is not
                            // reached from here.
                            showBuyDialog(obj.optString("unitid"));
                        } else {
                            showBuyDialog("");
                        }
                    } else {
                        TryLoginDialog.show(context);
                    }
                }
            });


        }

        return itemType;
    }

    /**
     * 按课程和模块查询商品
     */
    private void requestMembersByModule() {
        // Queries commodities by this screen's module type and course, and the answer is handled
        // under id 19.
        Map<String, String> params = new HashMap<>();
        params.put("module", type + "");
        params.put("market", App.channel);
        params.put("courseid", courseId);
        params.put("uid", App.getAccount(PreexamQuestionsActivity.this).getUid());
        requestData(App.apiBaseUrl + "/commodity/getMembersByModule", params, 19);
    }



    /**
     * 预约请求
     */
    private void submitRemindRequest() {
        // Asks the server to send a reminder for this module, using the push registration id and
        // the EndTimeId saved from the status check.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("registrationID", App.pushRegistrationId);
        params.put("courseId", courseId);
        params.put("moduleId", type + "");
        // If the status answer has not arrived yet, EndTimeId is still null at this point.
        params.put("EndTimeId", EndTimeId);
        LogUtil.debug("addSendAppMsg----------EndTimeId",EndTimeId+"");
        requestData(App.apiBaseUrl + "/index/addSendAppMsg", params, 38183);
    }

    /**
     * 某一未购买的试题标题显示
     */
    private void showBuyDialog(final String unitid) {
        // "购买" goes into the same initFields path as the bottom buttons; "取消" only dismisses the
        // progress indicator.
        showTwoButtonDialog(null, "该试卷需要购买才能做\n题，请先购买", "购买", new
                CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int whichButton, View view) {
                        initFields();

                    }
                }, "取消", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int whichButton, View view) {
                dismissProgress();

            }
        });
    }

    /**
     * 获取广告列表
     */
    private void loadAdList(String courseId) {
        // The courseId parameter here is the category id; the activity's own course id goes
        // separately, as "" when it is null.
        if (this.courseId == null) this.courseId = "";
        Map<String, String> params = new HashMap<>();
        params.put("type", "yatiBanner");  //硬编码，指明'考前押题'广告位
        params.put("market", App.channel);
        params.put("categoryid", courseId);
        params.put("courseid", this.courseId);
        // A progress indicator is shown before the request, and both callbacks dismiss it.
        showProgress(false);
        // The form POST answers asynchronously. On success it appends to bannerList, which the
        // unit-list case has already cleared.
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/userInfo/getAdList", params,
                response -> {
                    dismissProgress();
                    //解析数据
                    try {
                        JSONObject transfer = new JSONObject(response);
                        int errcode = transfer.optInt("errcode");
                        // A non-zero errcode adds no banners and posts no message, so the banner
                        // frame keeps its current visibility.
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            ADMData admData = gson.fromJson(response, ADMData.class);
                            if (admData != null) {
                                // Each ad entry is copied field by field into a new banner,
                                // including its nested app-page data.
                                for (int i = 0; i < admData.getList().size(); i++) {
                                    ViewPagerBanner viewPagerBanner = new ViewPagerBanner();
                                    viewPagerBanner.setImg(admData.getList().get(i).getImg());
                                    viewPagerBanner.setUrlType(admData.getList().get(i).getUrlType());
                                    viewPagerBanner.setLink(admData.getList().get(i).getLink());
                                    viewPagerBanner.setTitle(admData.getList().get(i).getTitle());
                                    viewPagerBanner.setCourseid(admData.getList().get(i).getCourseid());
                                    viewPagerBanner.setTitle(admData.getList().get(i).getTitle());
                                    // The app-page bean carries the ad type and module of each ad
                                    // into the banner.
                                    ViewPagerBanner.AppPageBean page = new ViewPagerBanner.AppPageBean();
                                    page.setAdType(admData.getList().get(i).getAppPage().getAdType());
                                    page.setModule(admData.getList().get(i).getAppPage().getModule());
                                    viewPagerBanner.setAppPage(page);
                                    bannerList.add(viewPagerBanner);

                                }
                                // Posted once after all entries are added, so the banner is drawn
                                // a single time.
                                handler.sendEmptyMessage(32);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A failed request also dismisses the progress indicator before the network
                    // error toast.
                    dismissProgress();
                    showNetworkErrorToast();
                });

    }

    //距离开课还有XX天
    private void showLimitDaysDialog() {
        // The view is inflated with a null parent, so its layout comes only from the dialog that
        // wraps it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_limit_days, null);

        // The dialog is created anew with this layout each time; it is shared with the try-out dialog
        // and with the dismiss calls in onBuyClick, onKnowClick and the reminder response.
        if (null != dialog) {
            dialog.dismiss();
        }
        // The two zero arguments and the style come from the custom dialog's constructor.
        dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView tvTips = (TextView) view.findViewById(R.id.text_tips);
        // The tip text acts as the remind button; it sends the reminder request, and the reply
        // dismisses the dialog.
        tvTips.setOnClickListener(this::onRemindClick);
        TextView textResert = (TextView) view.findViewById(R.id.text_go_buy);
        // The buy text closes the dialog and then asks for the module's commodity, even though
        // canStart was false.
        textResert.setOnClickListener(this::onBuyClick);
        dialog.show();
    }

    /**
     * Click target of the days-left dialog's tip text; it sends the reminder request and leaves
     * the dialog open until the reply.
     */
    final void onRemindClick(View view) {
        submitRemindRequest();

    }

    /**
     * 去购买弹框
     */
    final void onBuyClick(View view) {
        // Dismisses first, so the dialog is closed before the commodity answer opens the order
        // screen.
        dialog.dismiss();
        requestMembersByModule();

    }

    /**
     * 直接试做弹框
     */

    private void showLimitTimeDialog() {
        // Shown when a purchased row is tapped but starting is not allowed or the type is not 6 or
        // 293.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_limit_time, null);

        // As in showLimitDaysDialog, the old dialog is dismissed before this one replaces it.
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView tvTips = (TextView) view.findViewById(R.id.text_know);
        // Its only button just closes the dialog.
        tvTips.setOnClickListener(this::onKnowClick);

        dialog.show();

    }

    /**
     * Click target of the limit-time dialog's single button; it only closes the dialog.
     */
    final void onKnowClick(View view) {
        dialog.dismiss();
    }

    /**
     * Handles the two buy views; both share the same login check and the same buy flow.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_buy:      //底部按钮
                // While App.loggedFlag is false, the buy flow starts; when it is true, the login
                // dialog is shown instead.
                if (!App.loggedFlag) {
                    initFields();
                } else {
                    TryLoginDialog.show(context);
                }
                break;
            case R.id.popw_btn:
                if (!App.loggedFlag) {
                    initFields();
                } else {
                    TryLoginDialog.show(context);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Adds nothing to the base status bar setup.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();

    }
}
