/*
 * Shows the teachers of a course or a video in a list and opens a teacher's detail page when one
 * is tapped. onCreateView reads the data from the fragment arguments before calling initViews,
 * because initViews decides what to show from them. Teachers from CommodityData are used first. If
 * there are none, a single teacher is assembled from the evaluation detail of MotionVideoData, and
 * if neither source yields a teacher the list stays unfilled and the empty view shows.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisavan.R;
import com.prisavan.activities.TeacherDetailsActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.view.MyListView;
import com.prisavan.utils.IpUtils;

import java.util.ArrayList;
import java.util.List;

import adapter.NoDisplayClickListener;

public class IntroductionTeachersFragment extends BaseFragmentNew {

    /**
     * 教师简介
     **/
    private MyListView teacherListView;
    private LinearLayout emptyView;
    private NoDisplayClickListener teacherAdapter;
    private CommodityData commodityData;
    /**
     * Starts empty and stays empty when neither source has a teacher; initViews replaces it with
     * the list from whichever source applies.
     */
    private List<CommodityData.TeacherBean> teachers = new ArrayList<>();
    private MotionVideoData motionVideoData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_teachers, null, false);

        if (getArguments() != null) {
            // Both extras are optional, and a missing key leaves its field null, which initViews
            // treats as no data from that source.
            commodityData = (CommodityData) getArguments().getSerializable("commodityData");
            motionVideoData = (MotionVideoData) getArguments().getSerializable("motionVideoData");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        /** 教师简介 **/
        teacherListView = (MyListView) view.findViewById(R.id.id_child_list_view);
        emptyView = (LinearLayout) view.findViewById(R.id.no_data);
        teacherAdapter = new NoDisplayClickListener(context);
        teacherListView.setAdapter(teacherAdapter);
        // Registering the empty view lets the list show the no-data layout by itself whenever the
        // adapter has no items.
        teacherListView.setEmptyView(emptyView);
        if (commodityData != null && commodityData.getTeachers() != null && commodityData.getTeachers().size() > 0) {
            teachers = commodityData.getTeachers();
        } else if (motionVideoData != null && motionVideoData.getEvaluationDetail() != null && motionVideoData.getEvaluationDetail().getTeacherid() != null) {
            CommodityData.TeacherBean teacherBean = new CommodityData.TeacherBean();
            teacherBean.setMainspeak(motionVideoData.getEvaluationDetail().getMainspeak());
            teacherBean.setTeacherDetail(motionVideoData.getEvaluationDetail().getTeacherDetail());
            teacherBean.setTeacherIcon(motionVideoData.getEvaluationDetail().getTeacherIcon());
            teacherBean.setTeacherid(motionVideoData.getEvaluationDetail().getTeacherid());
            teacherBean.setTeacherName(motionVideoData.getEvaluationDetail().getTeacherName());
            // A zero average rating is replaced by 5 on the evaluation object itself, so the
            // argument object keeps the new value. A stored 3 stays 3 and becomes the string "3"
            // on the bean.
            if (motionVideoData.getEvaluationDetail().getEvaluation().getAvgXing() == 0) {
                motionVideoData.getEvaluationDetail().getEvaluation().setAvgXing(5);
            }
            teacherBean.setAvgXing(motionVideoData.getEvaluationDetail().getEvaluation().getAvgXing() + "");
            // Starts a fresh list, so a second initViews call on the same instance does not add
            // the teacher again.
            teachers = new ArrayList<>();
            teachers.add(teacherBean);
        }
        // setData is skipped for an empty list, so on first load the adapter has no items and the
        // empty view is what appears.
        if (teachers != null && teachers.size() > 0) {
            teacherAdapter.setData(teachers);
        }
        teacherListView.setOnItemClickListener((parent, view1, position, id) -> {
            // A null entry at the tapped position shows a notice instead of opening the detail
            // page. The network check that follows means the detail page is started only when a
            // network is available.
            if (teachers.get(position) == null) {
                showProgressWithText("暂无教师详细信息~");
                return;
            }
            if (!IpUtils.isNetworkAvailable(context)) {
                showNetworkErrorToast();
                return;
            }
            Intent intent = new Intent(getActivity(), TeacherDetailsActivity.class);
            intent.putExtra("teacher_ID", teachers.get(position).getTeacherid());
            startActivity(intent);
        });
    }

}
