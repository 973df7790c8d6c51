/*
 * Offers a pre-exam package for purchase: a single-choice list of entries, an agreement that must
 * be accepted before ordering, and a countdown to local midnight. initViews binds the views, fills
 * escorts with three entries built in code (same name, price 100, first one checked), attaches
 * EscortAdapter and starts the timer. Tapping the agreement opens AgreementConfidentialityActivity
 * for a result that can check agreementRadio. The confirm button opens ConfirmationOrdersActivity
 * only when that radio is checked. The countdown is started on view creation and on each resume,
 * and it is cancelled and cleared on stop and on destroy.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.activities.AgreementConfidentialityActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.PreexamEscort;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.TimeUtil2;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import adapter.EscortAdapter;

public class GeneralPracticeFragment extends BaseFragmentNew implements View.OnClickListener, AdapterView.OnItemClickListener {
    View rootView;
    // 考试倒计时时间
    private TextView hourText;

    private TextView minuteText;

    private TextView secondText;
    // 阅读协议并且同注
    private TextView agreementText;
    // 确认购买
    private TextView confirmText;
    // 购买课程列表
    private ListView courseListView;
    // 课程列表adapter
    private EscortAdapter escortAdapter;

    /**
     * Backing data of the list. onItemClick keeps its check flags in step with the visible
     * checkboxes.
     */
    private List<PreexamEscort> escorts;

    private Intent intent;

    private RadioButton agreementRadio;

    /**
     * Set once a timer is started, and cleared on stop and destroy. startCountdown does nothing
     * while it is set.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.com_general_practice_fragment_layout, null, false);

        initViews(rootView);

        return rootView;
    }

    public void initViews(View rootView) {
        agreementRadio = (RadioButton) rootView.findViewById(R.id.general_practice_rb);
        hourText = (TextView) rootView.findViewById(R.id.general_practice_hour);
        minuteText = (TextView) rootView.findViewById(R.id.general_practice_minute);
        secondText = (TextView) rootView.findViewById(R.id.general_practice_second);
        agreementText = (TextView) rootView.findViewById(R.id.general_practice_agreement);
        agreementText.setOnClickListener(this);
        confirmText = (TextView) rootView.findViewById(R.id.general_practice_confirm);
        confirmText.setOnClickListener(this);
        courseListView = (ListView) rootView.findViewById(R.id.buy_course_lv);
        // The entries must exist before the adapter is built on them.
        loadEscorts();
        escortAdapter = new EscortAdapter(getActivity(), escorts,
                new EscortAdapter.OnItemCheckListener() {
                });
        courseListView.setAdapter(escortAdapter);
        courseListView.setOnItemClickListener(this);
        startCountdown();
    }

    public void loadEscorts() {
        escorts = new ArrayList<PreexamEscort>();
        // Three entries with the same name and price 100; only index 0 starts checked.
        for (int i = 0; i < 3; i++) {
            PreexamEscort escort;
            escort = new PreexamEscort();
            escort.setSubjectName("《考试名称》全i科");
            escort.setPrice(100);
            if (i == 0) {
                escort.setCheck(true);
            } else {
                escort.setCheck(false);
            }
            escorts.add(escort);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are bound once in onCreateView; only the countdown restarts on resume.
        startCountdown();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.general_practice_agreement:
                intent = new Intent(getActivity(), AgreementConfidentialityActivity.class);
                // Request code 0 is the one onActivityResult checks for the agreement result.
                startActivityForResult(intent, 0);
                break;
            case R.id.general_practice_confirm:
                submitOrder();
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.preexam_check);
        // The tapped row's checkbox is toggled, so tapping the checked row leaves nothing
        // selected, and every other row is unchecked. For example, with entry 0 checked, tapping
        // entry 2 clears 0 and checks 2.
        for (int i = 0; i < escorts.size(); i++) {
            if (i == position) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    escorts.get(i).setCheck(false);
                } else {
                    checkBox.setChecked(true);
                    escorts.get(i).setCheck(true);
                }

            } else {
                // getChildAt takes an index among visible children, so the data index is offset
                // by the first visible position; rows off screen have no child view.
                View child = parent.getChildAt(i - parent.getFirstVisiblePosition());
                if (child != null) {
                    CheckBox cbIsCheck = (CheckBox) child.findViewById(R.id.preexam_check);
                    cbIsCheck.setChecked(false);
                }
                // The data flag is cleared even for rows without a child view, so escorts keeps at
                // most one checked entry.
                escorts.get(i).setCheck(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the agreement screen checks the radio. A cancelled result (0)
        // leaves it as it was.
        if (requestCode == 0 && resultCode == 1) {
            agreementRadio.setChecked(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void submitOrder() {
        // The radio is the only gate; which escort is checked is not read before the order screen
        // opens.
        if (agreementRadio.isChecked()) {
            intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
            startActivity(intent);
        } else {
            CustomToast toast = CustomToast.makeText(getActivity(), "请先阅读《考前押宝协议》", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    public void startCountdown() {
        long nowTime = System.currentTimeMillis();
        // Start of the current local day in epoch milliseconds: adding the raw time-zone offset
        // moves now into local time, and the remainder modulo one day is the time since local
        // midnight. At 15:30 local time that remainder is 55,800,000 ms, so totalTime is
        // 86,400,000 - 55,800,000 = 30,600,000 ms, which is 8 h 30 min to midnight.
        long zeroTime = nowTime
                - (nowTime + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
        long totalTime = 24 * 60 * 60 * 1000 - (nowTime - zeroTime);
        // onCreateView and the first onResume both call this method, and the null check keeps a
        // second timer from starting. onStop clears the field, so the next onResume counts down
        // from the current time.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(totalTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Map<String, Long> time = TimeUtil2.splitDuration(millisUntilFinished);
                    // Hours are shown unpadded, while minutes and seconds get a leading zero below
                    // 10, so 8 h 5 min 3 s reads 8, 05, 03.
                    hourText.setText(time.get("hour").toString());
                    if (time.get("minute") < 10) {
                        minuteText.setText("0" + time.get("minute").toString());
                    } else {
                        minuteText.setText(time.get("minute").toString());
                    }
                    if (time.get("second") < 10) {
                        secondText.setText("0" + time.get("second").toString());
                    } else {
                        secondText.setText(time.get("second").toString());
                    }

                    LogUtil.debug("time", time.get("hour") + ":" + time.get("minute") + ":"
                            + time.get("second"));
                }

                @Override
                public void onFinish() {
                    // Runs when the countdown reaches midnight. It shows a toast and does not
                    // restart the timer.
                    CustomToast toast = CustomToast.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the field lets the next startCountdown build a timer from a
        // fresh remaining time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onStop has already run, the field is null and this does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
