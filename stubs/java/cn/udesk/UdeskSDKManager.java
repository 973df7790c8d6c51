// Stand-in for the Udesk customer-service SDK: entryChat opens a plain chat screen for the user instead of a live chat.
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import cn.udesk.activity.UdeskWebViewUrlAcivity;
import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();
    private String domain;

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void initApiKey(Context context, String domain, String appKey, String appId) {
        // Only the domain is kept: no connection is made with the keys.
        this.domain = domain;
    }

    /** Opens the chat screen for the user of sdkToken, carrying the config's user info and the chat domain. */
    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
        intent.putExtra(UdeskWebViewUrlAcivity.EXTRA_SDK_TOKEN, sdkToken);
        intent.putExtra(UdeskWebViewUrlAcivity.EXTRA_DOMAIN, domain);
        Map<String, String> info = config.getDefaultUserInfo();
        if (info != null) {
            for (Map.Entry<String, String> e : info.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
