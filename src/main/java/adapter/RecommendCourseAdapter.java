/*
 * Shows recommended course goods in a grid with cover, title and price, and opens the goods'
 * detail screen on tap. The list passed in is the same one that setGoods appends to and clear
 * empties, so the caller's list and the adapter's rows never differ. Both methods refresh the
 * whole grid.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

/**
 * 推荐课程商品网格：封面、标题、价格，点击打开商品详情。Pages are appended by setGoods and
 * dropped by clear.
 */
public class RecommendCourseAdapter extends RecyclerView.Adapter<RecommendCourseAdapter.GoodViewHolder> {

    private List<CommodityDetails> goods;
    private Context context;

    /**
     * Keeps the caller's list itself, so setGoods and clear change it too.
     */
    public RecommendCourseAdapter(List<CommodityDetails> goods, Context context) {
        this.goods = goods;
        this.context = context;
    }

    /**
     * Appends one page of goods after those already shown.
     */
    public void setGoods(List<CommodityDetails> page) {
        // Appends and does not replace: loading two pages of 10 gives 20 rows. Call clear first to
        // start over.
        goods.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        goods.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoodViewHolder(LayoutInflater.from(context).inflate(R.layout.item_commodity_good, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GoodViewHolder holder, int position) {
        CommodityDetails good = goods.get(position);
        holder.coverImage.setImageUrl(good.getCoverUrl(), App.imageLoader);
        holder.titleView.setText(good.getTitle());
        // The price text is formatted by CommodityAdapter.priceText.
        holder.priceView.setText(CommodityAdapter.priceText(good.getGoodsPrice()));
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    class GoodViewHolder extends RecyclerView.ViewHolder {

        private CircleNetworkImage coverImage;
        private TextView titleView;
        private TextView priceView;

        GoodViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.course_image_niv);
            titleView = itemView.findViewById(R.id.course_good_title);
            priceView = itemView.findViewById(R.id.price_tv);
            itemView.setOnClickListener(v -> {
                // Read at tap time, not bind time, so the id matches the row as it is now, even
                // after items shift. NO_POSITION, while an update is pending, drops the tap.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    context.startActivity(new Intent(context, CommodityDetailsActivity.class).putExtra("id", goods.get(position).getId()));
                }
            });
        }
    }
}
