/*
 * Lists the goods that can be promoted in a plain ListView, using the adapter's own copy set by
 * setData. Each bind picks the selling price from the good's activity state and shows it with
 * CommodityAdapter.priceText. The commission shown beside it is derived from that same price.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 推广中心的可推广商品：封面、标题、价格和推广可赚的佣金。Row clicks are handled by the list's
 * item click listener.
 */
public class CommodityListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null: it starts empty and is only cleared and refilled.
     */
    private List<CommodityDetails> commodities = new ArrayList<>();

    public CommodityListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items, so the caller may keep changing its own list.
     */
    public void setData(List<CommodityDetails> commodities) {
        this.commodities.clear();
        this.commodities.addAll(commodities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commodities.size();
    }

    @Override
    public Object getItem(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promotion_commodity, parent, false);
        }
        // Every field is set on each bind, so a recycled row shows nothing of its previous good.
        CommodityDetails commodity = commodities.get(position);
        ((CircleNetworkImage) convertView.findViewById(R.id.course_image_niv)).setImageUrl(commodity.getCoverUrl(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.course_good_title)).setText(commodity.getTitle());
        // Goods in a running activity (isActivity 1, state "2") sell at price, others at costPrice;
        // the commission is that price times commissionProportion, as the click handler computes it.
        String price = commodity.getIsActivity() == 1 && "2".equals(commodity.getState()) ? commodity.getPrice() : commodity.getCostPrice();
        ((TextView) convertView.findViewById(R.id.price_tv)).setText(CommodityAdapter.priceText(price));
        // For example, price "100" with commissionProportion "0.1" gives 10.0 and shows 赚￥10.00.
        // An empty or null price gives 0 without parsing the proportion and shows 赚￥0.00.
        // Locale.CHINA keeps a dot as the decimal point whatever the device locale.
        double commission = TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price) * Double.parseDouble(commodity.getCommissionProportion());
        ((TextView) convertView.findViewById(R.id.commission_tv)).setText(String.format(Locale.CHINA, "赚\uFFE5%.2f", commission));
        return convertView;
    }
}
