/*
 * Binds course goods to rows from the item_course_detail_list_two layout, using the same rules as
 * the course good list: a shortened sales label, a struck-through cost price, a normal price, and
 * an activity check that may show a tag and a promotional price. setGoods copies the caller's list
 * into an owned one and redraws. Taps on a row go through CourseGoodClickListener to a
 * CourseGoodAdapter built on the same context, whose openDetails starts CommodityDetailsActivity
 * with the good's id.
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
 * 课程列表的adapter
 */
public class CourseItemAdapter extends BaseAdapter {
    /**
     * An owned list that starts empty; callers' lists are copied in, not kept.
     */
    private List<CommodityDetails> goods = new ArrayList<>();
    private Context context;

    public CourseItemAdapter(Context context) {
        this.context = context;
    }

    public void setGoods(List<CommodityDetails> goods) {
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
        CourseItemViewHolder courseItemViewHolder;
        if (view == null) {
            courseItemViewHolder = new CourseItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_course_detail_list_two, viewGroup, false);
            courseItemViewHolder.coverImage = (CircleNetworkImage) view.findViewById(R.id.course_image_niv);
            courseItemViewHolder.titleText = (TextView) view.findViewById(R.id.course_good_title);
            courseItemViewHolder.salesText = (TextView) view.findViewById(R.id.sales_volume_tv);
            courseItemViewHolder.costPriceText = (TextView) view.findViewById(R.id.cost_price_tv);
            courseItemViewHolder.priceText = (TextView) view.findViewById(R.id.price_tv);
            courseItemViewHolder.preferentialText = (TextView) view.findViewById(R.id.preferential_tv);
            courseItemViewHolder.courseItemLayout = (LinearLayout) view.findViewById(R.id.ll_courseItem_grid);
            //给原价加上划线
            courseItemViewHolder.costPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(courseItemViewHolder);
        } else {
            courseItemViewHolder = (CourseItemViewHolder) view.getTag();
        }
        CommodityDetails courseGood = (CommodityDetails) getItem(i);
        // 绑定数据
        courseItemViewHolder.coverImage.setImageUrl(courseGood.getCoverUrl(), App.imageLoader);
        courseItemViewHolder.titleText.setText(courseGood.getLongTitle());
        if (!TextUtils.isEmpty(courseGood.getSalesVolume())) {
            // Parsing "" plus the sales volume as an int means a non-numeric value throws
            // NumberFormatException.
            int sales = Integer.parseInt("" + courseGood.getSalesVolume());
            // Counts of 10000 or more are shown in tens of thousands with a W. For example, 50000
            // gives 5.0 to formatCount, while 23456 is not a whole multiple and gives 2.3456 + 0.1
            // = 2.4456.
            if (sales >= 10000) {
                if (sales % 10000 == 0) {
                    courseItemViewHolder.salesText.setText(DateUtils.formatCount(Double.valueOf(sales / 10000.0)) + "W人开通");
                } else {
                    courseItemViewHolder.salesText.setText(DateUtils.formatCount(Double.valueOf((sales / 10000.0) + 0.1)) + "W人开通");
                }
            } else {
                // Under 10000 the original text is shown as is, e.g. "850" becomes "850人开通".
                courseItemViewHolder.salesText.setText(courseGood.getSalesVolume() + "人开通");
            }
        } else {
            courseItemViewHolder.salesText.setText("0人开通");
        }
        // 设置成本价
        courseItemViewHolder.costPriceText.setText((TextUtils.isEmpty(courseGood.getCostPrice()) || Double.valueOf(courseGood.getCostPrice()) == 0) ? "" : "\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getCostPrice())));
        // 设置显示价格
        if (TextUtils.isEmpty(courseGood.getGoodsPrice()) || Double.valueOf(courseGood.getGoodsPrice()) == 0) {
            courseItemViewHolder.priceText.setText("免费");
        } else if (Double.valueOf(courseGood.getGoodsPrice()) > 0) {
            courseItemViewHolder.priceText.setText("\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getGoodsPrice())));
        }
        // 设置活动
        if (courseGood.getIsActivity() == 1) {
            // 计算有限活动预告期
            double hour = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), courseGood.getStarttime()) / 3600000.0d;
            // The good is in the preheat window when the gap is above zero and at most
            // getPreheatHour, e.g. 1.5 against "2". A gap of exactly zero, or a negative one,
            // falls through to the start-to-end test.
            boolean isActivityAtTime = (hour > 0 && hour <= Double.valueOf(courseGood.getPreheatHour()));
            if (!isActivityAtTime) {
                // The start is inclusive and the end exclusive: a time equal to the start counts
                // as running, and a time equal to the end does not.
                if (DateUtils.getCurrentTime().compareTo(courseGood.getEndtime()) < 0 && DateUtils.getCurrentTime().compareTo(courseGood.getStarttime()) >= 0) {
                    isActivityAtTime = true;
                } else {
                    isActivityAtTime = false;
                }
            }
            // 判断并显示已优惠
            if (isActivityAtTime) {
                courseItemViewHolder.preferentialText.setText(courseGood.getActivityTag());
                courseItemViewHolder.preferentialText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(courseItemViewHolder.preferentialText, View.VISIBLE);
                // 设置显示价格
                if (DateUtils.getCurrentTime().compareTo(courseGood.getEndtime()) < 0 && DateUtils.getCurrentTime().compareTo(courseGood.getStarttime()) >= 0) {
                    if (TextUtils.isEmpty(courseGood.getPrice()) || Double.valueOf(courseGood.getPrice()) == 0) {
                        courseItemViewHolder.priceText.setText("免费");
                    } else if (Double.valueOf(courseGood.getPrice()) > 0) {
                        courseItemViewHolder.priceText.setText("\uFFE5" + DateUtils.formatMoney(Double.valueOf(courseGood.getPrice())));
                    }
                }
            } else {
                // The tag is hidden in both non-activity paths, so a recycled row never keeps a
                // tag from an earlier good.
                courseItemViewHolder.preferentialText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(courseItemViewHolder.preferentialText, View.GONE);
            }
        } else {
            courseItemViewHolder.preferentialText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(courseItemViewHolder.preferentialText, View.GONE);
        }
        // The temporary CourseGoodAdapter only supplies openDetails with this context; it holds no
        // goods.
        courseItemViewHolder.courseItemLayout.setOnClickListener(new CourseGoodClickListener(new CourseGoodAdapter(context), courseGood));
        return view;
    }

    class CourseItemViewHolder {
        private LinearLayout courseItemLayout;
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
