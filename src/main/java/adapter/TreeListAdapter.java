/*
 * Shows a course outline of chapters, sections and lessons as one flat, indented list and handles
 * row taps. The caller's points list and id map hold the whole tree. visiblePoints is the filtered
 * list that every adapter method reads, and findVisiblePoints rebuilds it in the constructor and
 * on each notifyDataSetChanged. onItemClick changes the expand state and the stored open ids, then
 * notifies.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayChaptersAndLessonsActivityNew;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.TreePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程章节树（平铺的 ListView）：章、节、课按层级缩进，只显示祖先都已展开的节点。Tapping a chapter
 * or section opens or closes it and remembers the open one in the "parentPoint" preferences
 * ("parentPoint" for a chapter, "parentPoint1" for a section, with "courseid"); tapping a lesson
 * plays it when bought or free, otherwise opens the purchase screen.
 */
public class TreeListAdapter extends BaseAdapter {

    private String module;
    private MainActivity activity;
    private List<TreePoint> points;
    private HashMap<String, TreePoint> pointMap;
    private String courseId;
    private ChaptersAndLessons chaptersAndLessons;
    private SharedPreferences prefs;
    /**
     * Rows currently shown, in the order of points; positions given to getView and onItemClick
     * index this list, not points.
     */
    private List<TreePoint> visiblePoints = new ArrayList<>();

    /**
     * points and pointMap are the caller's, already sorted parent-first; visible rows are worked out
     * again on every notifyDataSetChanged. A null prefs falls back to the "parentPoint" file.
     */
    public TreeListAdapter(String module, MainActivity activity, List<TreePoint> points, HashMap<String, TreePoint> pointMap,
                           String courseId, ChaptersAndLessons chaptersAndLessons, SharedPreferences prefs) {
        this.module = module;
        this.activity = activity;
        this.points = points;
        this.pointMap = pointMap;
        this.courseId = courseId;
        this.chaptersAndLessons = chaptersAndLessons;
        this.prefs = prefs != null ? prefs : activity.getSharedPreferences("parentPoint", Context.MODE_PRIVATE);
        findVisiblePoints();
    }

    /**
     * A point is kept when the walk up its parents through pointMap meets only expanded ones
     * before reaching an id with no entry. Example: for a lesson under an expanded section under a
     * collapsed chapter, the walk stops at the chapter, which is not null, so the lesson is
     * hidden. Expand the chapter and the walk runs past it to a missing parent, so the lesson is
     * kept.
     */
    private void findVisiblePoints() {
        visiblePoints.clear();
        for (TreePoint point : points) {
            TreePoint parent = pointMap.get(point.getPARENTID());
            while (parent != null && parent.isExpand()) {
                parent = pointMap.get(parent.getPARENTID());
            }
            if (parent == null) {
                visiblePoints.add(point);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        findVisiblePoints();
        super.notifyDataSetChanged();
    }

    public void onItemClick(int position) {
        TreePoint point = visiblePoints.get(position);
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = point.getTwolistBean();
        if (lesson != null) {
            if ("1".equals(lesson.getIsbuy()) || "1".equals(lesson.getIsfree())) {
                Intent intent = PlayChaptersAndLessonsActivityNew.createIntent(activity);
                intent.putExtra("chaptersAndLessons", chaptersAndLessons);
                intent.putExtra("kpid", lesson.getVid());
                intent.putExtra("model", module);
                intent.putExtra("courseid", courseId);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, SelectServicesActivity.class);
                intent.putExtra("nodeid", lesson.getVid());
                intent.putExtra("upcoursetag", 0);
                intent.putExtra("module", module);
                intent.putExtra("fromid", 4);
                activity.startActivity(intent);
            }
            return;
        }
        point.setExpand(!point.isExpand());
        // Level "0" rows use the chapter key and every other level uses the section key, so one
        // chapter id and one section id are remembered at a time.
        String key = "0".equals(point.getLEVEL()) ? "parentPoint" : "parentPoint1";
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("courseid", courseId);
        if (point.isExpand()) {
            editor.putString(key, point.getID());
        } else if (point.getID().equals(prefs.getString(key, "-1"))) {
            editor.putString(key, "-1");
        }
        editor.apply();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visiblePoints.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_class_lesson, parent, false);
        }
        TreePoint point = visiblePoints.get(position);
        // Null for chapters and sections, which then get an empty state text; this also clears
        // text left on a recycled lesson row.
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = point.getTwolistBean();
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(point.getNAME());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(lesson != null ? ClassListAdapter.stateText(lesson.getIsbuy(), lesson.getIsfree()) : "");
        // 每级缩进 20dp
        int indent = (int) (20 * activity.getResources().getDisplayMetrics().density) * Integer.parseInt(point.getLEVEL());
        // Set on every call, because a recycled row may carry another level's indent; the top,
        // right and bottom paddings are kept.
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }
}
