/*
 * Extends the ExoPlayer PlayerView with overlays: a loading view with a speed readout, a toast, a
 * gesture indicator, a mobile-network prompt and a "more" menu for speed, definition and frame
 * ratio. It also adds touch gestures for brightness, volume and seeking. The constructor inflates
 * the overlays above the controller and registers this view for player-state,
 * controller-visibility, network and rotation callbacks. Those callbacks and onClick toggle
 * overlays through shared flags such as locked, orientationFixed, networkAvailable and
 * recordHistory, and report a PlayState to an optional PlaybackListener. Callers start media with
 * playUrl or playUri and finish with release.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import be.p_2;

import bf.af_2;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.VideoHistory;
import com.prisavan.utils.LogUtil;
import com.google.android.exoplayer2.aa_2;
import com.google.android.exoplayer2.ab_2;
import com.google.android.exoplayer2.ak_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.y_2;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * ExoPlayerView 采用 exoPlayer 播放组件
 */
public class ExoVideoView extends PlayerView implements View.OnClickListener, NetWorkReceiver.NetworkChangeListener,
        OrientationManager.OrientationCallback, aa_2.a_2, PlayerControlView.b_2 {

    private final String tag = this.getClass().getSimpleName();
    /**
     * 播放主要状态
     */
    public enum PlayState{
        /**
         * Values reported to PlaybackListener from the numeric state callback: 1 gives IDLE, 2
         * gives BUFFERING, 4 gives ENDED, and 3 gives PLAYING or PAUSE depending on playWhenReady.
         */
        IDLE, BUFFERING, PLAYING, PAUSE, ENDED
    }
    /**
     * Text of the toast shown when the state callback reports 4; clicking that toast calls
     * togglePlayback.
     */
    private CharSequence completionText = "视频已播放完成，点击重新播放";
    private j_2 player;
    /**
     * Built once in the constructor; createDataSourceFactory returns this same instance whenever
     * it is already set.
     */
    private be.h_2.a_2 dataSourceFactory;
    private GestureDetector gestureDetector;
    /**
     * Enabled in the constructor. Only setOrientationFixed and releaseOrientationDetector disable
     * it, and nothing in this class enables it again.
     */
    private OrientationManager orientationDetector;
    /**
     * Shared buffer and formatter passed to af_2.a on every gesture-overlay update, so each update
     * reuses the same objects instead of allocating new ones.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private NetWorkReceiver networkReceiver;
    /**
     * The Activity window's own attribute object, captured once; the brightness gesture edits
     * screenBrightness on it and writes it back with setAttributes.
     */
    private WindowManager.LayoutParams windowParams;
    private AudioManager audioManager;
    private Context context;
    private Activity activity;
    private PlaybackListener listener;
    /**
     * 是否开启锁屏
     */
    private boolean locked = false;
    /**
     * 是否固定屏幕方向
     */
    private boolean orientationFixed = false;
    /**
     * Turned off on state 1 and when locking, turned on again on state 3 and when unlocking;
     * onScroll ignores all gestures while it is false.
     */
    private boolean gesturesEnabled = true;
    /**
     * A horizontal drag only moves seekTarget while seeking is true; onTouchEvent hands the final
     * target to player.a when the finger lifts, then clears the flag.
     */
    private boolean seeking = false;
    /**
     * Stays false until onNetworkChanged reports a type other than -1; while it is false the
     * download, share, speed and definition buttons do nothing.
     */
    private boolean networkAvailable = false;
    /**
     * Set by setCoverUrl only for a non-empty url; playUri shows the cover image only when it is
     * true.
     */
    private boolean hasCover = false;
    /**
     * When true, refreshLayout hides the download and definition buttons, setLoadingVisibility
     * hides the speed readout, and playback progress is saved and restored through historyPrefs.
     */
    private boolean recordHistory = false;
    private boolean wifiNetwork = false;
    /**
     * After any setPlaybackSpeed call this holds one of 0.75, 1, 1.25, 1.5, 1.75 or 2.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Definition code used by onClick, getDefinitionName and setPreviousDefinitionView: 0 normal,
     * 1 sd, 2 hd, 3 fhd, 4 original.
     */
    private int definition = 0;
    private int maxVolume;
    /**
     * Portrait height restored when leaving landscape. It is re-read whenever it is not positive,
     * so MATCH_PARENT (-1) or WRAP_CONTENT (-2) is re-read on every applyOrientation call.
     */
    private int originalHeight;
    private long seekTarget;
    /**
     * A percentage from 0 to 100 of the music stream's maximum, not a stream index; for example,
     * stream level 7 of 15 gives 46.67.
     */
    private float volume;
    /**
     * Chosen on the first scroll of a touch and kept until onTouchEvent resets it to None on
     * ACTION_UP or ACTION_CANCEL, so one drag never switches between brightness, volume and seek.
     */
    private GestureMode gestureMode = GestureMode.None;
    private View statusBar;
    private View topContainer;
    private View bottomContainer;
    private NetworkImageView coverImage;
    private TextView titleText;
    private View loadingView;
    private TextView loadingSpeedText;
    private View toastView;
    private ImageView toastIcon;
    private TextView toastText;
    private View gestureView;
    private View gestureTextContainer;
    private TextView gestureCurPositionText;
    private TextView gestureDurationText;
    private AppCompatSeekBar gestureSeekBar;
    private ImageView gestureIcon;
    private View networkView;
    private View networkStatusBar;
    private View loadingStatusBar;
    private View moreMenuView;
    private View speedContainer;
    private View frameRatioContainer;
    private View definitionContainer;

    private View networkBackButton;
    private View loadingBackButton;
    private View backButton;
    private View downloadButton;
    private View shareButton;
    private View moreButton;
    private View fullscreenButton;
    private View lockButton;
    private TextView speedText;
    private TextView definitionText;
    private View networkPlayButton;

    private View speed075View;
    private View speed1View;
    private View speed125View;
    private View speed15View;
    private View speed175View;
    private View speed2View;
    private View selectedSpeedView;

    private View definitionOriginalView;
    private View definitionFhdView;
    private View definitionHdView;
    private View definitionSdView;
    private View definitionNormalView;
    private View selectedDefinitionView;

    private View frameDefaultView;
    private View frameFillView;
    private View frameCenterView;
    private View selectedFrameView;

    private Uri videoUri;
    /**
     * Starts at DEFAULT to match frameDefaultView, which bindControls marks as selected.
     */
    private ScaleMode scaleMode = ScaleMode.DEFAULT;
    /**
     * Stays null until setRecordHistory changes the flag; while it is null, loadHistory returns an
     * empty VideoHistory and saveHistory writes nothing.
     */
    private SharedPreferences historyPrefs;
    private VideoHistory localVideoHistory;

    /**
     * Bound to the looper of the thread that builds the view. Message 4 hides the toast; showToast
     * uses it for timed dismissal, and playback and network callbacks send it directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4: // 隐藏提示
                    if (ExoVideoView.this.toastView != null){
                        ExoVideoView.this.toastView.setVisibility(GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Writes the receiver's network speed into the loading view and posts itself again after 1000
     * ms for as long as the play state is 2. Once the state changes, the chain stops on its own.
     */
    Runnable loadingSpeedUpdater = new Runnable(){
        @Override
        public void run() {
            if (loadingSpeedText != null && networkReceiver != null){
                loadingSpeedText.setText(networkReceiver.getNetworkSpeed());
            }
            // 缓冲中继续刷新网速
            if (ExoVideoView.this.getPlayState() == 2){
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Layout overrides come from the PlayerViewLayout styleable by index: 0 gesture, 1 loading, 2
     * network, 3 toast, each falling back to the built-in layout. The context must be an Activity,
     * because it is cast to one below.
     */
    public ExoVideoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        int loadingLayoutResId = R.layout.exo_layout_play_load;
        int toastLayoutResId = R.layout.exo_layout_play_toast;
        int networkLayoutResId = R.layout.exo_layout_play_network;
        int gestureLayoutResId = R.layout.exo_layout_play_gesture;
        if (attr != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attr, R.styleable.PlayerViewLayout, 0, 0);
            try {
                loadingLayoutResId = typedArray.getResourceId(1, R.layout.exo_layout_play_load);
                toastLayoutResId = typedArray.getResourceId(3, R.layout.exo_layout_play_toast);
                networkLayoutResId = typedArray.getResourceId(2, R.layout.exo_layout_play_network);
                gestureLayoutResId = typedArray.getResourceId(0, R.layout.exo_layout_play_gesture);
            } finally {
                typedArray.recycle();
            }
        }

        this.context = context;
        this.activity = (Activity) context;
        this.player = k_2.a(context);
        this.dataSourceFactory = this.createDataSourceFactory(context);

        gestureDetector = new GestureDetector(context, new GestureListener());
        orientationDetector = new OrientationManager(context, this);
        orientationDetector.enable();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        networkReceiver = new NetWorkReceiver(context, this);
        // Starting brightness is the system setting scaled to 0–1; for example, a setting of 128
        // gives about 0.50. If the setting cannot be read, getScreenBrightness returns 0.
        windowParams = ((Activity)context).getWindow().getAttributes();
        windowParams.screenBrightness = this.getScreenBrightness((Activity)context) / 255.0F;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null){
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Converts the current stream level into the percentage form of volume; for example, 5
            // of 15 gives 33.3.
            volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100;
        }

        // Registers this view as the player's listener and as the controller-visibility listener;
        // that is how a(boolean, int), a(i_2) and a(int) get called.
        this.setPlayer(player);
        player.a(this);
        this.setControllerVisibilityListener(this);
        // These ids come from the controller layout that PlayerView inflates. statusBar,
        // topContainer and bottomContainer are used without null checks, so that layout must
        // contain them.
        statusBar = findViewById(R.id.exo_status_bar);
        statusBar.setVisibility(GONE);
        topContainer = findViewById(R.id.exo_controller_top_container);
        bottomContainer = findViewById(R.id.exo_controller_bottom_container);

        coverImage = (NetworkImageView)findViewById(R.id.exo_video_cover);
        titleText = (TextView)findViewById(R.id.exo_title_text);

        loadingView = inflate(context, loadingLayoutResId, null);
        loadingView.setClickable(true);
        loadingSpeedText = (TextView)loadingView.findViewById(R.id.exo_loading_speed_text);

        View toastParentView = inflate(context, toastLayoutResId, null);
        toastView = toastParentView.findViewById(R.id.exo_toast);
        toastIcon = (ImageView)toastParentView.findViewById(R.id.exo_toast_icon_20dp);
        toastText = (TextView)toastParentView.findViewById(R.id.exo_toast_text);

        gestureView = inflate(context, gestureLayoutResId, null);
        gestureTextContainer = gestureView.findViewById(R.id.exo_gesture_txt_container);
        gestureSeekBar = (AppCompatSeekBar)gestureView.findViewById(R.id.exo_gesture_seek);
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureIcon = (ImageView)gestureView.findViewById(R.id.exo_gesture_icon);
        gestureCurPositionText = (TextView)gestureView.findViewById(R.id.exo_gesture_text_curposition);
        gestureDurationText = (TextView)gestureView.findViewById(R.id.exo_gesture_text_duration);

        networkView = inflate(context, networkLayoutResId, null);
        networkView.setClickable(true);

        moreMenuView = inflate(context, R.layout.exo_layout_play_more, null);
        speedContainer = moreMenuView.findViewById(R.id.exo_speed_container);
        frameRatioContainer = moreMenuView.findViewById(R.id.exo_frame_ratio);
        definitionContainer = moreMenuView.findViewById(R.id.exo_definition_container);

        // Views added later draw on top, so the network prompt lies above the loading view, the
        // more menu, the gesture view and the toast, in that order.
        this.addView(toastParentView, this.getChildCount());
        this.addView(gestureView, this.getChildCount());
        this.addView(moreMenuView, this.getChildCount());
        this.addView(loadingView, this.getChildCount());
        this.addView(networkView, this.getChildCount());

        // bindControls must run before refreshLayout, which reads downloadButton and
        // definitionText.
        this.bindControls();
        this.refreshLayout();
    }

    /**
     * Puts the view back to its base state: every overlay hidden, download and definition buttons
     * shown or hidden according to recordHistory, and controls shown. Runs from the constructor
     * and from setRecordHistory.
     */
    private void refreshLayout(){
        toastView.setVisibility(GONE);
        gestureView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        networkView.setVisibility(GONE);
        moreMenuView.setVisibility(GONE);

        if (recordHistory){
            downloadButton.setVisibility(GONE);
            definitionText.setVisibility(GONE);
        } else {
            downloadButton.setVisibility(VISIBLE);
            definitionText.setVisibility(VISIBLE);
        }
        this.showControls();
    }

    /**
     * In landscape it also sets the window to fullscreen; the containers are hidden and given
     * slide-out animations.
     */
    private void hideControls(){
        if (isLandscape()){
            this.setStatusBarVisible(false);
        }
        statusBar.setVisibility(GONE);
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        this.animateControls(false);
    }

    /**
     * Always clears the window fullscreen flag; the in-layout status bar placeholder appears only
     * in landscape.
     */
    private void showControls(){
        setStatusBarVisible(true);
        if (isLandscape()){
            statusBar.setVisibility(VISIBLE);
        }
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        this.animateControls(true);
    }

    /**
     * Top elements use the from-top and to-top animations and the bottom container uses the bottom
     * ones; each animation's start time is set to now so it plays at once.
     */
    private void animateControls(boolean show){
        if (topContainer != null && bottomContainer != null && context != null){
            if (show){
                statusBar.setAnimation(this.createShowAnimation(context, true));
                topContainer.setAnimation(this.createShowAnimation(context, true));
                bottomContainer.setAnimation(this.createShowAnimation(context, false));
            } else{
                statusBar.setAnimation(this.createHideAnimation(context, true));
                topContainer.setAnimation(this.createHideAnimation(context, true));
                bottomContainer.setAnimation(this.createHideAnimation(context, false));
            }
        }
    }

    /**
     * Every lookup is null-checked, so a layout may leave any button out. Each found view gets
     * this view as its click listener, and onClick tells them apart by identity. frameDefaultView
     * starts selected.
     */
    private void bindControls(){
        this.backButton = this.findViewById(R.id.exo_back);
        if (this.backButton != null){
            this.backButton.setOnClickListener(this);
        }
        this.downloadButton = this.findViewById(R.id.exo_download);
        if (this.downloadButton != null){
            this.downloadButton.setOnClickListener(this);
        }
        this.shareButton = this.findViewById(R.id.exo_share);
        if (this.shareButton != null){
            this.shareButton.setOnClickListener(this);
        }
        this.moreButton = this.findViewById(R.id.exo_more);
        if (this.moreButton != null){
            this.moreButton.setOnClickListener(this);
        }
        this.fullscreenButton = this.findViewById(R.id.exo_fullscreen);
        if (this.fullscreenButton != null){
            this.fullscreenButton.setOnClickListener(this);
        }
        this.lockButton = this.findViewById(R.id.exo_lock);
        if (this.lockButton != null){
            this.lockButton.setOnClickListener(this);
        }
        this.speedText = (TextView)this.findViewById(R.id.exo_speed);
        if (this.speedText != null){
            this.speedText.setOnClickListener(this);
        }
        this.definitionText = (TextView)findViewById(R.id.exo_definition);
        if (this.definitionText != null){
            this.definitionText.setOnClickListener(this);
        }
        if (this.loadingView != null){
            this.loadingStatusBar = this.loadingView.findViewById(R.id.exo_status_bar);
            this.loadingBackButton = this.loadingView.findViewById(R.id.exo_back);
            if (this.loadingBackButton != null){
                this.loadingBackButton.setOnClickListener(this);
            }
        }
        if (this.networkView != null){
            this.networkStatusBar = this.networkView.findViewById(R.id.exo_status_bar);
            this.networkPlayButton = this.networkView.findViewById(R.id.exo_btn_play);
            if (this.networkPlayButton != null){
                this.networkPlayButton.setOnClickListener(this);
            }
            this.networkBackButton = this.networkView.findViewById(R.id.exo_back);
            if (this.networkBackButton != null){
                this.networkBackButton.setOnClickListener(this);
            }
        }
        if (this.moreMenuView != null){
            this.frameDefaultView = this.moreMenuView.findViewById(R.id.exo_frame_default);
            this.selectedFrameView = this.frameDefaultView;
            if (this.frameDefaultView != null){
                this.selectedFrameView.setSelected(true);
                this.frameDefaultView.setOnClickListener(this);
            }
            this.frameFillView = this.moreMenuView.findViewById(R.id.exo_frame_fixXY);
            if (this.frameFillView != null){
                this.frameFillView.setOnClickListener(this);
            }
            this.frameCenterView = this.moreMenuView.findViewById(R.id.exo_frame_centerCrop);
            if (this.frameCenterView != null){
                this.frameCenterView.setOnClickListener(this);
            }
        }
        this.bindSpeedViews();
        this.bindDefinitionViews();
    }

    private void bindDefinitionViews(){
        // Everything below dereferences moreMenuView, so the view must already be inflated, as the
        // constructor does before calling bindControls.
        bf.a_2.b(this.moreMenuView != null);
        this.definitionOriginalView = this.moreMenuView.findViewById(R.id.exo_definition_original_text);
        if (this.definitionOriginalView != null){
            this.definitionOriginalView.setOnClickListener(this);
        }
        this.definitionFhdView = this.moreMenuView.findViewById(R.id.exo_definition_fhd_text);
        if (this.definitionFhdView != null){
            this.definitionFhdView.setOnClickListener(this);
        }
        this.definitionHdView = this.moreMenuView.findViewById(R.id.exo_definition_hd_text);
        if (this.definitionHdView != null){
            this.definitionHdView.setOnClickListener(this);
        }
        this.definitionSdView = this.moreMenuView.findViewById(R.id.exo_definition_sd_text);
        if (this.definitionSdView != null){
            this.definitionSdView.setOnClickListener(this);
        }
        this.definitionNormalView = this.moreMenuView.findViewById(R.id.exo_definition_normal_text);
        // definitionNormalView starts as the selection, matching definition = 0.
        this.selectedDefinitionView = this.definitionNormalView;
        if (this.definitionNormalView != null){
            this.definitionNormalView.setOnClickListener(this);
        }
    }

    private void bindSpeedViews(){
        bf.a_2.b(this.moreMenuView != null);
        this.speed075View = this.moreMenuView.findViewById(R.id.exo_speed_0_75);
        if (this.speed075View != null){
            this.speed075View.setOnClickListener(this);
        }
        this.speed1View = this.moreMenuView.findViewById(R.id.exo_speed_1);
        // speed1View starts as the selection, matching playbackSpeed = 1.0.
        this.selectedSpeedView = this.speed1View;
        if (this.speed1View != null){
            this.speed1View.setOnClickListener(this);
        }
        this.speed125View = this.moreMenuView.findViewById(R.id.exo_speed_1_25);
        if (this.speed125View != null){
            this.speed125View.setOnClickListener(this);
        }
        this.speed15View = this.moreMenuView.findViewById(R.id.exo_speed_1_5);
        if (this.speed15View != null){
            this.speed15View.setOnClickListener(this);
        }
        this.speed175View = this.moreMenuView.findViewById(R.id.exo_speed_1_75);
        if (this.speed175View != null){
            this.speed175View.setOnClickListener(this);
        }
        this.speed2View = this.moreMenuView.findViewById(R.id.exo_speed_2);
        if (this.speed2View != null){
            this.speed2View.setOnClickListener(this);
        }
    }

    /**
     * Ignored entirely when orientationFixed. Portrait or reverse portrait switches to portrait
     * unless locked, so the lock only blocks leaving landscape. Any other orientation passes
     * screenRotation straight to applyOrientation as the requested orientation, with landscape
     * layout.
     */
    @Override
    public void onRotationChanged(int screenRotation, OrientationManager.ScreenOrientation screenOrientation) {
        LogUtil.info(tag, "--onOrientationChanged ---- direction：" + screenOrientation);
        if (orientationFixed) return;
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSE_PORTRAIT:
                if (!locked){
                    changeOrientation(true);
                }
                break;
            default:
                applyOrientation(screenRotation, true);
                break;
        }
    }

    /**
     * While locked the detector is bypassed, so no gesture or double-tap fires. On finger up or
     * cancel the gesture mode is reset, a pending seek is sent to player.a, and the overlay is
     * hidden. super is always called so the controller still gets the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && !locked){
            gestureDetector.onTouchEvent(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
                gestureMode = GestureMode.None;
                if (seeking){
                    if (player != null){
                        player.a(seekTarget);
                    }
                    seeking = false;
                }
                hideGestureView();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * GestureDetector distances are the previous position minus the current one, so dragging up
     * gives a positive distanceY, and dragging right gives a negative distanceX. Returns false
     * only when seeking is impossible: no player, or duration not positive.
     */
    private boolean applyGesture(float distanceX, float distanceY){
        switch (gestureMode) {
            case Brightness:
                // Dragging the full view height changes brightness by 3.0. For example, on a 600
                // px view a 100 px upward drag adds 0.5; the result is clamped to 0.01..1.
                float addBrightness = (distanceY / getHeight()) * 3;
                float newBrightness = windowParams.screenBrightness + addBrightness;
                if (newBrightness < 0.01){
                    newBrightness = 0.01f;
                }else if (newBrightness > 1){
                    newBrightness = 1;
                }
                windowParams.screenBrightness = newBrightness;
                ((Activity)context).getWindow().setAttributes(windowParams);
                showGestureOverlay(R.drawable.exo_ic_sunny, (long)(newBrightness*100), false);
                break;
            case Volume:
                // Example: view height 600, maxVolume 15, a 20 px upward drag gives
                // 20/600*15*100*0.4 = 20 percentage points. The stream level set is
                // volume*maxVolume/100 truncated, so 60% of 15 gives 9.
                float addVolume = (distanceY / getHeight()) * maxVolume * 100 * 0.4f;
                volume += addVolume;
                if (volume < 0){
                    volume = 0;
                } else if (volume > 100){
                    volume = 100;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (int)(volume * maxVolume / 100), 0);
                showGestureOverlay(volume == 0 ? R.drawable.exo_ic_volume_mute :
                        R.drawable.exo_ic_volume, (long)volume, false);
                break;
            case SeekToForwardOrBackward:
                if (player == null){
                    return false;
                }else{
                    // Dragging the full width moves by the whole duration. Example: width 1000,
                    // duration 600000 ms, a 50 px move to the right gives distanceX -50,
                    // addPosition -0.05 and addDuration +30000, which is 30 s forward.
                    float addPosition = (distanceX / getWidth());
                    long duration = player.s();
                    if (duration <= 0){
                        return false;
                    }
                    // Continues from the pending target while a drag is under way, so the
                    // per-event deltas add up instead of restarting from the player's position
                    // each time.
                    long startPosition = seeking ? seekTarget : player.t();
                    long addDuration = (int)(duration * addPosition * -1f);
                    long newPosition = startPosition + addDuration;
                    if (newPosition < 0){
                        newPosition = 0;
                    } else if(duration > 1000 && newPosition > (duration - 1000)){
                        newPosition = duration - 1000;
                    }
                    seekTarget = newPosition;
                    seeking = true;
                    // The icon follows the sign of this event's delta, not the total offset from
                    // where the drag began.
                    showGestureOverlay(addDuration > 0 ? R.drawable.exo_icon_fastforward :
                            R.drawable.exo_icon_rewind, newPosition, true);
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // The three back buttons act the same way: with a fixed orientation or in portrait they
        // pass the press to the Activity, while in landscape they only return to portrait.
        if (backButton == v || networkBackButton == v || loadingBackButton == v){
            bf.a_2.b(context != null);
            if (this.orientationFixed || !isLandscape()){
                ((Activity) context).onBackPressed();
            } else {
                toggleFullscreen();
            }
            return;
        }
        // The first matching branch returns. Download, share, speed and definition clicks fall
        // through and do nothing while networkAvailable is false.
        if (downloadButton == v && networkAvailable){
            //下载
            if (listener != null){
                listener.onDownloadClicked(wifiNetwork);
            }
            return;
        }
        if (shareButton == v && networkAvailable){
            //分享
            if (listener != null){
                listener.onShareClicked();
            }
            return;
        }
        if (moreButton == v){
            // 更多设置
            showMoreMenu(VISIBLE);
            return;
        }
        if (fullscreenButton == v){
            // 全屏与竖屏切换
            toggleFullscreen();
            return;
        }
        if (lockButton == v){
            // 锁屏开关
            toggleLock();
            return;
        }
        if (speedText == v && networkAvailable){
            // 倍速开关
            showMorePanel(VISIBLE, MoreMenuType.SPEED);
            return;
        }
        if (speed075View == v){
            setPlaybackSpeed(0.75f, true);
            return;
        }
        if (speed1View == v){
            setPlaybackSpeed(1f, true);
            return;
        }
        if (speed125View == v){
            setPlaybackSpeed(1.25f, true);
            return;
        }
        if (speed15View == v){
            setPlaybackSpeed(1.5f, true);
            return;
        }
        if (speed175View == v){
            setPlaybackSpeed(1.75f, true);
            return;
        }
        if (speed2View == v){
            setPlaybackSpeed(2f, true);
            return;
        }
        if (definitionText == v && networkAvailable){
            // 清晰度开关
            showMorePanel(VISIBLE, MoreMenuType.DEFINITION);
            return;
        }
        // Each definition view maps to its code; setPlayingDefinition ignores the click if the
        // code is unchanged or no listener is set.
        if (definitionOriginalView == v){
            setPlayingDefinition(4);
            return;
        }
        if (definitionFhdView == v){
            setPlayingDefinition(3);
            return;
        }
        if (definitionHdView == v){
            setPlayingDefinition(2);
            return;
        }
        if (definitionSdView == v){
            setPlayingDefinition(1);
            return;
        }
        if (definitionNormalView == v){
            setPlayingDefinition(0);
            return;
        }
        if (networkPlayButton == v){
            setNetworkViewVisibility(GONE);
            startPlayback();
            return;
        }
        if (frameDefaultView == v){
            setScaleMode(ScaleMode.DEFAULT);
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500);
            return;
        }
        if (frameFillView == v){
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500);
            setScaleMode(ScaleMode.FILL);
            return;
        }
        if (frameCenterView == v){
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500);
            setScaleMode(ScaleMode.CENTER);
            return;
        }
    }

    /**
     * Controller visibility callback. In unlocked landscape the window fullscreen flag follows the
     * controller; any change also closes an open more menu, which in turn calls showControls.
     */
    @Override
    public void a(int visibility) {
        if (!locked && isLandscape()){
            if (visibility == View.VISIBLE){
                this.setStatusBarVisible(true);
            } else{
                this.setStatusBarVisible(false);
            }
        }
        if (moreMenuView.getVisibility() == VISIBLE){
            showMoreMenu(GONE);
        }
    }

    @Override
    public void onNetworkChanged(int networkType) {
        LogUtil.info(tag, "onNetworkChange-- networkType：" + networkType);
        // -1 marks no connection. Only the availability flag changes in that case; the prompt and
        // wifi flag keep their old values.
        if (networkType == -1 || handler == null){
            networkAvailable = false;
            return;
        }
        networkAvailable = true;
        if (isToastShowing()){
            handler.obtainMessage(4)
                    .sendToTarget();
        }
        // Wi-Fi hides the mobile-network prompt, which starts playback from state 1. Any other
        // type shows it, which pauses playback if it is in state 3 and playing.
        if (networkType == ConnectivityManager.TYPE_WIFI){
            wifiNetwork = true;
            setNetworkViewVisibility(GONE);
        } else {
            wifiNetwork = false;
            setNetworkViewVisibility(VISIBLE);
        }
    }

    /**
     * Player state callback. Asking to play while the mobile-network prompt is visible is turned
     * straight back into a pause without the paused toast.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playWhenReady && networkView != null
                && networkView.getVisibility() == VISIBLE){
            pausePlayback(false);
        }
        switch (playbackState){
            case 2: // 缓冲中
                setLoadingVisibility(VISIBLE);
                if (listener != null){
                    listener.onPlayStateChanged(PlayState.BUFFERING);
                }
                break;
            case 4: // 播放结束
                // History is saved before the replay prompt, while the position still equals the
                // end; saveHistory then records -1 for a finished video.
                if (recordHistory){
                    saveHistory();
                }
                showReplayPrompt();
                if (listener != null) {
                    listener.onPlayStateChanged(PlayState.ENDED);
                }
                break;
            case 1: // 空闲
                setGesturesEnabled(false);
                if (listener != null) {
                    listener.onPlayStateChanged(PlayState.IDLE);
                }
                break;
            case 3: // 就绪
                if (!gesturesEnabled){
                    setGesturesEnabled(true);
                }
                setLoadingVisibility(GONE);
                if (handler != null && playWhenReady && isToastShowing()){
                    handler.obtainMessage(4)
                            .sendToTarget();
                }
                // Reaching state 3 with playWhenReady hides the cover and any toast and reports
                // PLAYING; without it, PAUSE is reported and the toast stays.
                if (playWhenReady){
                    setCoverVisibility(GONE);
                    handler.obtainMessage(4)
                            .sendToTarget();
                    if (listener != null){
                        listener.onPlayStateChanged(PlayState.PLAYING);
                    }
                } else {
                    if (listener != null){
                        listener.onPlayStateChanged(PlayState.PAUSE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the loading and gesture overlays and shows the toast chosen by showPlayError for the
     * error's a field.
     */
    @Override
    public void a(com.google.android.exoplayer2.i_2 error) {
        this.setLoadingVisibility(GONE);
        hideGestureView();
        showPlayError(error.a);
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        // The listener is told about the click before true is passed to player.a; with no player
        // nothing happens, not even the callback.
        if (this.player != null) {
            if (this.listener != null) {
                this.listener.onPlayClicked();
            }
            this.player.a(true);
        }
    }

    @Override
    public void b() {
        super.b();
    }

    /**
     * Used by the replay toast, the error-retry toast and the network prompt. In state 4 it calls
     * player.a(), otherwise player.b_(), after notifying the listener.
     */
    private void togglePlayback(){
        if (this.player != null) {
            if (this.listener != null) {
                listener.onPlayClicked();
            }
            if (this.getPlayState() == 4) {
                player.a();
            } else{
                player.b_();
            }
        }
    }

    public void pause(){
        pausePlayback(true);
    }

    /**
     * showHint true shows the tappable paused toast; the state callback and setPlayingDefinition
     * pass false to pause silently.
     */
    public void pausePlayback(boolean showHint){
        if (this.player != null) {
            this.player.a(false);
            if (showHint){
                showPausedToast(true);
            }
        }
    }

    public void playUrl(String url, CharSequence title){
        // Loads without autoplay, so the paused hint is shown and no saved history is applied.
        this.playUrl(url, title, null, false);
    }

    public void releaseNetworkReceiver(){
        if (networkReceiver != null){
            networkReceiver.unregister();
        }
    }

    public void releaseOrientationDetector(){
        if (orientationDetector != null){
            orientationDetector.disable();
        }
    }

    /**
     * 从指定位置开始播放视频
     */
    public void playUrl(String url, CharSequence title, Long position) {
        // Autoplay variant; a saved positive history position overrides the position given here.
        this.playUrl(url, title, position, true);
    }

    public void playUri(Uri uri, CharSequence title, Long position, boolean playWhenReady){
        // Returns silently without a player; a null uri shows error code 4, the source-error
        // toast.
        if (player == null || handler == null){
            return;
        }
        if (uri == null){
            showPlayError(4);
            return;
        }
        // Clears any toast left from a previous video before the new source is loaded.
        handler.obtainMessage(4)
                .sendToTarget();
        setCoverVisibility(hasCover ? VISIBLE : GONE);
        this.videoUri = uri;
        this.setTitle(title);
        // A new media source is built around the shared data source factory for this uri each time
        // a video is loaded.
        player.a(new com.google.android.exoplayer2.source.g_2.a_2(this.getDataSourceFactory())
                .a(videoUri));
        if (position != null && position > 0){
            player.a(position.longValue());
        }
        if (playWhenReady){
            // Saved history is only applied when recordHistory is on and playback starts now; a
            // stored positive progress overrides any explicit position passed in, since it seeks
            // after that position.
            final VideoHistory history = recordHistory ? this.loadHistory(videoUri.toString()) : null;
            if (history != null && history.getProgress() > 0){
                player.a(history.getProgress());
            }
            this.startPlayback();
        } else {
            showPausedHint();
        }
    }

    /**
     * 播放视频
     */
    public void playUrl(String url, CharSequence title, Long position, boolean playWhenReady) {
        // An empty url shows error code 3. Otherwise the url is URL-decoded as UTF-8 before
        // parsing, so "a%20b" becomes "a b"; URLDecoder also turns "+" into a space. If decoding
        // fails, the undecoded string is used.
        if (dataSourceFactory == null || player == null){
            return;
        }
        if (TextUtils.isEmpty(url)){
            this.showPlayError(3);
            return;
        }
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e){
            LogUtil.error("VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + e.getStackTrace()[0].getLineNumber());
            e.printStackTrace();
        }
        this.playUri(Uri.parse(url), title, position, playWhenReady);
    }

    public void release() {
        // History is saved first, while the current position can still be read, before player.p()
        // runs. Pending toast dismissals and speed updates are then dropped, and the network and
        // rotation listeners are detached.
        if (recordHistory){
            this.saveHistory();
        }
        if (player != null){
            player.p();
        }
        handler.removeCallbacksAndMessages(null);
        this.releaseNetworkReceiver();
        this.releaseOrientationDetector();
    }

    public void onPause() {
        this.pause();
    }

    /**
     * 全屏与竖屏切换
     */
    private void toggleFullscreen() {
        // Landscape goes to portrait and portrait goes to landscape.
        changeOrientation(isLandscape());
    }

    private void changeOrientation(boolean toPortrait){
        // With a fixed orientation the fullscreen button is hidden on the first orientation
        // change, since it could no longer switch back.
        bf.a_2.b(this.fullscreenButton != null);
        if (orientationFixed && this.fullscreenButton.getVisibility() == VISIBLE){
            this.fullscreenButton.setVisibility(GONE);
        }
        applyOrientation(toPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, !toPortrait);
    }

    /**
     * 设置全屏模式
     */
    public ExoVideoView setFullscreen(boolean fullscreen) {
        // fullscreen true asks for landscape, false for portrait.
        changeOrientation(!fullscreen);
        return this;
    }

    /**
     * 应用方向
     */
    private void applyOrientation(int orientation, boolean landscape) {
        // Portrait restores the saved height, hides the lock button, drops keep-screen-on and
        // shows the system status bar. Landscape fills the parent, shows the lock button and keeps
        // the screen on. The listener gets PORTRAIT or LANDSCAPE whatever exact orientation value
        // was requested.
        bf.a_2.b(this.lockButton != null && fullscreenButton != null && activity != null && statusBar != null);
        ViewGroup.LayoutParams viewParams = getLayoutParams();
        viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is captured before it is overwritten below, so the first switch to landscape
        // still remembers the portrait height.
        if (originalHeight <= 0) {
            originalHeight = viewParams.height;
        }
        if (!landscape) {
            lockButton.setVisibility(GONE);
            fullscreenButton.setSelected(false);
            viewParams.height = originalHeight;
            this.setLayoutParams(viewParams);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.setStatusBarVisible(true);
            activity.setRequestedOrientation(orientation);
            statusBar.setVisibility(GONE);
            if (listener != null){
                listener.onOrientationChanged(OrientationManager.ScreenOrientation.PORTRAIT);
            }
        } else {
            lockButton.setVisibility(VISIBLE);
            fullscreenButton.setSelected(true);
            viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(viewParams);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.setRequestedOrientation(orientation);
            statusBar.setVisibility(VISIBLE);
            if (listener != null){
                listener.onOrientationChanged(OrientationManager.ScreenOrientation.LANDSCAPE);
            }
        }
    }

    /**
     * 启用或者禁用屏幕锁屏
     */
    private void toggleLock(){
        // Locking turns gestures off, hides the controls and, through onTouchEvent and
        // onRotationChanged, blocks touch gestures and rotation back to portrait; unlocking
        // reverses all three.
        if (lockButton != null){
            if (locked){
                setGesturesEnabled(true);
                lockButton.setSelected(false);
                locked = false;
                showControls();
            } else{
                setGesturesEnabled(false);
                lockButton.setSelected(true);
                locked = true;
                hideControls();
            }
        }

    }

    private void setCoverVisibility(int visibility){
        if (this.coverImage != null){
            this.coverImage.setVisibility(visibility);
        }
    }

    /**
     * 设置移动网络 观看状态视图可见性
     *
     */
    private void setNetworkViewVisibility(int visibility) {
        if (this.networkView != null && this.networkStatusBar != null){
            this.networkView.setVisibility(visibility);
            // The prompt's own status bar placeholder is shown only in landscape, where the system
            // status bar may be hidden.
            this.networkStatusBar.setVisibility(isLandscape() ? VISIBLE : GONE);
            // Hiding the network prompt starts playback from idle (1), and showing it pauses while
            // ready and playing (3).
            if (visibility == GONE && this.getPlayState() == 1){
                this.togglePlayback();
            } else if (visibility == VISIBLE && this.getPlayState() == 3
                    && this.getIsPlaying()){
                this.pause();
            }
        }
    }

    private void setLoadingVisibility(int visibility) {
        bf.a_2.b(this.loadingView != null && this.handler != null && this.loadingStatusBar != null);
        // Returns early when nothing changes, so the speed updater is never posted twice.
        if (this.loadingView.getVisibility() == visibility){
            return;
        }
        this.loadingStatusBar.setVisibility(this.isLandscape() ? VISIBLE : GONE);
        this.loadingView.setVisibility(visibility);
        // With recordHistory on, the speed readout is hidden and its updater removed whatever
        // visibility is requested; otherwise the updater starts 1000 ms after showing and stops on
        // hiding.
        if (recordHistory && loadingSpeedText != null){
            handler.removeCallbacks(loadingSpeedUpdater);
            loadingSpeedText.setVisibility(GONE);
        } else if (visibility == View.VISIBLE){
            handler.postDelayed(loadingSpeedUpdater, 1000);
        } else {
            handler.removeCallbacks(loadingSpeedUpdater);
        }
    }

    /**
     * 设置状态栏显示与隐藏
     *
     */
    private void setStatusBarVisible(boolean visible) {
        // Uses the window FLAG_FULLSCREEN: visible clears it, hidden sets it.
        bf.a_2.b(activity != null);
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 显示更多设置菜单
     */
    private void showMoreMenu(int visibility) {
        showMorePanel(visibility, MoreMenuType.VIDEO_SETTING);
    }

    /**
     * Showing hides all three sub-panels, reveals the one for menuType with its selection
     * refreshed, hides the controls and slides in from the right. Hiding calls k(), shows the
     * controls and slides out to the right. Visibility is set last so the animation set above
     * applies.
     */
    private void showMorePanel(int visibility, MoreMenuType menuType){
        bf.a_2.b(moreMenuView != null && context != null && frameRatioContainer != null);
        if (visibility == VISIBLE){
            frameRatioContainer.setVisibility(GONE);
            speedContainer.setVisibility(GONE);
            definitionContainer.setVisibility(GONE);
            switch (menuType){
                case SPEED:
                    selectSpeedView();
                    speedContainer.setVisibility(VISIBLE);
                    break;
                case DEFINITION:
                    selectDefinitionView();
                    definitionContainer.setVisibility(VISIBLE);
                    break;
                case VIDEO_SETTING:
                default:
                    frameRatioContainer.setVisibility(VISIBLE);
                    break;
            }
            hideControls();
            moreMenuView.setAnimation(AnimationUtils.makeInAnimation(context, false));
        } else{
            k();
            showControls();
            moreMenuView.setAnimation(AnimationUtils.makeOutAnimation(context, true));
        }
        moreMenuView.setVisibility(visibility);
    }

    /**
     * 隐藏手势显示界面
     *
     */
    private void hideGestureView() {
        // Hidden after 50 ms instead of at once; only a visible overlay is scheduled.
        if (gestureView != null && gestureView.getVisibility() == VISIBLE) {
            handler.postDelayed(() -> gestureView.setVisibility(GONE), 50);
        }
    }

    /**
     * 显示手势界面
     *
     * @param iconResId 要显示图标的资源ID
     * @param value     调节的值(进度，音量，亮度)
     * @param isTime    value代表的是时间，否则是数字
     */
    private void showGestureOverlay(@DrawableRes int iconResId, long value, boolean isTime) {
        // Time mode shows position and duration text and hides the bar; number mode hides the text
        // and sets the bar, whose max is 100, so brightness 0.37 arrives as 37. Any visible toast
        // is hidden first.
        if (gestureView == null) {
            return;
        }
        if (isToastShowing()){
            toastView.setVisibility(GONE);
        }
        bf.a_2.b(gestureTextContainer != null && gestureSeekBar != null && gestureIcon != null);
        gestureTextContainer.setVisibility(isTime ? VISIBLE : GONE);
        gestureSeekBar.setVisibility(isTime ? GONE : VISIBLE);
        if (isTime) {
            bf.a_2.b(gestureCurPositionText != null && gestureDurationText != null);
            gestureCurPositionText.setVisibility(VISIBLE);
            gestureCurPositionText.setText(af_2.a(formatBuilder, formatter, value));
            gestureDurationText.setVisibility(VISIBLE);
            gestureDurationText.setText(af_2.a(formatBuilder, formatter, player.s()));
        } else {
            gestureSeekBar.setProgress((int) value);
        }
        gestureIcon.setVisibility(VISIBLE);
        gestureIcon.setImageResource(iconResId);
        gestureView.setVisibility(VISIBLE);
    }

    private void selectDefinitionView(){
        // Unmarks the old view, recomputes the selection from definition, then marks the new one,
        // so exactly one definition view stays selected.
        if (selectedDefinitionView != null){
            selectedDefinitionView.setSelected(false);
            setPreviousDefinitionView(definition);
            selectedDefinitionView.setSelected(true);
        }
    }

    private void selectSpeedView(){
        // Same three steps for speed: unmark, recompute from playbackSpeed, mark.
        if (selectedSpeedView != null){
            selectedSpeedView.setSelected(false);
            updateSpeedSelection();
            selectedSpeedView.setSelected(true);
        }
    }

    private void showPausedHint(){
        showPausedToast(false);
    }

    private void showReplayPrompt(){
        // Duration 0 keeps the toast until it is tapped; the tap calls togglePlayback, which takes
        // the state-4 branch.
        if (toastView != null && lockButton != null && this.player != null){
            k();
            this.setLoadingVisibility(GONE);
            toastView.setVisibility(VISIBLE);
            this.showToast(R.drawable.exo_ic_replay,
                           completionText, 0, v -> this.togglePlayback());
        }
    }

    private void showPausedToast(boolean hideController){
        // hideController true also calls k() first; the paused toast never times out, and tapping
        // it calls startPlayback.
        if (toastView != null && lockButton != null && this.player != null){
            if (hideController){
                k();
            }
            toastView.setVisibility(VISIBLE);
            this.showToast(R.drawable.exo_ic_play_20dip, "已暂停",
                            0, v -> this.startPlayback());
        }
    }

    /**
     * Code 0 shows the network-error string with no click action; 3 and 4, which come from an
     * empty url and a null uri, show the source error; any other code shows the code with a
     * tap-to-retry action.
     */
    public void showPlayError(int error){
        this.k();
        if (error == 0){
            this.showToast(R.drawable.exo_ic_play_20dip,
                           context.getText(R.string.network_error), 0);
        } else if (error == 3 || error == 4){
            this.showToast(R.drawable.exo_ic_error,
                    "视频源错误，请联系客服处理~", 0);
        } else{
            this.showToast(R.drawable.exo_ic_error, "发生错误了~（错误码：" + error + "）点击重试",
                            v -> this.togglePlayback());
        }
    }

    public void showToast(@DrawableRes int iconResId, CharSequence textStr, View.OnClickListener listener) {
        this.showToast(iconResId, textStr, 0, listener);
    }

    public void showToast(@DrawableRes int iconResId, CharSequence textStr, long duration) {
        this.showToast(iconResId, textStr, duration, null);
    }

    /**
     * Pending message 4 is removed first, so an older timed dismissal cannot hide this new toast
     * early; duration 0 or less keeps it until something else hides it. A tap hides the toast only
     * when a listener was given; with null, taps do nothing.
     */
    public void showToast(@DrawableRes int iconResId, CharSequence textStr, long duration, View.OnClickListener listener) {
        if (toastView == null || toastIcon == null || toastText == null || handler == null) {
            return;
        }
        toastView.setVisibility(VISIBLE);
        if (iconResId == 0){
            toastIcon.setVisibility(GONE);
        } else {
            toastIcon.setImageResource(iconResId);
            toastIcon.setVisibility(VISIBLE);
        }
        toastText.setText(textStr);
        handler.removeMessages(4);
        if (duration > 0){
            handler.sendEmptyMessageDelayed(4, duration);
        }
        toastView.setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
                handler.obtainMessage(4).sendToTarget();
            }
        });
    }

    public boolean isFullscreen(){
        return this.isLandscape();
    }

    private boolean isLandscape(){
        bf.a_2.b(context != null);
        // Reads the current configuration, not the orientation most recently requested from the
        // Activity.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isToastShowing(){
        return toastView != null && toastView.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Returns the raw system brightness value, or 0 if reading the setting throws.
     */
    private int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private Animation createShowAnimation(Context context, boolean fromTop){
        Animation animation;
        if (fromTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        }else{
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    private Animation createHideAnimation(Context context, boolean fromTop){
        Animation animation;
        if (fromTop) {
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        }else{
            animation = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    private boolean getIsPlaying(){
        // Returns player.l(); getPlayWhenReady returns the same value.
        bf.a_2.b(this.player != null);
        return this.player.l();
    }

    public boolean getPlayWhenReady() {
        return this.getIsPlaying();
    }

    public int getPlayState(){
        bf.a_2.b(this.player != null);
        return this.player.j();
    }

    public String getTitle() {
        // titleText is not null-checked here, unlike in setTitle.
        return titleText.getText().toString();
    }

    public long getBufferedPosition(){
        if (this.player != null){
            return this.player.u();
        } else {
            return 0;
        }
    }

    public long getDuration(){
        if (this.player != null){
            return this.player.s();
        } else {
            return 0;
        }
    }

    public long getCurrentPosition(){
        if (this.player != null){
            return this.player.t();
        } else {
            return 0;
        }
    }

    public String getDownloadUrl() {
        // Returns an empty string until a uri has been loaded.
        return this.videoUri != null ? this.videoUri.toString() : "";
    }

    /**
     * 获取ExoPlayer对象，可根据返回的ExoPlayer对象完成更多自定义操作
     */
    public j_2 getExoPlayer() {
        return player;
    }

    /**
     * 获取DataSourceFactory
     */
    public be.h_2.a_2 getDataSourceFactory() {
        // Because the constructor stores the factory, this returns that same instance on every
        // call after construction.
        return this.createDataSourceFactory(this.getContext());
    }

    private be.h_2.a_2 createDataSourceFactory(Context context){
        // Builds a p_2 from the context and the result of af_2.a only when no factory is stored
        // yet.
        return dataSourceFactory == null ? new p_2(context, af_2.a(context, "com.prisavan_bankrecruit"))
                : dataSourceFactory;
    }


    public String getDefinition(){
        return getDefinitionName(false);
    }

    /**
     * withNotation true gives the Chinese label, false the short code; for example, definition 2
     * gives "hd" or its label. Any code outside 1–4 falls to "ld".
     */
    public String getDefinitionName(boolean withNotation){
        String text;
        switch (definition){
            case 3:
                text = withNotation ? "超清" : "fhd";
                break;
            case 2:
                text = withNotation ? "高清" : "hd";
                break;
            case 1:
                text = withNotation ? "标清" : "sd";
                break;
            case 4:
                text = withNotation ? "原画" : "od";
                break;
            default:
                text = withNotation ? "普清" : "ld";
                break;
        }
        return text;
    }

    public ExoVideoView setScaleMode(ScaleMode mode){
        // Returning early on an unchanged mode keeps the selected frame view and resize mode as
        // they are; otherwise the old view is unmarked, and the new one is marked after
        // setResizeMode.
        if (scaleMode == mode){
            return this;
        }
        scaleMode = mode;
        selectedFrameView.setSelected(false);
        switch (scaleMode){
            case CENTER:
                setResizeMode(2);
                selectedFrameView = frameCenterView;
                break;
            case FILL:
                selectedFrameView = frameFillView;
                setResizeMode(3);
                break;
            default:
                selectedFrameView = frameDefaultView;
                setResizeMode(0);
                break;
        }
        selectedFrameView.setSelected(true);
        return this;
    }

    public ExoVideoView setGesturesEnabled(boolean enabled){
        // Turning gestures off also hides a visible gesture overlay; turning them on changes only
        // the flag.
        if (gesturesEnabled == enabled){
            return this;
        }
        gesturesEnabled = enabled;
        if (!gesturesEnabled){
            this.hideGestureView();
        }
        return this;
    }

    private void setPlayingDefinition(int definition){
        // Without a listener the click changes nothing. Otherwise the menu closes, the new code is
        // reported, playback pauses silently and the loading view appears; the definition button
        // is marked for any code other than 0 and shows its label.
        if (this.definition == definition || this.listener == null){
            return;
        }
        this.showMoreMenu(GONE);
        this.definition = definition;
        this.listener.onDefinitionChanged(this.definition);
        this.pausePlayback(false);
        this.setLoadingVisibility(VISIBLE);
        if (this.definitionText != null){
            this.definitionText.setSelected(this.definition != 0);
            this.definitionText.setText(getDefinitionName(true));
        }
    }

    private void setPreviousDefinitionView(int definition){
        bf.a_2.b(definitionNormalView != null && definitionSdView != null
                        && definitionHdView != null && definitionFhdView != null
                        && definitionOriginalView != null);
        // Maps the code to its view the same way getDefinitionName maps it to text, with unknown
        // codes selecting the normal view.
        switch (definition){
            case 3:
                selectedDefinitionView = definitionFhdView;
                break;
            case 2:
                selectedDefinitionView = definitionHdView;
                break;
            case 1:
                selectedDefinitionView = definitionSdView;
                break;
            case 4:
                selectedDefinitionView = definitionOriginalView;
                break;
            default:
                selectedDefinitionView = definitionNormalView;
                break;
        }
    }

    public ExoVideoView setDownloadVisible(boolean downloadVisible){
        // A later refreshLayout, triggered by changing recordHistory, overrides this setting.
        bf.a_2.b(this.downloadButton != null);
        if (downloadVisible){
            this.downloadButton.setVisibility(VISIBLE);
        } else {
            this.downloadButton.setVisibility(GONE);
        }
        return this;
    }

    public ExoVideoView setCoverUrl(String url) {
        // An empty url leaves the current image and hasCover unchanged.
        if (this.coverImage != null && !TextUtils.isEmpty(url)){
            this.coverImage.setImageUrl(url, App.imageLoader);
            this.hasCover = true;
        }
        return this;
    }

    public ExoVideoView setRecordHistory(boolean recordHistory){
        // Repeating the current value does nothing. A change resets overlays and buttons through
        // refreshLayout and reopens historyPrefs for the new flag.
        if (this.recordHistory == recordHistory){
            return this;
        }
        this.recordHistory = recordHistory;
        refreshLayout();
        initHistoryPrefs();
        return this;
    }

    /**
     * 设置是否固定屏幕方向，设置后切换为横屏并停止监听设备旋转
     */
    public ExoVideoView setOrientationFixed(boolean orientationFixed){
        // Any change, to true or to false, requests landscape and disables the rotation detector.
        if (this.orientationFixed == orientationFixed || orientationDetector == null){
            return this;
        }
        this.orientationFixed = orientationFixed;
        changeOrientation(false);
        orientationDetector.disable();
        return this;
    }

    /**
     * 设置播放器倍速
     */
    @SuppressLint("SetTextI18n")
    private void setPlaybackSpeed(float speed, boolean showTips){
        // The early return compares the raw request with the stored step, so a request of 1.3
        // while at 1.5 still runs, closes the menu and settles on 1.5 again.
        if (playbackSpeed == speed || player == null){
            return;
        }
        this.showMoreMenu(GONE);
        // Snaps to the next step up: 0.5 gives 0.75, 1.3 gives 1.5, 1.8 gives 2. Anything above 2
        // or below 0 gives 1.0.
        if (speed >= 0 && speed <= 0.75){
            playbackSpeed = 0.75f;
        } else if (speed > 0.75 && speed <= 1.0){
            playbackSpeed = 1.0f;
        } else if (speed > 1.0 && speed <= 1.25){
            playbackSpeed = 1.25f;
        } else if (speed > 1.25 && speed <= 1.5){
            playbackSpeed = 1.5f;
        } else if (speed > 1.5 && speed <= 1.75){
            playbackSpeed = 1.75f;
        } else if (speed > 1.75 && speed <= 2.0){
            playbackSpeed = 2f;
        }else {
            playbackSpeed = 1.0f;
        }
        player.a(new y_2(playbackSpeed));
        speedText.setSelected(playbackSpeed != 1.0f);
        // Shows text such as "1.5X"; the button is marked for every speed except 1.0.
        speedText.setText(playbackSpeed + "X");
        // With tips a 1500 ms toast confirms the speed, and the menu selection is refreshed by
        // selectSpeedView when the panel next opens; without tips the selection is updated here.
        if (showTips){
            showToast(R.drawable.exo_ic_speed, "倍速播放已调整为" + playbackSpeed + "倍", 1500);
        } else{
            updateSpeedSelection();
        }
    }

    private void updateSpeedSelection(){
        bf.a_2.b(speed075View != null && speed1View != null
                    && speed125View != null && speed15View != null
                    && speed175View != null && speed2View != null);
        // Exact float comparisons work because playbackSpeed only ever holds these literal steps,
        // all of them exact in binary.
        if (playbackSpeed == 0.75){
            selectedSpeedView = speed075View;
        } else if (playbackSpeed == 1.25){
            selectedSpeedView = speed125View;
        } else if (playbackSpeed == 1.5){
            selectedSpeedView = speed15View;
        } else if (playbackSpeed == 1.75){
            selectedSpeedView = speed175View;
        } else if (playbackSpeed == 2f){
            selectedSpeedView = speed2View;
        } else {
            selectedSpeedView = speed1View;
        }
    }

    public ExoVideoView setPlayerListener(PlaybackListener listener){
        this.listener = listener;
        return this;
    }

    public ExoVideoView setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
        return this;
    }

    private void initHistoryPrefs(){
        // Exceptions are printed and swallowed, leaving historyPrefs as it was.
        bf.a_2.a(context);
        try {
            historyPrefs = VideoHistory.getSharedPreferences(context, recordHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are keyed by the uri string. Title and url are always rewritten, but progress and
     * watch time change only in states 3 and 4. A null videoUri throws inside the try, so nothing
     * is written.
     */
    private void saveHistory(){
        try {
            if (this.historyPrefs != null) {
                final long position = this.getCurrentPosition();
                localVideoHistory = loadHistory(this.videoUri.toString());
                localVideoHistory.setTitle(this.getTitle());
                localVideoHistory.setUrl(this.videoUri.toString());
                switch (this.getPlayState()){
                    case 3:
                    case 4:
                        // 接近结尾记为已看完(-1)，开头5秒内记为从头播放
                        if (this.getCurrentPosition() + 5000L >= this.getDuration()){
                            localVideoHistory.setProgress(-1L);
                        } else if (position <= 5000L){
                            localVideoHistory.setProgress(0L);
                        } else {
                            localVideoHistory.setProgress(position);
                        }
                        localVideoHistory.setWatchTime(new Date());
                        break;
                    default:
                        break;
                }
                this.historyPrefs.edit()
                        .putString(localVideoHistory.getUrl(), localVideoHistory.toJson())
                        .apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields "", which Gson parses to null, so a fresh VideoHistory is returned. A
     * parse failure also leaves the fresh instance.
     */
    private VideoHistory loadHistory(@NonNull String url){
        VideoHistory history = new VideoHistory();
        if (this.historyPrefs != null) {
            try {
                history = new Gson().fromJson(this.historyPrefs.getString(url, ""), VideoHistory.class);
                if (history == null) {
                    history = new VideoHistory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    public VideoHistory getLocalVideoHistory(){
        // Set only by saveHistory, so a new empty VideoHistory is returned until history has been
        // saved once.
        return localVideoHistory != null ? localVideoHistory : new VideoHistory();
    }


    /**
     * Callbacks fired by this view; every call site checks for a null listener, and a missing
     * listener also disables definition changes.
     */
    public interface PlaybackListener{

        /**
         * 播放状态改变
         */
        void onPlayStateChanged(PlayState playState);

        /**
         * 屏幕方向改变
         */
        void onOrientationChanged(OrientationManager.ScreenOrientation screenOrientation);

        /**
         * 点击下载按钮
         */
        void onDownloadClicked(boolean wifiNetwork);

        /**
         * mode is the definition code 0–4 just stored in this view.
         */
        void onDefinitionChanged(int mode);

        void onShareClicked();

        void onPlayClicked();
    }

    /**
     * Double tap toggles play and pause only in state 3. The first scroll of a touch picks the
     * mode: mostly horizontal means seek, otherwise brightness if the touch began in the left half
     * and volume in the right half; for example, x 200 on a 1080 px view gives brightness.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getPlayState() == 3){
                if (player.l()){
                    pause();
                } else {
                    startPlayback();
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gesturesEnabled){
                if (gestureMode == GestureMode.None){
                    if (Math.abs(distanceX) > Math.abs(distanceY)){
                        gestureMode = GestureMode.SeekToForwardOrBackward;
                    }else if (e1.getX() < getWidth() / 2){
                        gestureMode = GestureMode.Brightness;
                    } else{
                        gestureMode = GestureMode.Volume;
                    }
                }

                return applyGesture(distanceX, distanceY);
            } else{
                return false;
            }
        }
    }

    /**
     * 手势调节类型
     */
    enum GestureMode{
        /**
         * None means no scroll has chosen a mode yet in the current touch.
         */
        None, Volume, Brightness, SeekToForwardOrBackward
    }

    /**
     * 更多菜单面板类型
     */
    enum MoreMenuType {
        /**
         * Chooses which of the three containers showMorePanel reveals; VIDEO_SETTING shows the
         * frame-ratio options.
         */
        VIDEO_SETTING, DEFINITION, SPEED
    }

    /**
     * 画面缩放模式
     */
    public enum ScaleMode{
        /**
         * Each value has its own frame view and resize mode in setScaleMode.
         */
        DEFAULT, FILL, CENTER
    }

//region ExoPlayer
    @Override
    public void a(ak_2 timeline, Object manifest, int reason) {
        // This callback and the seven below it only pass their arguments, together with this view,
        // to a static method of ab_2, and add nothing of their own.
        ab_2.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.f_2 trackSelections) {
        ab_2.a(this, trackGroups, trackSelections);
    }

    @Override
    public void a(y_2 playbackParameters) {
        ab_2.a(this, playbackParameters);
    }

    @Override
    public void d(int repeatMode) {
        ab_2.a(this, repeatMode);
    }

    @Override
    public void e(int reason) {
        ab_2.b(this, reason);
    }

    @Override
    public void h(boolean isLoading) {
        ab_2.a(this, isLoading);
    }

    @Override
    public void i(boolean enabled) {
        ab_2.b(this, enabled);
    }

    @Override
    public void j() {
        ab_2.a(this);
    }
//endregion
}
