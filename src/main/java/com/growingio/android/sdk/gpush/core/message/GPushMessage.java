/*
 * Parcelable push message holding a message name, title, content, string extras and the channel it
 * arrived on. The parcel layout is the three strings, then the channel ordinal or -1, then the
 * extra count, then each key followed by its value; the constructor reads exactly this order.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.gpush.core.PushChannel;

import java.util.HashMap;
import java.util.Map;

public class GPushMessage implements Parcelable {
    public static final Parcelable.Creator<GPushMessage> CREATOR
            = new Parcelable.Creator<GPushMessage>() {
        @Override
        public GPushMessage createFromParcel(final Parcel source) {
            return new GPushMessage(source);
        }

        @Override
        public GPushMessage[] newArray(final int size) {
            return new GPushMessage[size];
        }
    };
    private String mMessageName;
    private String mTitle;
    private String mContent;
    /**
     * Starts empty, and setExtra ignores null, so writeToParcel can read its size without a null
     * check.
     */
    private Map<String, String> mExtra = new HashMap<>();
    private PushChannel mPushChannel;

    public GPushMessage() {
    }

    protected GPushMessage(final Parcel parcel) {
        mMessageName = parcel.readString();
        mTitle = parcel.readString();
        mContent = parcel.readString();

        final int pushChannelOrdinal = parcel.readInt();
        // Ordinals index PushChannel.values(), so sender and receiver need the same enum
        // declaration order; -1 restores a null channel.
        mPushChannel = pushChannelOrdinal == -1
                ? null : PushChannel.values()[pushChannelOrdinal];
        // The count written before the pairs sizes the map and bounds the loop; for example, a
        // count of 2 reads four strings as two key and value pairs.
        final int extraSize = parcel.readInt();
        mExtra = new HashMap<>(extraSize);
        for (int i = 0; i < extraSize; i++) {
            final String k = parcel.readString();
            final String v = parcel.readString();
            mExtra.put(k, v);
        }
    }

    public String getMessageName() {
        return mMessageName;
    }

    public void setMessageName(final String messageName) {
        mMessageName = messageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(final String content) {
        mContent = content;
    }

    public Map<String, String> getExtra() {
        // Returns the live map, so changes made through it show up in later parcels.
        return mExtra;
    }

    public void setExtra(final Map<String, String> extra) {
        // Stores the caller's map by reference rather than copying it.
        if (extra == null) return;
        mExtra = extra;
    }

    public PushChannel getPushChannel() {
        return mPushChannel;
    }

    public void setPushChannel(final PushChannel pushChannel) {
        mPushChannel = pushChannel;
    }

    @Override
    public String toString() {
        return "GPushMessage{"
                + "mMessageName='" + mMessageName + "'"
                + "mTitle='" + mTitle + '\''
                + ", mContent='" + mContent + '\''
                + ", mPushChannel=" + mPushChannel
                + ", mExtra=" + mExtra
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel other, final int flags) {
        other.writeString(mMessageName);
        other.writeString(mTitle);
        other.writeString(mContent);
        other.writeInt(mPushChannel == null ? -1 : mPushChannel.ordinal());
        // The size must be written before the entries so the reader knows how many pairs follow.
        final int size = mExtra.size();
        other.writeInt(size);
        String k;
        String v;
        for (final Map.Entry<String, String> e : mExtra.entrySet()) {
            k = e.getKey();
            v = e.getValue();
            other.writeString(k);
            other.writeString(v);
        }
    }
}
