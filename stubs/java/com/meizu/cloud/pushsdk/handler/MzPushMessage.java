// Stand-in for Meizu push's notification message: the sender's self-defined content.
package com.meizu.cloud.pushsdk.handler;

/**
 * Keeps no title or content, unlike Meizu's class.
 */
public class MzPushMessage {
    private final String mSelfDefineContentString;

    public MzPushMessage(String selfDefineContentString) {
        mSelfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return mSelfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{selfDefineContentString=" + mSelfDefineContentString + '}';
    }
}
