/*
 * Lists rebate orders in a ListView, showing the buyer nickname, the product title in parentheses,
 * the deal amount and the commission. The sign of the fanli value picks the styling. Negative
 * amounts are labelled as a refund in red, positive ones get a "+" and the promotion-commission
 * label in black, and zero is shown in black as it is. updateOrders keeps the caller's list
 * itself, so getCount reports zero until that method is first called.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FanliOrder;

import java.util.List;

public class FanliOrderAdapter extends BaseAdapter {

	private Context context;
	private List<FanliOrder.JsonArrayBean> orders;

	public FanliOrderAdapter(Context context) {
		this.context = context;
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
		// A fresh row and holder are built on every call and convertView is never reused, so no
		// text or colour carries over from another row.
		convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
		FanliOrderViewHolder holder = new FanliOrderViewHolder(convertView);
		// 设置购买人昵称
		holder.purchaserView.setText(orders.get(position).getNickname());
		// 设置商品名称
		holder.orderTitleView.setText("(" + orders.get(position).getTitle() + ")");
		// 设置成交金额
		holder.amountView.setText(orders.get(position).getRealPrice());
		// 设置佣金 正部分正常显示，负部分显示退款金额
		if (Float.valueOf(orders.get(position).getFanli()) < 0) {
			// getFanli must parse as a float. For example, "-3.50" takes this branch, "12" takes
			// the next one and shows "+12", and "0" falls to the last.
			holder.commissionLabelView.setText("退款金额");
			holder.commissionView.setTextColor(context.getResources().getColor(R.color.red));
			holder.commissionView.setText(orders.get(position).getFanli());
		} else if (Float.valueOf(orders.get(position).getFanli()) > 0) {
			holder.commissionView.setTextColor(context.getResources().getColor(R.color.black));
			holder.commissionView.setText("+" + orders.get(position).getFanli());
			holder.commissionLabelView.setText("推广佣金");
		} else {
			// Because the row is newly inflated, the zero case leaves the label with whatever text
			// the layout gives it.
			holder.commissionView.setTextColor(context.getResources().getColor(R.color.black));
			holder.commissionView.setText(orders.get(position).getFanli());
		}
		return convertView;
	}

	/**
	 * Stores the reference, not a copy, so later changes to the caller's list show on the next
	 * redraw.
	 */
	public void updateOrders(List<FanliOrder.JsonArrayBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	class FanliOrderViewHolder {

		private TextView orderTitleView;
		private TextView amountView;
		private TextView purchaserView;
		private TextView commissionView;
		private TextView commissionLabelView;

		public FanliOrderViewHolder(View view) {
			orderTitleView = view.findViewById(R.id.order_list_tv);
			amountView = view.findViewById(R.id.turnover_amount_tv);
			purchaserView = view.findViewById(R.id.purchaser_tv);
			commissionView = view.findViewById(R.id.commission_tv);
			commissionLabelView = view.findViewById(R.id.order_title_tv);
		}
	}
}
