// Stand-in for Huawei HMSAgent: result of deleting a push token (0 = deleted).
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rst);
}
