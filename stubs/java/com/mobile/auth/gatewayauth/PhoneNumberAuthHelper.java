// Stand-in for Aliyun's one-click phone-number sign-in. There is no carrier network here, so the environment is
// unavailable and the app takes its SMS path; only a test's own calls make it available and deliver a token.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_NO_MOBILE_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;
    private static boolean envAvailable;

    private TokenResultListener tokenListener;
    private boolean authPageOpen;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    /** Test hook: whether a carrier network is there for one-click sign-in. Only tests call this. */
    public static void setEnvAvailable(boolean available) {
        envAvailable = available;
    }

    /**
     * Test hook: the user confirms sign-in on the open auth page and the carrier gives this token.
     * Only tests call this. Returns false when no auth page is open.
     */
    public static boolean deliverToken(String token) {
        PhoneNumberAuthHelper helper = instance;
        if (helper == null || !envAvailable || !helper.authPageOpen || helper.tokenListener == null) {
            return false;
        }
        helper.tokenListener.onTokenSuccess(result(CODE_SUCCESS, "success", token));
        return true;
    }

    /** The SDK secret is checked by the carrier service, which is not here. */
    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public void setLoggerEnable(boolean enable) {
    }

    public boolean checkEnvAvailable() {
        return envAvailable;
    }

    /** Pre-fetches the number; answers at once. */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (envAvailable) {
            listener.onTokenSuccess("");
        } else {
            listener.onTokenFailed("", result(CODE_ERROR_NO_MOBILE_NETWORK, "no mobile network", null));
        }
    }

    /** Opens the auth page (600001), or fails at once without a carrier network. */
    public void getLoginToken(Context context, int timeout) {
        if (tokenListener == null) {
            return;
        }
        if (envAvailable) {
            authPageOpen = true;
            tokenListener.onTokenSuccess(result(CODE_START_AUTHPAGE_SUCCESS, "auth page opened", null));
        } else {
            tokenListener.onTokenFailed(result(CODE_ERROR_NO_MOBILE_NETWORK, "no mobile network", null));
        }
    }

    public void quitLoginPage() {
        // Only the flag is cleared here, while the SDK's own quitLoginPage also closes the auth
        // page it opened.
        authPageOpen = false;
    }

    // The auth page is not drawn here, so its loading sign, custom views and look have nothing to act on.
    public void hideLoginLoading() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    private static String result(String code, String msg, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setToken(token);
        return JSON.toJSONString(ret);
    }
}
