/*
 * Backs an expandable list of report units, each of which expands to the knowledge points not yet
 * mastered in it. Group and child views are rebuilt from the units list on every call. Ids are
 * plain positions, so hasStableIds returns false. Tapping a point calls the listener with the unit
 * and point indexes, not the point itself, so the listener must resolve them against the same
 * list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.DetailsReport;

import java.util.List;

/**
 * 报告详情：组为单元，子项为该单元未掌握的考点；点考点报告(单元下标, 考点下标)。
 */
public class ReportExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * May be null; the list then shows no groups.
     */
    private List<DetailsReport.UnMasterListBean> units;
    private OnKnowPointClickListener listener;

    public ReportExpandableAdapter(Context context, List<DetailsReport.UnMasterListBean> units) {
        this.context = context;
        this.units = units;
    }

    public void setOnKnowPointClickListener(OnKnowPointClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit whose point list is null counts as having no children.
        List<DetailsReport.UnMasterListBean.KnowPointListBean> points = units.get(groupPosition).getKnowPointList();
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return units.get(groupPosition).getKnowPointList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within its group, which is enough because ids are not declared stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_chapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(units.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examination_point, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(units.get(groupPosition).getKnowPointList().get(childPosition).getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText("去练习");
        // Replaced on every bind, because it captures this view's group and child indexes, and
        // those change when the view is recycled.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onKnowPointClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so that child rows are enabled for selection in the list.
        return true;
    }

    public interface OnKnowPointClickListener {
        void onKnowPointClick(int groupPosition, int childPosition);
    }
}
