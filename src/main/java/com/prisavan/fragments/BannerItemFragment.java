/*
 * Shows one banner image and routes taps on it. When the banner carries GrowingIO BannerItemData,
 * that data's click binding decides: a url longer than five characters opens in
 * AdvertisementActivity, and anything else opens a customer-service chat. Otherwise clickListener
 * routes by the banner's url type and by source. source is the string passed to newInstance and
 * tells which host activity ("1", "2" or "3") the fragment sits in. That decides whether tabs can
 * be switched directly or App.userIndex is set and the host finishes. onCreate reads banner,
 * layout and source from the arguments, so the fragment has to be built with newInstance.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.PracticeNavigator;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.HomePageViewImageView;
import com.growingio.android.sdk.gtouch.widget.banner.BannerItemData;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerItemOnClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BannerItemFragment extends BaseFragmentNew {

    private ViewPagerBanner banner;
    private int layoutRes;
    /**
     * "1" means MainActivity, "2" HighFrequencyQuestionBankActivity and "3"
     * PreexamQuestionsActivity; any other value leaves the host reference in clickListener null.
     */
    private String source;

    /**
     * These argument keys must match the ones onCreate reads.
     */
    public static BannerItemFragment newInstance(ViewPagerBanner bl, @LayoutRes int layoutres, String isMainAct) {
        BannerItemFragment fragment = new BannerItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("url", bl);
        args.putInt("LayoutRes", layoutres);
        args.putString("isMainAct", isMainAct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            banner = (ViewPagerBanner) getArguments().getSerializable("url");
            layoutRes = getArguments().getInt("LayoutRes");
            source = getArguments().getString("isMainAct");
        }
    }

    public void openLink(String url) {
        if (!url.contains("http")) {
            url = "https://" + url;
        }
        Intent intent = new Intent(context, AdvertisementActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("state", "1");
        startActivity(intent);
    }

    public void openChat() {
        //以当前用户信息打开客服聊天窗口
        String id = App.getAccount(context).getUid();
        // The user id serves both as the sdk_token in this info map and as the customer id passed
        // to entryChat.
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", id);
        info.put("nick_name", App.getAccount(context).getNickname());
        info.put("cellphone", App.getAccount(context).getUsername());
        info.put("description", "用户");

        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setdefaultUserInfo(info);

        UdeskSDKManager.getInstance().entryChat(context, builder.build(), id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.imageView, because it is looked up right away.
        View rootView = inflater.inflate(layoutRes, null);
        HomePageViewImageView imageView = (HomePageViewImageView) rootView.findViewById(R.id.imageView);
        // With an empty image url the image stays unset, but the click handling below is still
        // attached.
        if (!TextUtils.isEmpty(banner.getImg())) {
            imageView.setImageUrl(banner.getImg(), App.imageLoader);
        }
        if (banner.getBannerItemData() != null) {
            banner.getBannerItemData().bindItemDataToClickView(imageView, new BannerItemOnClickListener() {
                @Override
                public void onClick(View view, BannerItemData bannerItemData, String url) {
                    // A null url, "" or "abcde" (five characters) opens the chat; "a.b/cd" (six
                    // characters) opens as a link.
                    if ((url != null) && (url.length() > 5)) {
                        openLink(url);
                    } else {
                        openChat();
                    }
                }
            });

        } else {
            imageView.setOnClickListener(clickListener);
        }
        return rootView;
    }

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Only a view with the id imageView triggers routing.
            if (v.getId() == R.id.imageView) {
                // Without a network nothing is opened; the progress indicator is hidden and an
                // error toast is shown.
                if (IpUtils.isNetworkAvailable(getActivity())) {
                    BaseActivity activity = null;
                    if (source.equals("1")) {
                        activity = (MainActivity) getActivity();
                    } else if (source.equals("2")) {
                        activity = (HighFrequencyQuestionBankActivity) getActivity();
                    } else if (source.equals("3")) {
                        activity = (PreexamQuestionsActivity) getActivity();
                    }
                    if (banner.getUrlType().equals("1")) {
                        // A link of exactly "1" means open the chat. Other links of five
                        // characters or fewer do nothing, for example "ab".
                        if (banner.getLink().equals("1")) {
                            openChat();
                        } else if (banner.getLink().length() > 5) {
                            openLink(banner.getLink());
                        }
                    } else if (banner.getUrlType().equals("2")) {//原生页面跳转
                        // A native-page banner without page data is ignored.
                        if (banner.getAppPage() == null) {
                            return;
                        }
                        if (banner.getAppPage().getAdType().equals("1")) {//模块
                            if (!banner.getAppPage().getModule().equals("")) {
                                // Integer.parseInt throws NumberFormatException for a module that
                                // is not numeric; an empty module is skipped before this.
                                int module = Integer.parseInt(banner.getAppPage().getModule());
                                PracticeNavigator navigator = new PracticeNavigator(module, "", activity);
                                navigator.launchActivity();
                            }
                        } else if (banner.getAppPage().getAdType().equals("2")) {
                            // In MainActivity tabs are switched directly. Other hosts set
                            // App.userIndex (1 for tab 3, 4 for tab 2) and finish, so the page to
                            // open has to be chosen from targetPage.
                            if (source.equals("1")) {
                                ((MainActivity) Objects.requireNonNull(getActivity())).switchTab(3);
                            } else {
                                App.userIndex = 1;
                                Objects.requireNonNull(activity).finish();
                            }
                        } else if (banner.getAppPage().getAdType().equals("3")) {
                        } else if (banner.getAppPage().getAdType().equals("4")) {
                            if (source.equals("1")) {
                                ((MainActivity) Objects.requireNonNull(getActivity())).switchTab(2);
                            } else {
                                App.userIndex = 4;
                                Objects.requireNonNull(activity).finish();
                            }
                        }
                    }
                } else {
                    // hideProgress and showToast come from BaseFragmentNew.
                    hideProgress();
                    showToast(R.string.network_error);
                }
            }

        }
    };

}
