/*
 * Runs a practice screen for a test paper. onCreate inflates the layout, creates an empty
 * TestPaperNew, wires the error-report link and the submit button, and shows a full-screen guide
 * dialog the first time the instance is created. The submit dialog and the back key both lead into
 * onBackPressed. That method branches on paperType: "46" leads to a submit confirmation and any
 * other value to a keep-record prompt. When the static studyMode is the analysis value, either
 * prompt finishes the activity at once.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.view.CommonDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class EPEBrusProblemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the analysis value is tested in this class; it short-circuits both back-press prompts.
     */
    public enum StudyMode {
        EnumStudyMode_Practice, // 练习
        EnumStudyMode_Exam, // 考试
        EnumStudyMode_Analysis // 分析练习
    };

    private ViewPager                         answerPager;
    public ArrayList<Fragment>       fragments     = new ArrayList<>();
    public int                                currentIndex  = 0;
    public long                               startTime     = 0;
    public long                               endTime       = 0;
    public long                               pauseTime     = 0;
    public int                                currentPosition  = -1 ;
    public TestPaperNew                       testPaper;
    private long                              lastClickTime = 0;
    public String                             paperType;
    public boolean                            autoSave      = true;
    public boolean                            confirmed     = true;
    public boolean                            isLoading     = false;
    private TextView                          errorCorrectionView,submitFinishView;
    private boolean                           submitted     = false;
    private ArrayList<String>                 selectedAnswers = new ArrayList<>();
    /**
     * Static, so a single value is shared by every instance in the process and keeps whatever was
     * last assigned; it starts as practice mode.
     */
    public static StudyMode                   studyMode     = StudyMode.EnumStudyMode_Practice;
    /**
     * Instance field, so it is true again in every newly created activity, including one rebuilt
     * after a configuration change.
     */
    private boolean                   firstLaunch   = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_epe_brush_problem_layout);
        // Created before initViews and initData run, so code reached from them or from the
        // listeners does not find testPaper null.
        testPaper = new TestPaperNew();
        initViews();
        initData();
        if (firstLaunch) {
            // 首次进入时显示提示框
            showPopupWindow();
            firstLaunch = false;
        }

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        errorCorrectionView = (TextView) findViewById(R.id.error_correction_tv);
        errorCorrectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the error-report screen with no extras; this activity stays on the back
                // stack underneath it.
                Intent intent = new Intent(EPEBrusProblemActivity.this,ErrorCrrectionActivity.class);
                startActivity(intent);
            }
        });

        answerPager = (ViewPager) findViewById(R.id.answer_vp);
        submitFinishView = (TextView) findViewById(R.id.submit_finsh_tv);
        // The submit view is routed to this class's own onClick, which checks the view id and the
        // submitted flag.
        submitFinishView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message from the handler, so nothing
        // posted earlier runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
        // TextUtils.equals accepts null, so a paperType that was never set compares unequal and
        // takes the keep-record branch.
        if (TextUtils.equals("46", paperType)) {
            showSubmitConfirm();
        } else {
            initFields();
        }
    }

    /**
     * 弹出交卷弹框
     */
    private void showSubmitDialog() {
        final Dialog dialog = new Dialog(this);
        // 背景点击无效
        dialog.setCanceledOnTouchOutside(false);
        // A dialog that is not cancelable also ignores the back key, so only its two buttons close
        // it.
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View addDialog = inflater.inflate(R.layout.act_evaluate_dialog, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        // Window features must be requested before content is added, which is why this call
        // precedes setContentView further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor with no padding leaves the inflated layout's own background and
        // margins as the only visible frame.
        win.getDecorView().setBackgroundColor(0);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();

        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

        lp = win.getAttributes();
        // Sizes come from the display and are truncated by the int cast; on a 1080 by 1920 display
        // the dialog is 831 wide and 921 high.
        lp.height = (int) (d.getHeight() * 0.48);
        lp.width = (int) (d.getWidth() * 0.77); // 宽度为屏幕的0.77
        win.setAttributes(lp);
        TextView leave = (TextView) addDialog.findViewById(R.id.sevaluate_leave);
        TextView evaluate = (TextView) addDialog.findViewById(R.id.evaluate_evaluate);
        TextView title = (TextView) addDialog.findViewById(R.id.title_tv);
        TextView message = (TextView) addDialog.findViewById(R.id.content_tv);
        leave.setText("取消");
        evaluate.setText("确认");
        title.setText("是否提交?");
        message.setText("检测到您还有未达题目，确认提交？");
        addDialog.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel only closes the dialog; the confirm button runs the back-press flow.
                dialog.dismiss();
            }
        });
        addDialog.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The next prompt, or finish, starts while this dialog is still showing; the
                // dialog is dismissed right after.
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(addDialog);
        dialog.show();
        VdsAgent.showDialog(dialog);

    }

    /**
     * 显示是否保留做题记录的提示框
     */
    public void initFields() {

        // In analysis mode the screen closes without asking.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }

        String message = "将此次做题记录保留";

        showCancelableTwoButtonDialog(getString(R.string.app_alert), message, "保留",
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int whichButton, View v) {
                    }
                }, "不保留", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int whichButton, View v) {

                    }
                }, true);

    }

    /**
     * 显示交卷确认框
     */
    private void showSubmitConfirm() {

        // Same analysis-mode exit as initFields, so in that mode the back key always closes the
        // screen, whatever paperType holds.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }

        String message = "确认交卷？";
        showCancelableTwoButtonDialog(getString(R.string.app_alert), message, "取消",
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        // Cancel hides any progress indicator that may be showing and leaves the
                        // screen open.
                        dismissProgress();
                    }
                }, "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        // Confirm only records the answer in the public confirmed flag.
                        confirmed = true;

                    }
                }, true);

    }


    /**
     * 弹出提示框
     */
    private void showPopupWindow () {
        // Built the same way as the submit dialog, but sized to the whole display.
        final Dialog dialog = new Dialog(this);
        // 背景点击无效
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View addDialog = inflater.inflate(R.layout.com_brush_problem_popw, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.getDecorView().setBackgroundColor(0);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();

        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

        lp = win.getAttributes();
        // Full display height and width, so the guide covers the screen; because the dialog is not
        // cancelable, only its two controls close it.
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        win.setAttributes(lp);
        // The main button and the close icon both only dismiss, so they behave the same.
        addDialog.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        addDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(addDialog);
        dialog.show();
        VdsAgent.showDialog(dialog);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the submit view opens the dialog, and only while submitted is false; any other view
        // routed here is ignored.
        if (v.getId() == R.id.submit_finsh_tv && !submitted) {
            showSubmitDialog();
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {

    }


}
