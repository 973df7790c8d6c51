/*
 * Collects a star rating and a written comment for one video and posts them to the evaluation
 * endpoint. The module and video id come from the launching Intent, and the course id comes from
 * App.getInstance().selectedCourse. The rating listener keeps starScore as a string and updates
 * the description text. The text watcher caps the comment at 200 characters, and the send button
 * runs validateAndSubmit, which calls submitEvaluation only when both fields are filled. The
 * request uses code 289: handleJsonResponse confirms, closes the screen and posts message 289,
 * while handleResponseError turns error code 40003 into a special-character alert.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.CustomToast;
import com.prisavan.view.FullRatingBar;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoEvaluationActivity extends BaseActivity implements View.OnClickListener {

    private EditText commentEdit;
    /**
     * Kept as a string so an empty value can mean no rating; it starts at "5", so sending without
     * touching the stars submits 5.
     */
    private String starScore = "5";
    private TextView wordCountView;
    /**
     * Filled from the comment box only in validateAndSubmit, just before the request is built.
     */
    private String adviseText;
    private String moduleName;
    private String videoId;
    private FullRatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_evaluation);
        readIntentExtras(getIntent());
        initViews();
        setRatingListener();
        watchCommentLength();
    }

    private void readIntentExtras(Intent intent) {
        moduleName = intent.getStringExtra("module");
        videoId = intent.getStringExtra("videoid");
    }

    private void initViews() {
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        ratingBar = findViewById(R.id.star1);
        commentEdit = findViewById(R.id.act_grade_edit);
        wordCountView = findViewById(R.id.tv_wordnumber);
    }

    /**
     * 计算输入字数，最多只能输入200字
     */
    private void watchCommentLength() {
        commentEdit.addTextChangedListener(new TextWatcher() {
            private int editStart;   //记录光标的位置
            private int editEnd;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                editStart = commentEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp was set in onTextChanged for the same edit, so the counter shows the new
                // length, e.g. "57/200".
                wordCountView.setText(temp.length() + "/200");
                editEnd = commentEdit.getSelectionEnd();
                if (temp.length() > 200) {
                    CustomToast mToast = CustomToast.makeText(VideoEvaluationActivity.this.getApplicationContext(), "最多输入200字符哦~", Toast.LENGTH_SHORT);
                    mToast.show();
                    // Removes the character just before the cursor. Changing the Editable fires
                    // this watcher again, so text over the limit loses one character per pass
                    // until 200 remain; a paste that reaches 203 runs three deletions.
                    commentEdit.getText().delete(editEnd - 1, editEnd);
                }
            }
        });
    }

    //输入框旁边文字的变化
    private void setRatingListener() {
        ratingBar.setOnRatingChangeListener(new FullRatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(float ratingCount) {
                // Zero becomes an empty string, which validateAndSubmit rejects and showRatingText
                // shows as a prompt.
                if (ratingCount == 0) {
                    starScore = "";
                } else {
                    // Math.round turns fractional ratings into whole stars, e.g. 3.5 becomes "4"
                    // and 3.4 becomes "3".
                    starScore = String.valueOf(Math.round(ratingCount));
                }
                showRatingText(starScore, R.id.text_star1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.tv_send:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }


    /**
     * 提交评分
     */
    public void submitEvaluation() {
        //发布中
        showProgress("发布中…");
        // Expects starScore and adviseText to be non-empty, which validateAndSubmit checks before
        // calling.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", App.getInstance().selectedCourse.getId());
        params.put("module", moduleName);
        // The rating string goes under key xing and the comment under advise.
        params.put("xing", starScore);
        params.put("advise", adviseText);
        params.put("vod_id", videoId);
        params.put("clientype", "androidapp");

        // The reply arrives in handleJsonResponse or handleResponseError with code 289.
        requestData(App.apiBaseUrl + "/knowPoint/evaluationKnowPointVideo", params, 289);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Posted from handleJsonResponse after finish has been called.
            case 289:
                CustomToast mToast = CustomToast.makeText(getApplicationContext(), "发布成功，感谢评价~", Toast.LENGTH_SHORT);
                mToast.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleResponseError(int reqCode, int errcode, String errmsg) {
        switch (reqCode) {
            case 289:
                // Error code 40003 gets a fixed special-character message; any other code shows
                // the server's errmsg.
                if (errcode == 40003){
                    showAlert("评价语不能包含特殊字符~");
                } else {
                    showAlert(errmsg);
                }
                break;
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int reqCode) {
        // The base handling runs first for every code; for 289 this method then shows a toast,
        // finishes and posts message 289.
        super.handleJsonResponse(response, reqCode);
                switch (reqCode) {
                    case 289:
                        CustomToast mToast = CustomToast.makeText(context, "提交成功，感谢您的评价~", Toast.LENGTH_SHORT);
                        mToast.show();
                        finish();
                        handler.obtainMessage(289).sendToTarget();
                        break;
                    default:
                        break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, so nothing posted to
            // handler runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 验证输入内容是否为空，是开始请求数据
     */
    private void validateAndSubmit() {
        adviseText = commentEdit.getText().toString();
        if (TextUtils.isEmpty(starScore) || TextUtils.isEmpty(adviseText)) {
            // When both are missing, only the rating hint appears, because the rating is checked
            // first.
            if (TextUtils.isEmpty(starScore)) {
                CustomToast mToast = CustomToast.makeText(getApplicationContext(), "请给一下小星星哦~", Toast.LENGTH_SHORT);
                mToast.show();
            } else {
                CustomToast mToast = CustomToast.makeText(getApplicationContext(), "请发表下心得~", Toast.LENGTH_SHORT);
                mToast.show();
            }
        } else {
            //发布评分
            submitEvaluation();
        }
    }

    /**
     * 根据评分改在评分说明
     */
    private void showRatingText(String rating_num, int rating_id) {
        String str;
        switch (rating_num) {
            case "1":
                str = "极差，课程很糟糕，我要吐槽";
                break;
            case "2":
                str = "差，我对课程不满意";
                break;
            case "3":
                str = "中评，课程很一般";
                break;
            case "4":
                str = "良好，课程还可以";
                break;
            // The default covers "5" and also the empty string, whose text is replaced below by
            // the prompt.
            default:
                str = "推荐，课程非常棒";
                break;
        }

        // The label view is looked up by the id passed in, so the caller chooses which rating text
        // to update.
        TextView tv = (TextView) findViewById(rating_id);
        if (!TextUtils.isEmpty(rating_num)) {
            tv.setText(str);
        } else {
            tv.setText("请滑动或点击星星评价");
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
