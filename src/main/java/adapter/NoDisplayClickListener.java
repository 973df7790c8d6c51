/*
 * Shows a list of teachers, each row with head image, name, main subject, introduction and average
 * star rating. setData swaps in the caller's list and refreshes the rows. Row clicks are left to
 * the ListView's item click listener, so the star bar is made indicator-only and does not take
 * touches.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师简介列表（名字沿用调用方）：头像、姓名、主讲、简介和平均星级。Taps are handled by the list's
 * item click listener.
 */
public class NoDisplayClickListener extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount works before setData is first called.
     */
    private List<CommodityData.TeacherBean> teachers = new ArrayList<>();

    public NoDisplayClickListener(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so row i is the teacher its click handler reads.
     */
    public void setData(List<CommodityData.TeacherBean> teachers) {
        // Must not be null, since getCount reads its size.
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false);
            // Display only, so the row keeps its tap.
            ((RatingBar) convertView.findViewById(R.id.rb_star)).setIsIndicator(true);
        }
        // Every view is rebound on each call, because convertView may be a recycled row that
        // showed another teacher. A null main subject shows only the 主讲： prefix.
        CommodityData.TeacherBean teacher = teachers.get(position);
        ((CircleNetworkImage) convertView.findViewById(R.id.cni_headImg)).setImageUrl(teacher.getTeacherIcon(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(teacher.getTeacherName());
        ((TextView) convertView.findViewById(R.id.tv_grade)).setText("主讲：" + (teacher.getMainspeak() == null ? "" : teacher.getMainspeak()));
        ((TextView) convertView.findViewById(R.id.tv_introduce)).setText(teacher.getTeacherDetail());
        // An empty star value shows no stars.
        ((RatingBar) convertView.findViewById(R.id.rb_star)).setRating(TextUtils.isEmpty(teacher.getAvgXing()) ? 0 : Float.parseFloat(teacher.getAvgXing()));
        return convertView;
    }
}
