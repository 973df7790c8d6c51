/*
 * Shows a single advertisement from an ADMData.ListBean in a layout chosen by the caller. The
 * image is loaded from the bean, tapping it routes by url type, and tapping the close view passes
 * the fragment's index to the listener set with setCloseListener. The fragment has to be built
 * with newInstance, because onCreate reads data, layout and index from the arguments before
 * onCreateView binds the views. Taps cast the host to MainActivity, so the fragment only works
 * inside that activity. Lifecycle and visibility changes are forwarded to VdsAgent for GrowingIO
 * analytics.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.utils.PracticeNavigator;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.HomePageViewImageView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Objects;

/**
 * 单条广告，可点击跳转或关闭
 */
@Instrumented
public class AMFragment extends Fragment implements View.OnClickListener {

    private ADMData.ListBean listBean;
    /**
     * The layout must contain id_image (a HomePageViewImageView) and id_close, because bindViews
     * looks both up.
     */
    private int layoutRes;
    /**
     * Position of this ad among its siblings, handed back unchanged when the ad is closed.
     */
    private int index;
    private View rootView;
    /**
     * onClick calls this without a null check, so it has to be set before the close view can be
     * tapped.
     */
    private listener.ItemRemoveListener closeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults (null bean, layout 0), so newInstance
        // is the way to create this fragment.
        if (getArguments() != null) {
            listBean = (ADMData.ListBean) getArguments().getSerializable("data");
            layoutRes = getArguments().getInt("LayoutRes");
            index = getArguments().getInt("index");
        }
    }

    public void setCloseListener(listener.ItemRemoveListener closeListener) {
        this.closeListener = closeListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_am, null, false);
        // rootView ends up as the view inflated from layoutRes, and bindViews searches that view.
        rootView = inflater.inflate(layoutRes, null);
        bindViews();
        return rootView;
    }

    /**
     * These argument keys must match the ones onCreate reads.
     */
    public static AMFragment newInstance(ADMData.ListBean bl, @LayoutRes int layoutres, int index) {
        AMFragment fragment = new AMFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", bl);
        args.putInt("LayoutRes", layoutres);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {
        HomePageViewImageView img = ((HomePageViewImageView) rootView.findViewById(R.id.id_image));
        img.setImageUrl(listBean.getImg(), App.imageLoader);
        rootView.findViewById(R.id.id_close).setOnClickListener(this);
        // The close view goes to this fragment's onClick, while the image goes to clickListener.
        img.setOnClickListener(clickListener);
    }

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (listBean.getUrlType().equals("1")) {
                if (!listBean.getLink().isEmpty()) {
                    String url = listBean.getLink();
                    if (!url.contains("http")) {
                        url = "https://" + url;
                    }
                    ((MainActivity) Objects.requireNonNull(getActivity()))
                            .startActivity(new Intent(((MainActivity) Objects.requireNonNull(getActivity())), AdvertisementActivity.class)
                                    .putExtra("link", url).putExtra("state", "1"));
                }
            } else if (listBean.getUrlType().equals("2")) {
                // For url type "2", adType "1" opens a practice module through PracticeNavigator;
                // "2" switches to tab 3, "3" does nothing and "4" switches to tab 2.
                // Integer.parseInt throws NumberFormatException for a module that is not numeric.
                if (listBean.getAppPage().getAdType().equals("1")) {
                    if (!listBean.getAppPage().getModule().equals("")) {
                        int module = Integer.parseInt(listBean.getAppPage().getModule());
                        PracticeNavigator navigator = new PracticeNavigator(module, "", ((MainActivity) getActivity()));
                        navigator.launchActivity();
                    }
                } else if (listBean.getAppPage().getAdType().equals("2")) {
                    ((MainActivity) Objects.requireNonNull(getActivity())).switchTab(3);
                } else if (listBean.getAppPage().getAdType().equals("3")) {
                } else {
                    if (listBean.getAppPage().getAdType().equals("4")) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).switchTab(2);
                    }
                }
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is reported to VdsAgent before it is handled.
        VdsAgent.onClick(this,view);
        if (view.getId() == R.id.id_close) {

            // Passes the index given to newInstance, so the owner knows which ad to remove.
            closeListener.onItemRemoved(index);

        }
    }
    /**
     * GrowingIO Analytics
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    /**
     * Each lifecycle override calls super first and then reports the change to VdsAgent.
     */
    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
