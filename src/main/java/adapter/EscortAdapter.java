/*
 * Lists pre-exam escort packages with a check box each and keeps the checked flag on the
 * PreexamEscort objects from the caller's list. getView draws each box from its escort without
 * firing the listener. It then installs a listener that writes later changes back to the escort
 * and reports them with the row position.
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
import com.prisavan.bean.PreexamEscort;

import java.util.List;

/**
 * 考前护航的套餐：勾选框、科目名和价格。The list's item click moves the check; each change of a
 * check box is written to its escort and reported to the listener.
 */
public class EscortAdapter extends BaseAdapter {

    private Context context;
    private List<PreexamEscort> escorts;
    /**
     * Passed in at construction and called on every reported change.
     */
    private OnItemCheckListener listener;

    public EscortAdapter(Context context, List<PreexamEscort> escorts, OnItemCheckListener listener) {
        this.context = context;
        this.escorts = escorts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return escorts.size();
    }

    @Override
    public Object getItem(int position) {
        return escorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_preexam_escort, parent, false);
        }
        final PreexamEscort escort = escorts.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(escort.getSubjectName());
        ((TextView) convertView.findViewById(R.id.price_tv)).setText("\uFFE5" + escort.getPrice());
        CheckBox checkBox = convertView.findViewById(R.id.preexam_check);
        // The row takes the tap; the box only shows the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Binding sets the box without reporting; later changes come from the caller's item click.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(escort.isCheck());
        // Installed after setChecked, so only changes made after binding reach the escort and the
        // listener, for example toggling the row's box on an item click. The lambda holds this
        // bind's escort and position.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            escort.setCheck(isChecked);
            listener.onItemCheck(position, isChecked);
        });
        return convertView;
    }

    public interface OnItemCheckListener {
        /**
         * With a default body the interface has no abstract method, so implementers override it
         * only if they need the reports.
         */
        default void onItemCheck(int position, boolean isChecked) {
        }
    }
}
