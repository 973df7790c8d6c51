/*
 * Shows one row for each entry in a Collectiontips collect list, with the entry's title and its
 * collected count. Rows reuse a view holder kept in the view tag. Each bind sets a new click
 * listener that captures the row's position. When the count is above zero, that listener opens
 * WrongOrCollectUnitListActivity with the title, the count, the course id and a state of "2". The
 * count also decides which of two layouts is visible and whether the practice label shows, and
 * each visibility change is mirrored to VdsAgent.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.bean.Collectiontips;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CollectionTipsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used live on every call; it and its collect list must be non-null, or getCount throws.
     */
    private Collectiontips tips;


    public CollectionTipsAdapter(Context context, Collectiontips collectionTipsData) {
        this.context = context;
        this.tips = collectionTipsData;
    }

    @Override
    public int getCount() {
        // The size comes from the list held by tips; this adapter has no setter, so the data only
        // changes through that list itself.
        return tips.getCollectList().size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CollectionTipsViewHolder collectionTipsViewHolder;
        if (view == null) {
            collectionTipsViewHolder = new CollectionTipsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.collection_adapter_item, viewGroup, false);
            collectionTipsViewHolder.courseTitleText = (TextView) view.findViewById(R.id.course_title_tv);
            collectionTipsViewHolder.collectionNumText = (TextView) view.findViewById(R.id.collection_num_tv);
            collectionTipsViewHolder.practiceText = (TextView) view.findViewById(R.id.practice_tv);
            collectionTipsViewHolder.viewParsingText = (TextView) view.findViewById(R.id.view_parsing_tv);
            collectionTipsViewHolder.itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
            collectionTipsViewHolder.collectionNumLayout = (LinearLayout) view.findViewById(R.id.collection_num_ll);
            collectionTipsViewHolder.noCollectionNumLayout = (LinearLayout) view.findViewById(R.id.collection_no_num_ll);
            collectionTipsViewHolder.idTipText = (TextView) view.findViewById(R.id.id_tip_text);
            view.setTag(collectionTipsViewHolder);
        } else {
            collectionTipsViewHolder = (CollectionTipsViewHolder) view.getTag();
        }
        // 大题的点击事件
        collectionTipsViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO SDK before any app logic runs.
                VdsAgent.onClick(this, v);
                // Rows with zero collected items stay clickable but do nothing.
                if (tips.getCollectList().get(position).getNum() > 0) {
                    Intent intent = new Intent(context, WrongOrCollectUnitListActivity.class);
                    intent.putExtra("acTitle", tips.getCollectList().get(position).getTitle());
                    intent.putExtra("num", tips.getCollectList().get(position).getNum());
                    intent.putExtra("courseId", tips.getCollectList().get(position).getCourseId());
                    // The state is sent as the String "2", so the receiving screen must read it as
                    // a String extra.
                    intent.putExtra("state", "2");
                    context.startActivity(intent);
                }
            }
        });
        // 绑定数据
        collectionTipsViewHolder.courseTitleText.setText(tips.getCollectList().get(position).getTitle());
        // Appending the empty string turns the int count into text; passing the int directly would
        // be taken as a string resource id.
        collectionTipsViewHolder.collectionNumText.setText(tips.getCollectList().get(position).getNum() + "");
        // Both branches set all three views explicitly, because a recycled row may still carry the
        // visibility of its earlier entry. For example, a count of 3 shows the count layout and
        // the practice label, while a count of 0 shows only the empty layout.
        if (tips.getCollectList().get(position).getNum() > 0) {
            collectionTipsViewHolder.noCollectionNumLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.noCollectionNumLayout, View.GONE);
            collectionTipsViewHolder.collectionNumLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.collectionNumLayout, View.VISIBLE);
            collectionTipsViewHolder.practiceText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.practiceText, View.VISIBLE);
        } else {
            collectionTipsViewHolder.noCollectionNumLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.noCollectionNumLayout, View.VISIBLE);
            collectionTipsViewHolder.collectionNumLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.collectionNumLayout, View.GONE);
            collectionTipsViewHolder.practiceText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(collectionTipsViewHolder.practiceText, View.GONE);
        }
        return view;
    }

    class CollectionTipsViewHolder {
        private TextView courseTitleText;
        private TextView collectionNumText;
        private TextView practiceText;
        private TextView viewParsingText;
        private LinearLayout itemContainer;
        private LinearLayout collectionNumLayout;
        private LinearLayout noCollectionNumLayout;
        private TextView idTipText;
    }
}
