/*
 * Feeds a three-level course outline into an ExpandableListView. Chapters from getList() are the
 * groups, each chapter's getOnelist() sections are the children, and each section's getTwolist()
 * lessons are inflated as rows inside that section's own child view. Every child bind recomputes
 * whether the section has lessons, sets its state text, rebinds its title click and rebuilds its
 * lesson rows, all capturing that bind's positions. Clicks reach the optional OnItemClickListener
 * as index paths into these three lists.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ChaptersAndLessons;

import java.util.List;

/**
 * 课程章节（三级）：组为章，子项为节，节下面直接列出它的课。A tap on a section without lessons
 * reports onGroupClick(chapter, section); a tap on a lesson reports onChildClick(chapter, section,
 * lesson).
 */
public class ClassListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference. A null getList() counts as zero chapters, and a null getOnelist() as zero
     * sections in getChildrenCount.
     */
    private ChaptersAndLessons chaptersAndLessons;
    private OnItemClickListener listener;

    /**
     * The activity and module are the caller's: rows look the same for every module, and the
     * listener does the opening.
     */
    public ClassListAdapter(Context context, ChaptersAndLessons chaptersAndLessons, MainActivity activity, String module) {
        this.context = context;
        this.chaptersAndLessons = chaptersAndLessons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return chaptersAndLessons.getList() == null ? 0 : chaptersAndLessons.getList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChaptersAndLessons.ListBean.OnelistBean> sections = chaptersAndLessons.getList().get(groupPosition).getOnelist();
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chaptersAndLessons.getList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids here are plain positions, so they are not stable; returning false tells the list not to
     * rely on them across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_chapter, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.tv_title);
        titleView.setText(chaptersAndLessons.getList().get(groupPosition).getOne());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_section, parent, false);
        }
        ChaptersAndLessons.ListBean.OnelistBean section = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
        final List<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> lessons = section.getTwolist();
        // A section either shows its own state and takes the tap itself, or has lessons. In the
        // second case the state is blank and only the lesson rows react.
        final boolean hasLessons = lessons != null && lessons.size() > 0;
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(section.getTwo());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(hasLessons ? "" : stateText(section.getIsbuy(), section.getIsfree()));
        // Set on every bind so the lambda holds this bind's positions and hasLessons; a section
        // with lessons ignores title taps.
        convertView.findViewById(R.id.tv_title).setOnClickListener(v -> {
            if (!hasLessons && listener != null) {
                listener.onGroupClick(groupPosition, childPosition);
            }
        });
        // Lesson rows are rebuilt on every bind, so a recycled section never shows another's lessons.
        LinearLayout lessonLayout = convertView.findViewById(R.id.ll_lessons);
        lessonLayout.removeAllViews();
        if (hasLessons) {
            for (int i = 0; i < lessons.size(); i++) {
                // Copied to a final local because the lambda cannot capture the changing loop
                // index.
                final int lessonPosition = i;
                View lessonView = LayoutInflater.from(context).inflate(R.layout.item_class_lesson, lessonLayout, false);
                ((TextView) lessonView.findViewById(R.id.tv_title)).setText(lessons.get(i).getTitle());
                ((TextView) lessonView.findViewById(R.id.tv_state)).setText(stateText(lessons.get(i).getIsbuy(), lessons.get(i).getIsfree()));
                lessonView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onChildClick(groupPosition, childPosition, lessonPosition);
                    }
                });
                lessonLayout.addView(lessonView);
            }
        }
        return convertView;
    }

    /**
     * Same order as the click handling: bought, free trial, unlocked by practice, otherwise for sale.
     */
    static String stateText(String isbuy, String isfree) {
        // For example, isbuy "0" with isfree "2" gives 刷题解锁, while isbuy "1" gives 学习 whatever
        // isfree is. Null values match nothing and fall through to 购买.
        if ("1".equals(isbuy)) {
            return "学习";
        } else if ("1".equals(isfree)) {
            return "免费试听";
        } else if ("2".equals(isfree)) {
            return "刷题解锁";
        }
        return "购买";
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list treat every section row as selectable.
        return true;
    }

    public interface OnItemClickListener {
        /**
         * groupPosition indexes getList(), childPosition indexes the chapter's getOnelist(), and
         * listPosition indexes the section's getTwolist().
         */
        void onChildClick(int groupPosition, int childPosition, int listPosition);

        /**
         * Called with the chapter and section indexes; here listPosition is the section's position
         * within its chapter.
         */
        void onGroupClick(int groupPosition, int listPosition);
    }

    /**
     * Reported by the free-video catalogue: a video tap, or a tap on a video that has no id.
     */
    public interface OnChildClickListener {
        void onChildVideoClick(int groupPosition, int childPosition);

        void onChildEmptyClick(int groupPosition, int childPosition, int id);
    }
}
