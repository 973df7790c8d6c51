// Stand-in for Aliyun number auth's TokenResultListener: receives the token results as JSON ({"code", "msg", "token"}).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
