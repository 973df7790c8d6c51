/*
 * Pages VIP course fragments, one per exam, and titles each tab with the exam's short title
 * through the tab adapter it extends.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP课程：一页一个考试，标签文字是考试的简称。
 */
public class CoursePagerAdapter extends TabPagerAdapter {

    public CoursePagerAdapter(FragmentManager fm) {
        // Starts with no pages until setData fills them.
        super(fm, new ArrayList<>());
    }

    /**
     * Page i is fragments.get(i), titled with exams.get(i)'s short title.
     */
    public void setData(List<Fragment> fragments, List<ExamByCategory.ExamListBean> exams) {
        this.fragments = fragments;
        // Titles follow the exams in order, so fragments and exams must line up index by index.
        List<String> titles = new ArrayList<>();
        for (ExamByCategory.ExamListBean exam : exams) {
            titles.add(exam.getShorttitle());
        }
        setTitles(titles);
    }
}
