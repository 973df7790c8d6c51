/*
 * Fills a ListView with consumption records supplied through setDetails, which swaps the list and
 * redraws. getView recycles rows through a tagged holder. The sign of each amount picks one of two
 * icons and decides whether a plus sign is shown. The order number line appears only when the
 * record has a non-blank order id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.utils.DateUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

/*
 * 消费明细列表的adapter
 */
public class ConsumptionDetailAdapter extends BaseAdapter {
    private List<ConsumptionDetail> details;
    private Context context;

    public void setDetails(List<ConsumptionDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    public ConsumptionDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that is not yet set counts as empty, so the list view can be attached before the
        // data arrives.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ConsumptionViewHolder holder = null;
        if (view == null) {
            holder = new ConsumptionViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.consumption_details_adapter_item, viewGroup, false);
            holder.typeIcon = (ImageView) view.findViewById(R.id.buy_type_iv);
            holder.typeText = (TextView) view.findViewById(R.id.buy_type_tv);
            holder.orderNumberText = (TextView) view.findViewById(R.id.order_number_tv);
            holder.consumptionTimeText = (TextView) view.findViewById(R.id.consumption_time_tv);
            holder.amountText = (TextView) view.findViewById(R.id.consumption_tv);
            view.setTag(holder);
        } else {
            holder = (ConsumptionViewHolder) view.getTag();
        }
        ConsumptionDetail detail = details.get(i);
        // A negative amount is treated as a purchase and gets buy_commodity; zero or a positive
        // amount gets recharge_icon.
        holder.typeIcon.setImageResource(detail.getAmount().doubleValue() < 0 ? R.mipmap.buy_commodity : R.mipmap.recharge_icon);
        holder.typeText.setText(detail.getTitle());
        String orderId = detail.getOrderid();
        // getOrderid must not return null, since it is trimmed before the length test; an id made
        // only of spaces counts as missing.
        if (orderId.trim().length() > 0) {
            holder.orderNumberText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.orderNumberText, View.VISIBLE);
            // The set_order_id string resource serves as a format pattern, with the order id as
            // its argument.
            holder.orderNumberText.setText(String.format(context.getString(R.string.set_order_id), orderId));
        } else {
            holder.orderNumberText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.orderNumberText, View.GONE);
            // The text is cleared as well, so the hidden view keeps nothing from the record it
            // showed before.
            holder.orderNumberText.setText("");
        }
        holder.consumptionTimeText.setText(detail.getAddtime());
        // Only non-negative amounts get a "+" in front, so zero shows with a plus like a recharge;
        // negative amounts are shown exactly as formatMoney renders them.
        holder.amountText.setText(detail.getAmount().doubleValue() < 0 ? DateUtils.formatMoney(detail.getAmount()) : "+" + DateUtils.formatMoney(detail.getAmount()));
        return view;
    }

    class ConsumptionViewHolder {
        private ImageView typeIcon;
        private TextView typeText;
        private TextView orderNumberText;
        private TextView consumptionTimeText;
        private TextView amountText;
    }
}
