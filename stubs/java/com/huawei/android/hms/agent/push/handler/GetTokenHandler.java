// Stand-in for Huawei HMSAgent: result of a token request (0 = accepted; the token itself arrives in
// PushReceiver.onToken).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
