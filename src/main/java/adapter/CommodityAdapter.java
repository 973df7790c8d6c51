/*
 * Lays out recommended courses as a RecyclerView of groups. Each row shows a group title with a
 * "more" action, followed by a vertical list of goods built into the row's LinearLayout.
 * onBindViewHolder wires the "more" tap to the optional listener with the group's title and
 * bigClass. It then calls bindGood once per good, which loads the cover through App.imageLoader
 * and opens CommodityDetailsActivity with the good's id when tapped. priceText is static and is
 * reused by CommodityListAdapter for the same price wording.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.RecommdCourseData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

/**
 * 推荐课程：每行一个大类，标题栏的"更多"报告标题和大类id，下面列出该类的商品，点商品打开商品详情。
 */
public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.GroupViewHolder> {

    private List<RecommdCourseData.CommodityListBean> groups;
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself.
     */
    public CommodityAdapter(List<RecommdCourseData.CommodityListBean> groups) {
        // Held by reference, so changes to the caller's list show only after a notify call.
        this.groups = groups;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commodity_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        final RecommdCourseData.CommodityListBean group = groups.get(position);
        holder.titleView.setText(group.getTitle());
        // Rebound every time so the lambda holds this bind's group, not the one a recycled holder
        // showed before.
        holder.moreView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, group.getTitle(), group.getBigClass());
            }
        });
        // Goods rows are rebuilt on every bind, since a recycled holder still shows the old group.
        holder.goodsLayout.removeAllViews();
        // A null goods array leaves the group with only its title row.
        if (group.getJArray() != null) {
            for (CommodityDetails good : group.getJArray()) {
                holder.goodsLayout.addView(bindGood(holder.goodsLayout, good));
            }
        }
    }

    private View bindGood(LinearLayout parent, final CommodityDetails good) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_commodity_good, parent, false);
        ((CircleNetworkImage) view.findViewById(R.id.course_image_niv)).setImageUrl(good.getCoverUrl(), App.imageLoader);
        ((TextView) view.findViewById(R.id.course_good_title)).setText(good.getTitle());
        ((TextView) view.findViewById(R.id.price_tv)).setText(priceText(good.getGoodsPrice()));
        // Starts the activity from the row's own context, and the detail screen receives the
        // good's id under the extra "id".
        view.setOnClickListener(v -> context.startActivity(new Intent(context, CommodityDetailsActivity.class).putExtra("id", good.getId())));
        return view;
    }

    /**
     * "免费" for an empty or zero price, otherwise the price after a yuan sign, e.g. "99.00" gives "￥99.00".
     */
    static String priceText(String price) {
        // The empty check runs first, so null or "" never reaches parseDouble. "0" and "0.00" both
        // parse to 0 and show 免费, while text that is not a number throws NumberFormatException.
        if (TextUtils.isEmpty(price) || Double.parseDouble(price) == 0) {
            return "免费";
        }
        return "\uFFE5" + price;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView moreView;
        private LinearLayout goodsLayout;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.tv_more);
            goodsLayout = itemView.findViewById(R.id.ll_goods);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String title, String bigClass);
    }
}
