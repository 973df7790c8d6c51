/*
 * Drives an expandable list where each group is a unit and each child is a knowledge point already
 * loaded into that unit. Rows show done/total counts and accuracy. They prefer figures from the
 * latest analysis passed to showUnitAnalysis or showKnowPointAnalysis and fall back to the unit's
 * or point's own fields. Group taps go to whichever host is set, the fragment or the activity,
 * which loads, expands or collapses the unit; point taps go to the listener. Every setter replaces
 * a field and calls notifyDataSetChanged, so rows are redrawn from the current state.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.fragments.module.ModuleHomeFragment1;

import java.util.ArrayList;

/**
 * 单元/考点手风琴：组为单元，子项为单元下已加载的考点，每行带刷题分析（已做/总题数、正确率）。
 * A tap on a closed unit asks the host to load its points (the host expands it when they arrive),
 * a tap on an open unit asks the host to close it, and a tap on a point goes to the listener.
 */
public class ExaminationPointAdapter extends BaseExpandableListAdapter {

    private Context context;
    // Exactly one host is set: the exercises screen or the home page module.
    private ExaminationPointExercisesActivity activity;
    private ModuleHomeFragment1 fragment;
    private ArrayList<ChapterUnti> chapters;
    /**
     * Position of the unit drawn in the theme colour, updated on every group tap; setData does not
     * reset it.
     */
    private int selectedGroup;
    /**
     * Latest per-unit figures, matched to units by id. It is null until showUnitAnalysis is
     * called, so rows fall back to each unit's own counts.
     */
    private ShuatiAnalysisData unitAnalysis;
    /**
     * Latest per-point figures, matched by knowledge point id. It is null until
     * showKnowPointAnalysis is called.
     */
    private ShuatiAnalysisData knowPointAnalysis;
    private OnChildItemClickListener listener;

    /**
     * The context is the exercises screen. type is the host's practice type; rows look the same
     * for every type.
     */
    public ExaminationPointAdapter(Context context, ArrayList<ChapterUnti> chapters, int type) {
        // Delegates with no fragment and unit 0 preselected, then sets the activity. The cast
        // throws ClassCastException if the context is any other class.
        this(context, null, chapters, 0, type);
        this.activity = (ExaminationPointExercisesActivity) context;
    }

    /**
     * Hosted by the home page module; selectedGroup is the unit shown as chosen until another is
     * tapped.
     */
    public ExaminationPointAdapter(Context context, ModuleHomeFragment1 fragment, ArrayList<ChapterUnti> chapters, int selectedGroup, int type) {
        this.context = context;
        this.fragment = fragment;
        this.chapters = chapters;
        // activity stays null on this path, which hides the practice button and sends group taps
        // to the fragment.
        this.selectedGroup = selectedGroup;
    }

    public void setData(ArrayList<ChapterUnti> chapters) {
        // Keeps the caller's list itself, not a copy.
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    public void showUnitAnalysis(ShuatiAnalysisData analysis) {
        this.unitAnalysis = analysis;
        notifyDataSetChanged();
    }

    public void showKnowPointAnalysis(ShuatiAnalysisData analysis) {
        this.knowPointAnalysis = analysis;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit whose points are not loaded yet has a null list and shows no children.
        ArrayList<KnowPoint> points = chapters.get(groupPosition).getKnowPoints();
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getKnowPoints().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that change with the data, so the list is told not to rely on
        // them.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examination_unit, parent, false);
        }
        ChapterUnti chapter = chapters.get(groupPosition);
        TextView titleView = convertView.findViewById(R.id.tv_title);
        titleView.setText(chapter.getTitle());
        // The last tapped unit, or the preselected one, gets the theme colour; every other unit is
        // dark grey.
        titleView.setTextColor(context.getResources().getColor(groupPosition == selectedGroup ? R.color.theme_bar_title : R.color.g333333));
        // A matching analysis entry overrides the done count and accuracy, while the question
        // total always comes from the unit. For example, with no match and null unit fields on a
        // 40-question unit, the row reads "已做 0/40 题  正确率 0%".
        ShuatiAnalysisData.ListBean analysis = find(unitAnalysis, chapter.getUnitid());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(analysisText(
                analysis != null ? analysis.getStudyNum() : chapter.getUnitStudyNum(),
                chapter.getUnitQuestionNum(),
                analysis != null ? analysis.getAccuracy() : chapter.getAccuracy()));
        // isExpanded is captured at bind time. The list is redrawn after each tap, so the listener
        // acts on the state the row was last drawn with.
        convertView.setOnClickListener(v -> {
            // Set before the host call, so the redraw at the end of the click highlights the
            // tapped unit whatever the host does.
            selectedGroup = groupPosition;
            if (fragment != null) {
                if (isExpanded) {
                    fragment.collapseChapter(groupPosition);
                } else {
                    fragment.onChapterSelected(groupPosition);
                }
            } else if (isExpanded) {
                activity.collapseGroup(groupPosition);
            } else {
                activity.selectUnit(groupPosition);
            }
            notifyDataSetChanged();
        });
        // Whole-unit practice is offered by the exercises screen only.
        View practiceView = convertView.findViewById(R.id.tv_practice);
        practiceView.setVisibility(activity != null ? View.VISIBLE : View.GONE);
        // Set even when the button is hidden; a GONE view receives no taps, so this only fires
        // when activity is set.
        practiceView.setOnClickListener(v -> activity.startUnitPractice(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examination_point, parent, false);
        }
        // Reached only for positions below getChildrenCount, so the points list is non-null here.
        KnowPoint point = chapters.get(groupPosition).getKnowPoints().get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(point.getTitle());
        // Points are looked up by getKnowPointId in the point analysis, which is separate from the
        // unit analysis.
        ShuatiAnalysisData.ListBean analysis = find(knowPointAnalysis, point.getKnowPointId());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(analysisText(
                analysis != null ? analysis.getStudyNum() : point.getKnowPointStudyNum(),
                point.getKnowPointQuestionNum(),
                analysis != null ? analysis.getAccuracy() : point.getAccuracy()));
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                // Without a listener, a tap on a point does nothing.
                listener.onChildClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    /**
     * Linear search that returns the first entry whose id equals the given id. It returns null
     * when there is no data, no list, no id or no match, and callers then use the row's own
     * figures.
     */
    private static ShuatiAnalysisData.ListBean find(ShuatiAnalysisData data, String id) {
        if (data != null && data.getList() != null && id != null) {
            for (ShuatiAnalysisData.ListBean bean : data.getList()) {
                if (id.equals(bean.getId())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * e.g. "已做 12/40 题  正确率 75%"; a missing count or accuracy shows as 0.
     */
    private static String analysisText(String studyNum, int questionNum, String accuracy) {
        return "已做 " + (studyNum == null ? "0" : studyNum) + "/" + questionNum + " 题  正确率 " + (accuracy == null ? "0" : accuracy) + "%";
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnChildItemClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }
}
