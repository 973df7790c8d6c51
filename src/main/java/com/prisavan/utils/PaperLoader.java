/*
 * Fetches a test paper from the study API and opens the matching screen for it. loadLastPaper asks
 * for the last paper of a unit and, depending on paperid, analysisMode and CurState, loads a fresh
 * paper, offers to restore the recorded one, opens the report, or prompts for an upgrade or an
 * agreement. loadNewPaper and loadRecordPaper both end in NewPaperListener, which parses the paper
 * and starts QuestionAct. Every request shows the activity's progress indicator, and the matching
 * listener or PaperErrorListener dismisses it.
 */
package com.prisavan.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.CommonDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class PaperLoader {
  private int learnType;
  private String typeTitle;
  private String courseId;
  private String unitId;
  /**
   * When true, the calling activity is finished once QuestionAct has started; set on each
   * loadNewPaper call, while loadRecordPaper reuses the last value.
   */
  private boolean finishAfterLoad = false;
  /**
   * Stays an empty string with the four-argument constructor, and then loadNewPaper sends no kpid.
   */
  private String kpId = "";
  /**
   * Passed unchanged to the next screen as isAnalysisMode; the value "2" makes loadLastPaper ask
   * before restoring a recorded paper instead of checking CurState.
   */
  private String analysisMode = "0";

  /**
   * A fresh listener is created for each request and kept in these fields.
   */
  private NewPaperListener paperListener;
  private LastPaperListener lastPaperListener;
  private PaperErrorListener errorListener;

  private BaseActivity activity;

  /**
   * unitId stays null until loadLastPaper sets it or the six-argument constructor supplies it.
   */
  public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId) {
    this.activity = activity;
    this.learnType = learnType;
    this.typeTitle = typeTitle;
    this.courseId = courseId;
  }

  public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpId) {
    this.activity = activity;
    this.learnType = learnType;
    this.typeTitle = typeTitle;
    this.courseId = courseId;
    this.kpId = kpId;
  }


  public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpId, String unitId) {
    this.activity = activity;
    this.learnType = learnType;
    this.typeTitle = typeTitle;
    this.courseId = courseId;
    this.kpId = kpId;
    this.unitId = unitId;
  }

  public void setAnalysisMode(String analysisMode) {
    this.analysisMode = analysisMode;
  }

  /**
   * Stores unitId for the follow-up loads, so loadPaper and loadRecordPaper reuse it. A null
   * courseId falls back to the app's selected course here, but loadNewPaper has no such fallback.
   */
  public void loadLastPaper(String unitId) {
    this.unitId = unitId;
    if (courseId == null) {
      courseId = App.getInstance().selectedCourse.getId();
    }
    HashMap<String, String> params = new HashMap<String, String>();

    params.put("uid", App.getAccount(activity).getUid());
    params.put("sessionid", App.getAccount(activity).getSessionid());
    params.put("courseid", courseId);
    params.put("unitid", unitId);
    params.put("market", App.channel);
    params.put("type", "" + learnType);
    // Unlike loadNewPaper, kpid is always sent here; a null kpId becomes the text "null" through
    // the concatenation.
    params.put("kpid", "" + kpId);
    activity.showProgress(true);
    lastPaperListener = new LastPaperListener();
    errorListener = new PaperErrorListener();
    VolleyHttpUtil.postForm(App.apiBaseUrl + "/study/getLastPaper", params, lastPaperListener, errorListener);
  }

  public void loadPaper() {
    // Keeps the calling activity open after QuestionAct starts.
    loadNewPaper(false);
  }

  public void loadNewPaper(boolean finishAfterLoad) {
    this.finishAfterLoad = finishAfterLoad;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", App.getAccount(activity).getUid());
    params.put("sessionid", App.getAccount(activity).getSessionid());
    params.put("courseid", courseId);
    params.put("unitid", unitId);
    params.put("market", App.channel);
    params.put("type", "" + learnType);
    // Learn type 17 asks for an ordered paper with isorder 1; every other type sends 0.
    params.put("isorder", learnType == 17 ? "1" : "0");
    if (kpId != null && !kpId.equals("")) {
      params.put("kpid", kpId);
    }
    activity.showProgress(true);
    paperListener = new NewPaperListener();
    errorListener = new PaperErrorListener();
    VolleyHttpUtil.postForm(App.apiBaseUrl + "/study/loadnewpaper", params, paperListener, errorListener);
  }

  /**
   * Fetches the stored paper with the given id; the reply goes through NewPaperListener exactly
   * like a new paper.
   */
  private void loadRecordPaper(String paperId) {
    HashMap<String, String> params = new HashMap<String, String>();

    params.put("uid", App.getAccount(activity).getUid());
    params.put("sessionid", App.getAccount(activity).getSessionid());
    params.put("courseid", courseId);
    params.put("unitid", unitId);
    params.put("market", App.channel);
    params.put("paperid", paperId);
    params.put("type", "" + learnType);
    activity.showProgress(true);

    paperListener = new NewPaperListener();
    errorListener = new PaperErrorListener();
    VolleyHttpUtil.postForm(App.apiBaseUrl + "/study/loadrecordpaper", params, paperListener, errorListener);
  }

  class NewPaperListener implements Response.Listener {
    @Override
    public void onResponse(Object response) {
      activity.dismissProgress();
      try {
        JSONObject json = new JSONObject(response.toString());

        int errorCode = json.optInt("errcode");
        String message = json.optString("errmsg");
        // optInt gives 0 when errcode is absent, so such a reply is treated as success.
        if (errorCode == 0) {
          TestPaperNew tpn = TestPaperNew.parse(json);

          Intent intent = new Intent(activity, QuestionAct.class);

          // The parsed paper is both stored on the App instance and put into the intent.
          App.getInstance().testPaper = tpn;
          intent.putExtra("isAnalysisMode", analysisMode);
          intent.putExtra("testpaper", tpn);
          intent.putExtra("learnType", String.valueOf(learnType));
          intent.putExtra("typetitle", typeTitle);
          intent.putExtra("unitid", unitId);
          intent.putExtra("courseid", courseId);
          intent.putExtra("kpId", kpId);

          activity.startActivity(intent);
          if (finishAfterLoad) {
            activity.finish();
          }
        } else {
          activity.showAlert(message);
        }

      } catch (Exception e) {
        // Parse or startup failures are only logged; progress was already dismissed above.
        e.printStackTrace();
      }
    }
  }

  class LastPaperListener implements Response.Listener {
    @Override
    public void onResponse(Object response) {
      activity.dismissProgress();

      try {
        JSONObject json = new JSONObject(response.toString());

        int errorCode = json.optInt("errcode");
        String message = json.optString("errmsg");

        if (errorCode == 0) {
          //paperid等于0时直接加载新试卷
          final String paperId = json.optString("paperid");

          // optString returns an empty string for a missing paperid, which does not match "0" and
          // so takes the record path.
          if (TextUtils.equals("0", paperId)) {
            loadPaper();
          } else {
            //如果是解析模式
            if (analysisMode.equals("2")) {
              // Confirm restores the recorded paper, cancel loads a new one; both go through
              // NewPaperListener.
              Resources resources = activity.getResources();
              activity.showCancelableTwoButtonDialog(null, "是否导入最近一次的学习记录？", resources.getString(R.string.app_confirm), new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(int which, View childView) {
                  loadRecordPaper(paperId);
                }
              }, resources.getString(R.string.app_cancel), new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(int which, View childView) {
                  loadPaper();
                }
              }, true);

            } else {
              String curState = json.optString("CurState");
              // CurState 1 opens the report for this paper through reportPaperId, 2 offers to
              // restore it, and any other value leaves the user where they are with progress
              // already dismissed.
              if (TextUtils.equals(curState, "1")) {
                if (courseId == null) {
                  courseId = App.getInstance().selectedCourse.getId();
                }
                Intent intent = new Intent();
                intent.putExtra("learnType", String.valueOf(learnType));
                intent.putExtra("typetitle", typeTitle);
                intent.putExtra("unitid", unitId);
                intent.putExtra("reportPaperId", paperId);
                intent.putExtra("isAnalysisMode", analysisMode);
                intent.putExtra("kpId", kpId);
                intent.putExtra("courseid", courseId);
                intent.setClass(activity, ReportActNew.class);
                activity.startActivity(intent);
              } else if (TextUtils.equals(curState, "2")) {
                Resources resources = activity.getResources();
                activity.showCancelableTwoButtonDialog(null, "是否导入最近一次的学习记录？", resources.getString(R.string.app_confirm), new CommonDialog.DialogClickListener() {
                  @Override
                  public void onClick(int which, View childView) {
                    loadRecordPaper(paperId);
                  }
                }, resources.getString(R.string.app_cancel), new CommonDialog.DialogClickListener() {
                  @Override
                  public void onClick(int which, View childView) {
                    loadPaper();
                  }
                }, true);
              }
            }
          }
        } else if (errorCode == 10004) {
          // Error 10004 offers the service selection screen with upcoursetag 1 and fromid 2;
          // declining only dismisses progress.
          Resources resources = activity.getResources();
          activity.showCancelableTwoButtonDialog("升级题库",
                  message, "升级题库", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View childView) {
                      activity.startActivity(new Intent(activity, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid",2));

                    }
                  }, "放弃", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View childView) {
                      activity.dismissProgress();
                    }
                  }, true);
        } else if (errorCode == 10003) {
          // Error 10003 sends the user to the agreement screen for this course with from set to
          // false.
          Resources resources = activity.getResources();
          activity.showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int which, View childView) {
              activity.startActivity(new Intent(activity, AgreementDetailsActivity.class).putExtra("courseid", courseId).putExtra("from", false));
            }
          }, "返 回", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(int which, View childView) {
              activity.dismissProgress();
            }
          }, true);
        } else {
          // Any other error code shows the server's errmsg.
          activity.showAlert(message);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  class PaperErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
      // Handles network failure for all three requests, since each one installs this listener.
      activity.dismissProgress();
      activity.showToast2(R.string.network_error);
    }
  }
}
