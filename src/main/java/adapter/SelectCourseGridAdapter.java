/*
 * Lets the user pick several subjects. Each row shows a title and a check box that mirrors the
 * item's state, and tapping the row flips that state in the caller's list. getItems returns that
 * same list so the caller can read the choices.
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
import com.prisavan.bean.SelectCourseGridData;

import java.util.List;

/**
 * 升级科目多选：一行一个科目和勾选框，点一行切换它的 state。
 */
public class SelectCourseGridAdapter extends BaseAdapter {

    private List<SelectCourseGridData> items;
    private Context context;

    /**
     * Keeps the caller's list itself; getItems returns it with the states the user set.
     */
    public SelectCourseGridAdapter(List<SelectCourseGridData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<SelectCourseGridData> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_course, parent, false);
            CheckBox checkBox = convertView.findViewById(R.id.id_check);
            // The check box ignores touches, so the row's click handler is the only place the
            // state changes and the box and the data stay in step.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }
        final SelectCourseGridData item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((CheckBox) convertView.findViewById(R.id.id_check)).setChecked(item.isState());
        // Flips the data and redraws all rows; the box is then set from isState when the row is
        // bound again, not flipped here.
        convertView.setOnClickListener(v -> {
            item.setState(!item.isState());
            notifyDataSetChanged();
        });
        return convertView;
    }
}
