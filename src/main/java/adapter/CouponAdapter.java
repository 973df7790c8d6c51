/*
 * Shows the coupons usable for an order in a ListView and keeps a single choice by writing select
 * flags onto the coupon objects themselves. The caller decides which row to select or deselect on
 * item clicks. getView only mirrors each coupon's flag in its check box and greys out coupons that
 * the order price does not reach.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.UseableCoupon;

import java.util.List;
import java.util.Locale;

/**
 * 下单时可用的优惠券，单选：at most one coupon carries select=true. Coupons whose needMoney is above
 * the order price are shown greyed out.
 */
public class CouponAdapter extends BaseAdapter {

    private List<UseableCoupon> coupons;
    /**
     * The order price that each coupon's needMoney is compared against; it is fixed for the
     * adapter's life.
     */
    private double price;
    private Context context;

    /**
     * Keeps the caller's list itself; the selection is stored on its coupons.
     */
    public CouponAdapter(List<UseableCoupon> coupons, double price, Context context) {
        this.coupons = coupons;
        this.price = price;
        this.context = context;
    }

    /**
     * Selects only the coupon at position; -1 (no coupon chosen) clears every selection.
     */
    public void selectItem(int position) {
        for (int i = 0; i < coupons.size(); i++) {
            // Every coupon is written, so a previous choice is cleared in the same pass. For
            // example, position 2 of 4 leaves only index 2 selected, and any out-of-range position
            // clears all.
            coupons.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    public void deselectItem(int position) {
        // Touches only this coupon and leaves any other selection as it is.
        coupons.get(position).setSelect(false);
        notifyDataSetChanged();
    }

    /**
     * Empties the list, which is the caller's own list too.
     */
    public void clearData() {
        coupons.clear();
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
        // The check box settings are made once at inflation because a recycled row keeps them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
            // The list row takes the tap, not the check box.
            CheckBox checkBox = convertView.findViewById(R.id.id_check);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }
        UseableCoupon coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.id_money)).setText(amountText(coupon.getCouponType(), coupon.getDiscountMoney()));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(coupon.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_condition)).setText("满" + coupon.getNeedMoney() + "元可用");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText("有效期至" + coupon.getEndtime());
        ((CheckBox) convertView.findViewById(R.id.id_check)).setChecked(coupon.isSelect());
        // Parsed on every bind. For example, needMoney "100" with price 80 gives alpha 0.4, "50"
        // gives full opacity, and a non-numeric needMoney throws NumberFormatException.
        convertView.setAlpha(Double.parseDouble(coupon.getNeedMoney()) <= price ? 1f : 0.4f);
        return convertView;
    }

    /**
     * couponType "2" is a voucher ("￥20"); "1" is a rate, where 0.8 shows as "8.0折".
     */
    static String amountText(String couponType, String discountMoney) {
        // Any couponType other than "1" is shown as an amount; as a rate, "0.85" gives "8.5折".
        if ("1".equals(couponType)) {
            return String.format(Locale.CHINA, "%.1f折", Double.parseDouble(discountMoney) * 10);
        }
        return "\uFFE5" + discountMoney;
    }
}
