/*
 * Shows a splash advertisement taken from the launching intent, counts down on a skip label, then
 * opens the next screen chosen by the "act" extra and finishes itself. readIntent fills the target
 * screen and banner first, then initFields loads the first banner image and starts the countdown.
 * The countdown, the skip label, a missing or empty banner, and returning from the ad link all
 * call jumpToTarget, and a flag lets only the first of these calls start the next screen. Tapping
 * the image opens the ad link in its own screen and stops the automatic jump.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.HomePageViewImageView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 广告
 */
public class AdvertisementOneActivity extends BaseActivity implements View.OnClickListener {
    private TextView jumpView;
    /**
     * Seconds shown on the skip label, lowered by one per timer tick.
     */
    private int countdown = 5;
    /**
     * Cleared by either click so the timer no longer jumps; onResume performs the jump instead.
     */
    private boolean autoJumpEnabled = true;
    /**
     * Makes jumpToTarget one-shot, since several paths can call it.
     */
    private boolean jumped = false;
    /**
     * Instance used only for its class when building the launch intent.
     */
    private Activity targetActivity;
    private ADMData banner = null;
    private HomeSelectCourse homeSelectCourse;

    /**
     * Starting at 5, ticks show 4, 3, 2 and 1 about a second apart, and the fifth tick, about 5
     * seconds in, jumps; at 1 no new tick is queued, so the timer stops either way.
     */
    private Handler handler2 = new Handler(msg -> {
        switch (msg.what) {
            case 1001:
                if (countdown == 1) {
                    if (autoJumpEnabled) {
                        jumpToTarget();
                    }
                } else {
                    countdown--;
                    updateCountdown();
                }
                break;
        }
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initFields();
    }

    private void initFields() {
        readIntent();
        HomePageViewImageView homePageViewImageView = findViewById(R.id.id_image);
        homePageViewImageView.setOnClickListener(this);
        // A null banner has already jumped inside readIntent, so this call returns early; the
        // views below are still set up.
        if (banner == null) {
            jumpToTarget();
        } else {
            if ((banner.getList().size() > 0)) {
                homePageViewImageView.setImageUrl(banner.getList().get(0).getImg(), App.imageLoader);
            } else {
                jumpToTarget();
            }
        }

        jumpView = findViewById(R.id.id_jump);
        jumpView.setOnClickListener(this);
        updateCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the image tap opens the ad screen, coming back here resumes and goes straight on
        // to the target.
        if (!autoJumpEnabled) {
            jumpToTarget();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            switch (intent.getStringExtra("act")) {
                case "main":
                    targetActivity = new MainActivity();
                    if (intent.getSerializableExtra("homeSelectCourse") != null) {
                        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
                    }
                    break;
                case "login":
                    targetActivity = new ChooseLoginModeActivity();
                    break;
                case "selectExamin":
                    targetActivity = new SelectExaminActivity();
                    break;
                case "selectSubject":
                    targetActivity = new SelectSubjectActivity();
                    break;
            }
        }

        // With no banner, the jump happens here, before any view is looked up.
        if (intent != null) {
            if (intent.getSerializableExtra("banner") == null) {
                jumpToTarget();
            } else {
                banner = (ADMData) intent.getSerializableExtra("banner");
            }
        }
    }

    private void jumpToTarget() {
        if (jumped) {
            return;
        }
        // homeSelectCourse is only read for the "main" target, so only that screen receives it.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", homeSelectCourse);
        }
        // Set before starting the activity so any later call returns at once.
        jumped = true;
        startActivity(intent);
        finish();
    }

    private void updateCountdown() {
        String countdownText = "" + String.valueOf(countdown) + "";
        jumpView.setText(countdownText);
        // Each displayed value queues the next tick, chaining the countdown.
        if (handler2 != null) {
            handler2.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_jump:
                autoJumpEnabled = false;
                jumpToTarget();
                break;
            case R.id.id_image:
                autoJumpEnabled = false;
                if (!banner.getList().get(0).getLink().equals("")) {
                    String url = banner.getList().get(0).getLink();
                    if (!url.contains("http")) {
                        url = "https://" + url;
                    }
                    context.startActivity(new Intent(context, AdvertisementActivity.class)
                            .putExtra("link", url)
                            .putExtra("state", "1"));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so only the skip label or the timer leaves this screen.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the handler stops updateCountdown from queuing further ticks.
        if (handler2 != null) {
            handler2 = null;
        }
    }
}
