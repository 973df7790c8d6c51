// Stand-in for Xiaomi push's message: its content (the payload the sender set).
package com.xiaomi.mipush.sdk;

public class MiPushMessage implements java.io.Serializable {
    /**
     * Only the content is kept, while Xiaomi's message also carries a title, a description and
     * extras.
     */
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + mContent + '}';
    }
}
