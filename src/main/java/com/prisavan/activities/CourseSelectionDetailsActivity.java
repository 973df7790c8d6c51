/*
 * Lists the exams carried in the ExamByCategory extra and opens the goods screen for a tapped
 * exam. The list never changes after onCreate, so the adapter and the empty view are set once.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

import adapter.ExamAdapter;

/**
 * 选课详情 of one exam category (extras title, bigClass, ExamByCategory): its exams; an exam opens
 * its goods (CourseGoodsActivity), as the teacher tab does. The exams come with the extra, so
 * nothing is requested.
 */
public class CourseSelectionDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection_details);
        ((TextView) findViewById(R.id.tetle_tv)).setText(getIntent().getStringExtra("title"));
        ExamByCategory category = (ExamByCategory) getIntent().getSerializableExtra("ExamByCategory");
        // A missing extra or a null exam list becomes an empty list, which the adapter accepts and
        // which shows the no-data view.
        final List<ExamByCategory.ExamListBean> exams = category != null && category.getExamList() != null
                ? category.getExamList() : new ArrayList<ExamByCategory.ExamListBean>();
        RecyclerView examList = findViewById(R.id.rv_examlist);
        examList.setLayoutManager(new LinearLayoutManager(this));
        ExamAdapter adapter = new ExamAdapter(exams);
        adapter.setOnItemClickListener((view, data, position) -> {
            ExamByCategory.ExamListBean exam = exams.get(position);
            // These are the keys CourseGoodsActivity reads. The exam's industry id becomes
            // bigClass and its own id becomes categoryId, so the goods request narrows to this
            // exam.
            startActivity(new Intent(context, CourseGoodsActivity.class)
                    .putExtra("bigClass", exam.getIndustryId())
                    .putExtra("categoryId", exam.getId())
                    .putExtra("courseName", exam.getTitle()));
        });
        examList.setAdapter(adapter);
        findViewById(R.id.no_data).setVisibility(exams.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
