/*
 * Base for the video player screens: each subclass hands over its online player view through
 * initFields and its offline one through getOffLineVideoView, and the base wires them into
 * lifecycle events. It sets up the player library on create, paints the status bar black and logs
 * resume, destroy and back. When another activity is started, the offline player is marked paused,
 * but only if initFields returned a view.
 */
package com.prisavan.vitamio;

import android.content.Intent;
import android.os.Bundle;

import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.LogUtil;

import io.vov.vitamio.Vitamio;

public abstract class BaseVideoViewActivity extends BaseActivity {

    public abstract VitamioVideoView initFields();

    public abstract VitamioVideoViewOffLine getOffLineVideoView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateCompat(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 0xff000000 is opaque black in ARGB.
        ActivityUtils.setStatusBarColor(this, 0xff000000);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("BaseVideoViewAct", "onResume");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("BaseVideoViewAct", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtil.debug("BaseVideoViewAct", "onBackPressed");
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The test is on the view from initFields, yet it is the offline view that gets paused, so
        // a subclass whose initFields returns non-null must also return a non-null offline view.
        if (initFields() != null) {
            getOffLineVideoView().setPaused(true);
        }
        if (initFields() != null) {
            getOffLineVideoView().setPaused(true);
        }
    }

    @Override
    public void finish() {
        initFields();
        getOffLineVideoView();
        super.finish();
    }

}
