/*
 * Shows a report's unmastered entries as an expandable list. Groups are the list items and
 * children are their knowledge points. The list comes in through the constructor and is shared
 * with the adapter. Tapping a child looks up its unit id and starts an exercise paper for that
 * unit under the currently selected course. Expanding one group collapses all the others.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.DetailsReport;
import com.prisavan.utils.PaperLoader;

import java.util.List;

import adapter.ReportExpandableAdapter;

/**
 * 报告详情fragment
 */
@SuppressLint("ValidFragment")
public class DetailsOfTheReportFragment extends BaseFragmentNew implements
        ExpandableListView.OnGroupExpandListener,
        ReportExpandableAdapter.OnKnowPointClickListener {
    private ExpandableListView listView;
    private ReportExpandableAdapter adapter;
    /**
     * Supplied by the constructor rather than the arguments; the adapter and both callbacks index
     * into this same list.
     */
    private List<DetailsReport.UnMasterListBean> unmasteredList;
    private Context activityContext;

    @SuppressLint("ValidFragment")
    public DetailsOfTheReportFragment(List<DetailsReport.UnMasterListBean> unmasteredList) {
        this.unmasteredList = unmasteredList;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取布局
        View rootView = inflater.inflate(R.layout.details_of_the_report_fragment_layout, container, false);
        // Stored before the list is built because the adapter and the paper loader both take it.
        // The loader casts it to BaseActivity.
        activityContext = getActivity();
        //绑定组件
        setupList(rootView);
        //绑定监听器
        bindAdapter();
        return rootView;
    }

    private void setupList(View rootView) {
        listView = (ExpandableListView) rootView.findViewById(R.id.class_list_elv);
        //绑定监听器
        listView.setOnGroupExpandListener(this);
        //创建适配器
        adapter = new ReportExpandableAdapter(activityContext, unmasteredList);
        listView.setAdapter(adapter);
        //实现回调方法
        adapter.setOnKnowPointClickListener(this);
    }

    /**
     * Sets the expand listener again and installs a second adapter over the same list. The list
     * view keeps this second adapter, so click callbacks come from it.
     */
    private void bindAdapter() {
        //绑定组件监听
        listView.setOnGroupExpandListener(this);
        //适配器
        adapter = new ReportExpandableAdapter(activityContext, unmasteredList);
        //适配器
        listView.setAdapter(adapter);
        //监听器
        adapter.setOnKnowPointClickListener(this);
    }

    @Override
    public void onKnowPointClick(int knowPoint, int unit) {
        // knowPoint indexes the group and unit indexes the child within it, following the
        // adapter's group and child positions.
        DetailsReport.UnMasterListBean.KnowPointListBean bean = unmasteredList.get(knowPoint).getKnowPointList().get(unit);
        int unitId = bean.getUnitId();
        // Action code 31 and the title are passed to PaperLoader, which loads the latest paper for
        // this unit id under the selected course.
        new PaperLoader((BaseActivity) activityContext, 31, "考点练习", App.getInstance().selectedCourse.getId()).loadLastPaper(String.valueOf(unitId));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // 只保留当前展开的分组
        for (int i = 0; i < unmasteredList.size(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }
}
