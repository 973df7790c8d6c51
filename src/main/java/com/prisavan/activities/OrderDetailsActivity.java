/*
 * Shows one order passed in through the intent and fills the screen from that order's detail
 * fetched from the server. onCreate reads the order, binds the views and calls loadOrderDetail,
 * which sends a request tagged 2. handleResponse parses the reply into the shared detail field and
 * posts message 1, and onMessageReceived then runs updateView. updateView picks the paid or unpaid
 * layout from the detail's state. The pay button opens SafePaymentActivity for a result, and
 * result code 40055 sets paymentSucceeded, reloads the detail and makes back navigation return
 * RESULT_OK.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Order;
import com.prisavan.bean.OrderDetail;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

// 订单详情
public class OrderDetailsActivity extends BaseActivity {
    // 购买课程的列表
    private ListView courseListView;
    /**
     * The adapter reads detail's course list on every call, so it follows whatever object the
     * detail field holds at that moment.
     */
    private CourseAdapter courseAdapter;
    // 订单状态名称
    private TextView stateText;
    // 购买课程的总价格
    private TextView courseTotalPriceText;
    // 订单总价
    private TextView totalPriceText;
    // 应付款/需付款 名称
    private TextView amountDueNameText;
    // 应付款/需付款 价格
    private TextView amountDueText;
    // 订单号
    private TextView orderIdText;
    // 创建日期
    private TextView createTimeText;
    // 结束日期
    private TextView endTimeText;
    // 分隔线
    private View detailsLine;
    // 截止日期容器
    private LinearLayout expirationLayout;
    // 截止日期
    private TextView expirationText;
    // end time 容器
    private LinearLayout endTimeLayout;
    // 立即支付按钮 容器
    private RelativeLayout payLayout;
    // 立即支付按钮
    private TextView payNowText;
    // 该订单
    private Order order = null;
    // 详情
    private OrderDetail detail = new OrderDetail();
    // 标记 支付成功（用作处理Activity返回时的响应）
    private boolean paymentSucceeded = false;
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity_layout);
        // The intent must carry a serialized Order under "order", because loadOrderDetail, the pay
        // button and updateView all read this field directly.
        order = (Order) getIntent().getSerializableExtra("order");
        initFields();
        // The views must be bound first, since the response path ends in updateView, which writes
        // to every one of them.
        loadOrderDetail();
    }
    public void initFields() {
        // 购买课程的列表
        courseListView = findViewById(R.id.courselist_lv);
        // The adapter is attached before any detail arrives, so until the first response it lists
        // the courses of the initial empty OrderDetail object.
        courseAdapter = new CourseAdapter(context);
        courseListView.setAdapter(courseAdapter);
        // 订单状态名称
        stateText = findViewById(R.id.order_statename_tv);
        // 购买课程的总价格
        courseTotalPriceText = findViewById(R.id.order_course_totalprice);
        // 订单总价
        totalPriceText = findViewById(R.id.order_totalprice);
        // 应付款/需付款 名称
        amountDueNameText = findViewById(R.id.order_amountdue_name_tv);
        // 应付款/需付款 价格
        amountDueText = findViewById(R.id.order_amountdue_tv);
        // 订单号
        orderIdText = findViewById(R.id.order_orderid_tv);
        // 创建日期
        createTimeText = findViewById(R.id.order_createtime_tv);
        // 结束日期
        endTimeText = findViewById(R.id.order_endtime_tv);
        // 分隔线
        detailsLine = findViewById(R.id.order_details_line);
        // 截止日期容器
        expirationLayout = findViewById(R.id.order_details_expirationtime_ll);
        // 截止日期
        expirationText = findViewById(R.id.order_details_expirationtime_tv);
        // end time 容器
        endTimeLayout = findViewById(R.id.order_endtime_ll);
        // 立即支付按钮 容器
        payLayout = findViewById(R.id.layout_r2);
        // 立即支付按钮
        payNowText = findViewById(R.id.immediate_payment_tv);
        payNowText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(context, SafePaymentActivity.class);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                // Payment is tied to this order by its guid, and the order's commodity id is
                // passed as memberSystemid.
                intent.putExtra("orderguid", order.getOrderguid());
                intent.putExtra("memberSystemid", order.getCommodityId());
                intent.putExtra("isShowoffers", true);
                // cModule and the whole order are added only when the order's cModule is
                // non-empty, so inside this branch the conditional always puts 1.
                if (!"".equals(order.getcModule())) {
                    intent.putExtra("cModule",
                            !"".equals(order.getcModule()) ? 1 : 0);
                    intent.putExtra("order", order);
                }
                // Request code 1 is sent, but onActivityResult decides only on the result code.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 40055 counts as a payment success here, and every other result leaves
        // the screen unchanged.
        if (resultCode == 40055) {
            paymentSucceeded = true;
            // Reloading fetches the new state, so updateView can switch to the paid layout and
            // hide the pay button.
            loadOrderDetail();
        }
    }

    @Override
    public void initBackButton() {
        View goback = findViewById(R.id.gobcak_iv);
        if (goback != null) {
            goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned only if a payment succeeded while this screen was open, so the
        // caller can tell whether the order changed.
        if (paymentSucceeded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 加载订单详情
     */
    public void loadOrderDetail(){
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("orderguid", order.getOrderguid());
        // Tag 2 is the value handleResponse checks to route this reply to the order-detail
        // parsing.
        requestData(App.apiBaseUrl + "/order/getOrderDetail", map, 2);
    }
    @Override
    protected void handleResponse(String data, int tag) throws Exception {
        if (tag == 2) {
            // A null parse result skips the update, which leaves the previous detail's views on
            // screen even though the detail field is now null.
            detail = new Gson().fromJson(data, OrderDetail.class);
            if (detail != null) {
                // The views are not touched here, and the update goes through the handler as
                // message 1.
                handler.sendEmptyMessage(1);
            }
        }
    }
    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 1) {
            updateView();
        }
    }
    /**
     * 更新里面的控件
     */
    public void updateView(){
        // Only state "1" gives the paid layout, and any other value, null included, gives the
        // unpaid one.
        if("1".equals(detail.getState())) {
            // 订单状态名称
            stateText.setText("已付款");
            // 实付款
            amountDueNameText.setText("实付款");
            endTimeLayout.setVisibility(View.VISIBLE);
            // 如果实付字段有数据，则使用该数据
            if (!TextUtils.isEmpty(detail.getRealprice())) {
                // realprice must be numeric, or Double.valueOf throws. For example "12.5" is
                // formatted with %.2f in the default locale as "￥12.50".
                amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(detail.getRealprice())));
            }else{
                // 若字段没有数据，则以列表的数据为主
                double price = 0;
                // When realprice is empty, the amount paid is the sum of the course prices. For
                // example prices "9.9" and "20" give 29.9, shown as "￥29.90".
                if(detail.getCourselist().size() != 0){
                    for(OrderDetail.OrderCourse course : detail.getCourselist()){
                        price += Double.valueOf(course.getPrice());
                    }
                }
                amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(price)));
            }
            // 结束时间
            endTimeText.setText(order.getFinishtime());
            // 中间分隔线
            detailsLine.setVisibility(View.VISIBLE);
            // 订单截止日期
            expirationLayout.setVisibility(View.VISIBLE);
            // The finish time and the valid time come from the order passed in through the intent,
            // not from the fetched detail, so a reload does not change them.
            expirationText.setText(order.getValidTime());
            // 隐藏立即支付按钮
            payLayout.setVisibility(View.GONE);
        }else{
            // 订单状态名称
            stateText.setText("待付款");
            // 需付款
            amountDueNameText.setText("需付款");
            endTimeLayout.setVisibility(View.GONE);
            // An unpaid order shows the detail's total price as the amount due.
            amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(detail.getTotalprice())));
            // 隐藏中间分隔线
            detailsLine.setVisibility(View.GONE);
            // 隐藏截止日期
            expirationLayout.setVisibility(View.GONE);
            // 显示立即支付按钮
            payLayout.setVisibility(View.VISIBLE);
        }
        // 总价
        courseTotalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(detail.getTotalprice())));
        // Both total fields show the same detail totalprice, whatever the order's state.
        totalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(detail.getTotalprice())));
        // 订单号
        orderIdText.setText(detail.getOrderid());
        // 创建时间
        createTimeText.setText(order.getCreatetime());

        // The height is measured before notifyDataSetChanged, but this still works because the
        // measurement calls adapter.getView, which reads the current detail directly.
        setListViewHeightToContent(courseListView);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * 根据ListView里面的item的高度来动态设定ListView控件的高度
     * * @param listView
     */
    public void setListViewHeightToContent(ListView listView) {
        // The list is given a fixed height equal to all its rows plus the dividers, so every row
        // is laid out at once instead of scrolling inside the list.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
            // natural height without any parent limit.
            listItem.measure(0, 0);
            // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // 加上item间隔
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example three rows of 100px with a 2px divider give
        // 300 + 2 × 2 = 304px.
        params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    /**
     * Serves one row per entry of detail's course list and builds each row's title and cover
     * according to the course type.
     */
    class CourseAdapter extends BaseAdapter{

        private Context context;

        public CourseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return detail.getCourselist().size();
        }

        @Override
        public Object getItem(int position) {
            return detail.getCourselist().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder courseViewHolder = new CourseViewHolder();
            // A fresh row is inflated on every call and convertView is ignored, so the holder only
            // groups this row's views.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_details_courselist_adapter_item,parent,false);
            // 课程封面
            courseViewHolder.cover = convertView.findViewById(R.id.couserImageNiv);
            // 课程名称
            courseViewHolder.nameText = convertView.findViewById(R.id.cousername_tv);
            // 课程价格
            courseViewHolder.priceText = convertView.findViewById(R.id.couserprice_tv);
            convertView.setTag(courseViewHolder);

            OrderDetail.OrderCourse orderCourse = (OrderDetail.OrderCourse) getItem(position);

            // "open" rows show the course name plus the commodity title. "buymembers" rows use the
            // member-system title and may fall back to a banner, and all other types show the name
            // alone.
            if ("open".equals(orderCourse.getType())) {
                courseViewHolder.nameText.setText(orderCourse.getCoursename() + "-" + orderCourse.getCommodity_title());
                courseViewHolder.cover.setImageUrl(orderCourse.getCommodity_cover(),App.imageLoader);
            } else if ("buymembers".equals(orderCourse.getType())){
                courseViewHolder.nameText.setText(orderCourse.getCoursename() + "-" + orderCourse.getMemberSystemTitle());
                loadCover(courseViewHolder.cover, orderCourse.getCommodity_cover(), orderCourse.getMemberSystemTitle());
            }else{
                courseViewHolder.nameText.setText(orderCourse.getCoursename());
                courseViewHolder.cover.setImageUrl(orderCourse.getCommodity_cover(),App.imageLoader);
            }
            // The price must parse as a double. For example "30" is shown as "￥30.00".
            courseViewHolder.priceText.setText("￥" + String.format("%.2f", Double.valueOf(orderCourse.getPrice())));
            return convertView;
        }

        // 加载会员名称条幅
        private void loadCover(CircleNetworkImage img, String cover, String string) {
            // With no cover URL, a local banner is picked by the first keyword found in the title.
            // The title must not be null here, and if no keyword matches, only the "error" URL has
            // been set.
            if ((cover == null) || (cover.length() <= 0)) {
                img.setImageUrl("error",App.imageLoader);
                if (string.contains("章节课")) {
                    img.setImageResource(R.mipmap.chapter_banner);
                } else if (string.contains("升级题库")) {
                    img.setImageResource(R.mipmap.upgrade_banner);
                } else if (string.contains("考前押题")) {
                    img.setImageResource(R.mipmap.preexam_banner);
                } else if (string.contains("高频题库")) {
                    img.setImageResource(R.mipmap.high_banner);
                } else if (string.contains("高频易错")) {
                    img.setImageResource(R.mipmap.high_banner);
                } else if (string.contains("高频考点")) {
                    img.setImageResource(R.mipmap.high_banner);
                }
            } else {
                img.setImageUrl(cover,App.imageLoader);
            }
        }

        class CourseViewHolder{
            // 课程封面
            private CircleNetworkImage cover;
            // 课程名称
            private TextView nameText;
            // 课程价格
            private TextView priceText;
        }
    }


}
