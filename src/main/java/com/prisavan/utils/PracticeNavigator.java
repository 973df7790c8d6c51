/*
 * The constructor resolves the title before launchActivity reads it. Type 30 bypasses the Intent
 * path and hands the course to PaperLoader. Every other handled type only chooses a target class
 * and its extras, which a single startActivity call at the end uses.
 */
package com.prisavan.utils;

import android.content.Intent;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ClosedPassVolumeActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;

/**
 * Maps a numeric practice type to the screen that runs it, passing the course id from App.getInstance().selectedCourse
 * along with the type and title.
 */
public class PracticeNavigator {

    /**
     * Selects both the default title in resolveTitle and the branch in launchActivity.
     */
    private int type;
    private String typeTitle;
    /**
     * Used as the Intent's source context, to start the next screen, and as the host passed to
     * PaperLoader for type 30.
     */
    private BaseActivity activity;

    public PracticeNavigator(int type, String typeTitle, BaseActivity activity) {
        this.type = type;
        this.typeTitle = typeTitle;
        this.activity = activity;

        // Only the exact empty string triggers a default; a null title stays null and a non-empty
        // one is kept.
        if ("".equals(typeTitle)) {
            resolveTitle();
        }
    }

    private void resolveTitle() {
        // Types without a case here, such as 156, 6, 20 or 294, keep the empty title.
        switch (type) {
            case 30: // 针对性练习
                typeTitle = "针对性练习";
                break;
            case 31: // 智能刷题
                typeTitle = "智能刷题";
                break;
            case 133: // 每日一练
                typeTitle = "每日一练";
                break;
            case 17: // 考点练习
                typeTitle = "考点练习";
                break;
            case 12: // 收藏练习
                typeTitle = "收藏练习";
                break;
            case 11: // 历年真题
                typeTitle = "历年真题";
                break;
            case 7: // 错题回顾
                typeTitle = "错题回顾";
                break;
            case 5: // 模拟测试
                typeTitle = "模拟测试";
                break;
        }
    }

    /**
     * Does nothing when the type is unknown or App.getInstance().selectedCourse is null, because next stays null and no
     * activity starts.
     */
    public void launchActivity() {
        Intent data = new Intent();
        // Stays null unless a branch picks a screen; the final check uses this to decide whether
        // anything starts.
        Class<?> next = null;
        switch (type) {
            case 30: // 针对性练习
                if (App.getInstance().selectedCourse != null) {
                    // Type 30 never sets next, so no Intent is started. PaperLoader receives the
                    // course id, and "-5" is passed to loadLastPaper.
                    new PaperLoader(activity, type, typeTitle, App.getInstance().selectedCourse.getId()).loadLastPaper("-5");
                }
                break;
            case 11: // 历年真题
            // Both 11 and 5 open TopicOfThePastYearsActivity and differ only in the type extra.
            case 5: // 模拟测试
                if (App.getInstance().selectedCourse != null) {
                    next = TopicOfThePastYearsActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 133: // 每日一练
                if (App.getInstance().selectedCourse != null) {
                    next = DailyPracticeActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 17: // 考点练习
                if (App.getInstance().selectedCourse != null) {
                    next = ExaminationPointExercisesActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 31: // 智能刷题
                if (App.getInstance().selectedCourse != null) {
                    // Same screen as type 17; only the type extra value of 31 tells them apart.
                    next = ExaminationPointExercisesActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 156:
                if (App.getInstance().selectedCourse != null) {
                    next = ClosedPassVolumeActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 12: // 收藏练习
                // No break: type 12 sets isWrong to false and falls into the type 7 branch, so
                // type 7 launches without any isWrong extra.
                data.putExtra("isWrong", false);
            case 7: // 错题回顾
                // Runs without checking App.getInstance().selectedCourse and sends no courseId, type or title.
                next = WrongTopicsAndCollectionActivity.class;
                break;
            case 6:
            // 6 and 293 share one screen, as do 20 and 21 below, and differ only in the type
            // extra.
            case 293:
                if (App.getInstance().selectedCourse != null) {
                    next = PreexamQuestionsActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 20:
            case 21:
                if (App.getInstance().selectedCourse != null) {
                    next = HighFrequencyQuestionBankActivity.class;
                    data.putExtra("courseId", App.getInstance().selectedCourse.getId());
                    data.putExtra("type", type);
                    data.putExtra("typeTitle", typeTitle);
                }
                break;
            case 294:
                if (App.getInstance().selectedCourse != null) {
                    next = MainActivity.class;
                    // Sends only showtag 1. courseId, type and title are not passed, even though a
                    // selected course is required.
                    data.putExtra("showtag", 1);
                }
                break;
        }
        if (next != null) {
            // The class is set here, once, so each branch only has to choose it and fill the
            // extras.
            data.setClass(activity, next);
            activity.startActivity(data);
        }
    }

}
