/*
 * Lists course goods as cards. setGoods copies the given items into an owned list and redraws, and
 * getView binds each CommodityDetails to a recycled row. Binding turns the sales count into a
 * short label, shows the cost price struck through and picks the normal price. For goods flagged
 * as an activity, it also decides whether a promotion tag shows and whether the promotional price
 * replaces the normal one. A tap on the details area goes through CourseGoodClickListener back to
 * openDetails, which starts CommodityDetailsActivity with the good's id.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.CircleNetworkImage;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 课程商品列表的adapter
 */
public class CourseGoodAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; setGoods copies into it, so later changes to the caller's list
     * don't reach the adapter until setGoods is called again.
     */
    private List<CommodityDetails> goods = new ArrayList<>();
    private Context context;

    public CourseGoodAdapter(Context context) {
        this.context = context;
    }

    public void setGoods(List<CommodityDetails> goods) {
        // Clearing and refilling keeps the same list instance; a null argument throws from addAll
        // after the old items are already gone.
        this.goods.clear();
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseGoodViewHolder courseGoodViewHolder;
        if (view == null) {
            courseGoodViewHolder = new CourseGoodViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.course_good_adapter_item, viewGroup, false);
            courseGoodViewHolder.coverImage = (CircleNetworkImage) view.findViewById(R.id.course_image_niv);
            courseGoodViewHolder.titleText = (TextView) view.findViewById(R.id.course_good_title);
            courseGoodViewHolder.salesText = (TextView) view.findViewById(R.id.sales_volume_tv);
            courseGoodViewHolder.costPriceText = (TextView) view.findViewById(R.id.cost_price_tv);
            courseGoodViewHolder.priceText = (TextView) view.findViewById(R.id.price_tv);
            courseGoodViewHolder.preferentialText = (TextView) view.findViewById(R.id.preferential_tv);
            courseGoodViewHolder.gotoDetailsLayout = (LinearLayout) view.findViewById(R.id.goto_course_details_ll);
            //给原价加上划线
            courseGoodViewHolder.costPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(courseGoodViewHolder);
        } else {
            courseGoodViewHolder = (CourseGoodViewHolder) view.getTag();
        }
        CommodityDetails courseGood = (CommodityDetails) getItem(i);
        // 绑定数据
        courseGoodViewHolder.coverImage.setImageUrl(courseGood.getCoverUrl(), App.imageLoader);
        courseGoodViewHolder.titleText.setText(courseGood.getLongTitle());
        // The sales volume is parsed as an int after being appended to "", so a non-numeric value
        // throws NumberFormatException; below 10000 the raw text is shown.
        if (!TextUtils.isEmpty(courseGood.getSalesVolume())) {
            int sales = Integer.parseInt("" + courseGood.getSalesVolume());
            // From 10000 up, the count is shown in units of 10000 with a "W" suffix. For example,
            // 30000 passes 3.0 to formatCount, while 12345 is not a multiple and passes 1.2345 +
            // 0.1 = 1.3345, which raises the figure before formatting.
            if (sales >= 10000) {
                if (sales % 10000 == 0) {
                    courseGoodViewHolder.salesText.setText(DateUtils.formatCount(Double.valueOf(sales / 10000.0)) + "W人开通");
                } else {
                    courseGoodViewHolder.salesText.setText(DateUtils.formatCount(Double.valueOf((sales / 10000.0) + 0.1)) + "W人开通");
                }
            } else {
                courseGoodViewHolder.salesText.setText(courseGood.getSalesVolume() + "人开通");
            }
        } else {
            courseGoodViewHolder.salesText.setText("0人开通");
        }
        // 设置成本价
        courseGoodViewHolder.costPriceText.setText((TextUtils.isEmpty(courseGood.getCostPrice()) || Double.valueOf(courseGood.getCostPrice()) == 0) ? "" : "\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getCostPrice())));
        // 设置显示价格
        if (TextUtils.isEmpty(courseGood.getGoodsPrice()) || Double.valueOf(courseGood.getGoodsPrice()) == 0) {
            courseGoodViewHolder.priceText.setText("免费");
        } else if (Double.valueOf(courseGood.getGoodsPrice()) > 0) {
            courseGoodViewHolder.priceText.setText("\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getGoodsPrice())));
        }
        // 设置活动
        if (courseGood.getIsActivity() == 1) {
            // 计算有限活动预告期
            double hour = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), courseGood.getStarttime()) / 3600000.0d;
            // A positive gap no larger than the preheat hours counts as the preheat window; for
            // example, 2.0 hours with preheatHour "3" is inside it. getPreheatHour must parse as a
            // double.
            boolean isActivityAtTime = (hour > 0 && hour <= Double.valueOf(courseGood.getPreheatHour()));
            if (!isActivityAtTime) {
                // Outside the preheat window, the tag still shows while the current time is at or
                // after the start and before the end.
                if (DateUtils.getCurrentTime().compareTo(courseGood.getEndtime()) < 0 && DateUtils.getCurrentTime().compareTo(courseGood.getStarttime()) >= 0) {
                    isActivityAtTime = true;
                } else {
                    isActivityAtTime = false;
                }
            }
            // 判断并显示已优惠
            if (isActivityAtTime) {
                courseGoodViewHolder.preferentialText.setText(courseGood.getActivityTag());
                courseGoodViewHolder.preferentialText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(courseGoodViewHolder.preferentialText, View.VISIBLE);
                // 设置显示价格
                if (DateUtils.getCurrentTime().compareTo(courseGood.getEndtime()) < 0 && DateUtils.getCurrentTime().compareTo(courseGood.getStarttime()) >= 0) {
                    if (TextUtils.isEmpty(courseGood.getPrice()) || Double.valueOf(courseGood.getPrice()) == 0) {
                        courseGoodViewHolder.priceText.setText("免费");
                    } else if (Double.valueOf(courseGood.getPrice()) > 0) {
                        courseGoodViewHolder.priceText.setText("\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getPrice())));
                    }
                }
            } else {
                courseGoodViewHolder.preferentialText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(courseGoodViewHolder.preferentialText, View.GONE);
            }
        } else {
            courseGoodViewHolder.preferentialText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(courseGoodViewHolder.preferentialText, View.GONE);
        }
        // Each bind creates a fresh listener carrying the good at this position, so recycled rows
        // open the right item.
        courseGoodViewHolder.gotoDetailsLayout.setOnClickListener(new CourseGoodClickListener(this, courseGood));
        return view;
    }

    class CourseGoodViewHolder {
        private LinearLayout gotoDetailsLayout;
        private CircleNetworkImage coverImage;
        private TextView titleText;
        private TextView salesText;
        private TextView costPriceText;
        private TextView priceText;
        private TextView preferentialText;
    }

    final void openDetails(CommodityDetails good, View itemView) {
        Intent intent = new Intent(context, CommodityDetailsActivity.class);
        intent.putExtra("id", good.getId());
        context.startActivity(intent);
    }
}
