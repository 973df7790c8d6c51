/*
 * Shows recharge options, each with a coin title and a formatted price, in a RecyclerView and
 * routes taps to the RechargeClickListener given to setListener. A tap goes through
 * RechargeItemClickListener to dispatchClick with the position captured at bind time. A long press
 * calls onItemLongClick directly and returns true to consume the event. The context is taken from
 * the parent in onCreateViewHolder, so it is set before any bind uses it.
 */
package adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.utils.DateUtils;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.RechargeViewHolder>  {
    private Context context;
    /**
     * The caller's list is used as it is; the adapter never copies or replaces it.
     */
    private List<RechargeCoin> coins;
    private RechargeClickListener listener;

    public RechargeAdapter(List<RechargeCoin> coins) {
        this.coins = coins;
    }

    @NonNull
    @Override
    public RechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.my_wallet_adapter_item, parent, false);
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeViewHolder holder, final int position) {
        holder.currencyView.setText(coins.get(position).getTitle());
        // The price goes through DateUtils.formatMoney and is then placed into the format string
        // from the set_money resource.
        holder.priceView.setText(String.format(context.getString(R.string.set_money), DateUtils.formatMoney(coins.get(position).getPrice())));
        // Both listeners are set again on each bind, replacing those from the holder's earlier
        // position.
        holder.itemView.setOnClickListener(new RechargeItemClickListener(this, position));
        holder.itemView.setOnLongClickListener(view -> {
            listener.onItemLongClick(view);
            return true;
        });
    }

    final void dispatchClick(int position, View v) {
        listener.onItemClick(v, position);
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    class RechargeViewHolder extends RecyclerView.ViewHolder{

        private TextView priceView;
        private TextView currencyView;

        public RechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.price_tv);
            currencyView = itemView.findViewById(R.id.school_currency_tv);
        }
    }

    public interface RechargeClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view);
    }

    public void setListener(RechargeClickListener listener) {
        this.listener = listener;
    }
}
