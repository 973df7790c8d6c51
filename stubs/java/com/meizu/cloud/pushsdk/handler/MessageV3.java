// Stand-in for Meizu push's message as carried in a push intent (Parcelable extra "pushMessage"):
// its web URL and parameter map.
package com.meizu.cloud.pushsdk.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MessageV3 implements Parcelable {
    public static final Creator<MessageV3> CREATOR = new Creator<MessageV3>() {
        @Override
        public MessageV3 createFromParcel(Parcel source) {
            return new MessageV3(source);
        }

        @Override
        public MessageV3[] newArray(int size) {
            return new MessageV3[size];
        }
    };

    private final String mWebUrl;
    private final Map<String, String> mParamsMap;

    public MessageV3(String webUrl, Map<String, String> paramsMap) {
        mWebUrl = webUrl;
        mParamsMap = paramsMap;
    }

    /**
     * Reads only the web URL and the parameter map. Meizu's MessageV3 parcel also carries the
     * title, content and other fields, so the two parcel layouts differ.
     */
    @SuppressWarnings("unchecked")
    protected MessageV3(Parcel source) {
        mWebUrl = source.readString();
        mParamsMap = source.readHashMap(String.class.getClassLoader());
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public Map<String, String> getParamsMap() {
        return mParamsMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mWebUrl);
        dest.writeMap(mParamsMap == null ? null : new HashMap<>(mParamsMap));
    }
}
