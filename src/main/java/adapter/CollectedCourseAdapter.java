/*
 * Backs a ListView of collected courses. setCourses swaps in the list and triggers a redraw, and
 * getCount sizes the list from it. getView inflates or recycles a row, caches its views in a
 * holder stored as the view tag, then fills in the title, cover and two prices for that position.
 * The cover is loaded through the shared App.imageLoader, and the second price is drawn struck
 * through.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.DensityUtil;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/*
 * 已收藏课程列表adapter
 */
public class CollectedCourseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and visible to the package; it starts empty, so getCount returns 0 before
     * setCourses is called, and passing null to setCourses makes getCount throw.
     */
    List<CollectedCourse> courses = new ArrayList<>();


    public CollectedCourseAdapter(Context context) {
        this.context = context;
    }
    
    public void setCourses(List<CollectedCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the course at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CollectedCourseViewHolder collectedViewHolder;
        if (view == null) {
            collectedViewHolder = new CollectedCourseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.collected_lessons_adapter_item, viewGroup, false);
            collectedViewHolder.titleText = (TextView) view.findViewById(R.id.collected_course_title_tv);
            collectedViewHolder.coverImage = (CircleNetworkImage) view.findViewById(R.id.collected_course_niv);
            // The 7dp corner radius is converted to pixels for this screen once, at inflate time,
            // because the holder is reused after that.
            collectedViewHolder.coverImage.setRoundCorner(true, DensityUtil.dp2px(context, 7f));
            collectedViewHolder.truePriceText = (TextView) view.findViewById(R.id.true_price_tv);
            collectedViewHolder.falsePriceText = (TextView) view.findViewById(R.id.false_price_tv);
            //给原价加上删除线
            collectedViewHolder.falsePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(collectedViewHolder);
        } else {
            collectedViewHolder = (CollectedCourseViewHolder) view.getTag();
        }
        //设置课程信息
        collectedViewHolder.titleText.setText(courses.get(i).getCoursename() + "-" + courses.get(i).getTitle());
        collectedViewHolder.coverImage.setImageUrl(courses.get(i).getCover(), App.imageLoader);
        // Both prices go through Double.valueOf and DateUtils.formatMoney before the fullwidth yen
        // sign is put in front.
        collectedViewHolder.truePriceText.setText(String.format("￥%s", DateUtils.formatMoney(Double.valueOf(courses.get(i).getPrice()))));
        collectedViewHolder.falsePriceText.setText(String.format("￥%s", DateUtils.formatMoney(Double.valueOf(courses.get(i).getCostprice()))));
        return view;
    }

    class CollectedCourseViewHolder{
        private TextView titleText;
        private CircleNetworkImage coverImage;
        private TextView truePriceText;
        private TextView falsePriceText;
    }
}
