/*
 * Lists the user's coupons for one state, chosen at construction, and styles every row by that
 * state. Unused rows are fully opaque and have an active use button that opens goods selection
 * with the coupon id. Used and expired rows are dimmed to half opacity and show a disabled label.
 * setData replaces the coupons shown and setLoadedAll toggles a tip on the last row; both refresh
 * the list themselves.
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
import com.prisavan.activities.CommondityChooseActivity;
import com.prisavan.bean.MyCoupn;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券，state 0 未使用 / 1 已使用 / 2 已过期。Unused coupons have a "去使用" button that
 * opens the goods the coupon applies to; once everything is loaded the last row says so.
 */
public class MyCouponAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed for the adapter's life; any value other than 0 or 1 is shown as expired.
     */
    private int state;
    private List<MyCoupn> coupons = new ArrayList<>();
    /**
     * When true, the last row shows the tv_tip view.
     */
    private boolean loadedAll;

    public MyCouponAdapter(Context context, int state) {
        this.context = context;
        this.state = state;
    }

    /**
     * Copies the coupons, so the caller may keep appending pages to its own list.
     */
    public void setData(List<MyCoupn> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    public void setLoadedAll(boolean loadedAll) {
        this.loadedAll = loadedAll;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, parent, false);
        }
        // Every field is set again on each call, because convertView may be a recycled row that
        // showed another coupon.
        final MyCoupn coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.id_money)).setText(CouponAdapter.amountText(coupon.getCouponType(), coupon.getDiscountMoney()));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(coupon.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_condition)).setText("满" + coupon.getNeedMoney() + "元可用");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText("有效期至" + coupon.getEndtime());
        TextView useView = convertView.findViewById(R.id.tv_use);
        if (state == 0) {
            useView.setText("去使用");
            useView.setEnabled(true);
            // The listener captures this row's coupon, so it is replaced on every bind instead of
            // being set once at inflation.
            useView.setOnClickListener(v -> context.startActivity(new Intent(context, CommondityChooseActivity.class).putExtra("couponId", coupon.getCouponId())));
        } else {
            useView.setText(state == 1 ? "已使用" : "已过期");
            useView.setEnabled(false);
            // Cleared so a recycled row is left with no click action.
            useView.setOnClickListener(null);
        }
        convertView.setAlpha(state == 0 ? 1f : 0.5f);
        // With 12 coupons and loadedAll set, only position 11 shows the tip. All others hide it,
        // including recycled rows that showed it before.
        convertView.findViewById(R.id.tv_tip).setVisibility(loadedAll && position == coupons.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
