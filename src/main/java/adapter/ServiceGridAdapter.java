/*
 * Shows services as grid cells with title and price, and reports each tap with its position to a
 * callback. The text colors come from a selectable color list and follow the cell's own state,
 * which the caller changes when it handles the tap.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.SelectServices;

import java.util.List;

/**
 * 选择服务（学习时长）：一格一个服务的名称和价格；选中状态由调用方在点击时切换。
 */
public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ServiceViewHolder> {

    private List<SelectServices.ListBean> services;
    private ItemClickCallback callback;

    /**
     * Keeps the caller's list itself.
     */
    public ServiceGridAdapter(List<SelectServices.ListBean> services) {
        this.services = services;
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        holder.titleView.setText(services.get(position).getTitle());
        holder.priceView.setText(CommodityAdapter.priceText(services.get(position).getPrice()));
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView priceView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.price_tv);
            for (TextView textView : new TextView[]{titleView, priceView}) {
                // Lets the text take the parent cell's pressed and selected state, so the colors
                // from CourseAdapter.selectableColors change along with the cell.
                textView.setDuplicateParentStateEnabled(true);
                textView.setTextColor(CourseAdapter.selectableColors(itemView.getContext()));
            }
            itemView.setOnClickListener(v -> {
                // The callback gets the layout position, the index as currently drawn.
                // NO_POSITION, for a cell being removed, and a missing callback both drop the tap.
                int position = getLayoutPosition();
                if (callback != null && position != RecyclerView.NO_POSITION) {
                    callback.onItemClick(v, position);
                }
            });
        }
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
