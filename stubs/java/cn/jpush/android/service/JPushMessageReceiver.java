// Stand-in for JPush's JPushMessageReceiver: the operation-result callbacks an app overrides. The results arrive as
// JPush's service sends them, the broadcast cn.jpush.android.intent.RECEIVE_MESSAGE; here its extra "operation"
// (tag, check_tag, alias, mobile) names the callback and the other extras carry the result.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushMessage;

/**
 * Only these four operation results are handled here. JPush's own receiver also delivers custom
 * messages, notifications, registration and connection events, and this stub drops all of them.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = new JPushMessage();
        message.setSequence(intent.getIntExtra("sequence", 0));
        message.setErrorCode(intent.getIntExtra("code", 0));
        message.setAlias(intent.getStringExtra("alias"));
        String[] tags = intent.getStringArrayExtra("tags");
        message.setTags(tags == null ? null : new HashSet<>(Arrays.asList(tags)));
        message.setCheckTag(intent.getStringExtra("check_tag"));
        message.setTagCheckStateResult(intent.getBooleanExtra("bind", false));
        message.setMobileNumber(intent.getStringExtra("mobile_number"));
        switch (String.valueOf(intent.getStringExtra("operation"))) {
            case "tag":
                onTagOperatorResult(context, message);
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, message);
                break;
            case "alias":
                onAliasOperatorResult(context, message);
                break;
            case "mobile":
                onMobileNumberOperatorResult(context, message);
                break;
            default:
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
