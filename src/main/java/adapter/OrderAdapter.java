/*
 * Lists orders with cover, product title, status, amount and creation time. A tap opens the
 * details screen and passes the Order itself as an intent extra. updateOrders swaps in the
 * caller's list, and until it is first called the adapter reports zero rows.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.bean.Order;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

/**
 * 我的订单（已付款和待付款两页共用）：封面、商品名、状态、金额和下单时间，点击打开订单详情，
 * 待付款的订单在详情里支付。
 */
public class OrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until updateOrders is first called; getCount treats that as an empty list.
     */
    private List<Order> orders;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and refreshes the rows.
     */
    public void updateOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        }
        final Order order = orders.get(position);
        ((CircleNetworkImage) convertView.findViewById(R.id.course_image_niv)).setImageUrl(order.getCover(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(order.getCommodityTitle());
        ((TextView) convertView.findViewById(R.id.order_statename_tv)).setText(order.getStatename());
        // Shows the real price when it is set and the list price otherwise, so an empty real price
        // with price 99 shows 99 after the currency sign.
        String amount = TextUtils.isEmpty(order.getRealPrice()) ? order.getPrice() : order.getRealPrice();
        ((TextView) convertView.findViewById(R.id.price_tv)).setText("\uFFE5" + amount);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(order.getCreatetime());
        // Set on every bind, so a recycled row opens the order it now shows. Order must be
        // Parcelable or Serializable for putExtra to accept it.
        convertView.setOnClickListener(v -> context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("order", order)));
        return convertView;
    }
}
