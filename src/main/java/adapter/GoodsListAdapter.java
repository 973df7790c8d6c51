/*
 * Lists the goods for one coupon, each row showing a title and a price formatted by
 * CommodityAdapter.priceText. The adapter holds its own list, filled by setGoods. Every row opens
 * CommodityDetailsActivity with the good's id and the coupon id as extras. context is used both to
 * inflate rows and to start that activity.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.Shopping;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券适用的商品：标题和价格，点击打开商品详情并带上这张优惠券。
 */
public class GoodsListAdapter extends BaseAdapter {

    private Context context;
    private String couponId;
    /**
     * Starts empty, so getCount is 0 before setGoods is first called.
     */
    private List<Shopping> goods = new ArrayList<>();

    public GoodsListAdapter(Context context, String couponId) {
        this.context = context;
        this.couponId = couponId;
    }

    /**
     * Copies the goods, so the caller may keep appending pages to its own list.
     */
    public void setGoods(List<Shopping> goods) {
        this.goods.clear();
        // Replaces rather than appends; a null argument makes addAll throw NullPointerException.
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_goods, parent, false);
        }
        final Shopping good = goods.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(good.getTitle());
        ((TextView) convertView.findViewById(R.id.price_tv)).setText(CommodityAdapter.priceText(good.getPrice()));
        // The listener is replaced on every bind, so a recycled row opens the good it shows now.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            // The extra keys "id" and "couponId" are the hand-off to CommodityDetailsActivity, so
            // renaming them here alone would break it.
            intent.putExtra("id", good.getId());
            intent.putExtra("couponId", couponId);
            context.startActivity(intent);
        });
        return convertView;
    }
}
