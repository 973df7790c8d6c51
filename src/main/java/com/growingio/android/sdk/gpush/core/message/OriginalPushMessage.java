/*
 * Models one push message. fromJson builds it from a payload text, and the channel adapter then
 * fills in the channel and message type through the setters. writeToParcel and the Parcel
 * constructor must keep the same field order, since fields are read back by position. getExtra
 * hands out the map itself, so callers can change it.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GrowingIO push message as its JSON payload arrives through a vendor channel. The adapter sets
 * the channel and the message type (3 = notification clicked). actionType: 1 open the app, 2 open
 * actionTarget as a URI, 3 open the Activity class actionTarget, 4 broadcast to the app.
 */
public class OriginalPushMessage implements Parcelable {
    private static final String TAG = "OriginalPushMessage";

    /**
     * Required by Parcelable; Android uses it to rebuild single messages and arrays from a Parcel.
     */
    public static final Parcelable.Creator<OriginalPushMessage> CREATOR = new Parcelable.Creator<OriginalPushMessage>() {
        @Override
        public OriginalPushMessage createFromParcel(Parcel source) {
            return new OriginalPushMessage(source);
        }

        @Override
        public OriginalPushMessage[] newArray(int size) {
            return new OriginalPushMessage[size];
        }
    };

    /**
     * Left at 0 by fromJson; changed only through setMessageType.
     */
    private int mMessageType;
    private PushChannel mPushChannel;
    private String mMessageName;
    private String mTitle;
    private String mContent;
    private int mActionType;
    private String mActionTarget;
    /**
     * Never null: created here and filled only by fromJson and the Parcel constructor.
     */
    private Map<String, String> mExtra = new HashMap<>();

    /**
     * Private, so messages come only from fromJson or from a Parcel.
     */
    private OriginalPushMessage() {
    }

    /**
     * Order mirrors writeToParcel; the channel travels as its ordinal, -1 for null.
     */
    protected OriginalPushMessage(Parcel parcel) {
        mMessageType = parcel.readInt();
        int channelOrdinal = parcel.readInt();
        // Example: an ordinal of 1 reads back as HUAWEI.
        mPushChannel = channelOrdinal == -1 ? null : PushChannel.values()[channelOrdinal];
        mMessageName = parcel.readString();
        mTitle = parcel.readString();
        mContent = parcel.readString();
        mActionType = parcel.readInt();
        mActionTarget = parcel.readString();
        // The size written first tells how many key and value string pairs follow.
        int extraSize = parcel.readInt();
        for (int i = 0; i < extraSize; i++) {
            mExtra.put(parcel.readString(), parcel.readString());
        }
    }

    /**
     * Reads messageName, title, content, actionType, actionTarget and extra (an object of strings).
     * Only actionType is required, which tells GrowingIO messages from other payloads; null for
     * anything else or text that is not a JSON object.
     */
    public static OriginalPushMessage fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Checked before anything else, so a JSON object without actionType returns null even
            // when every other field is present.
            if (!object.has("actionType")) {
                return null;
            }
            OriginalPushMessage message = new OriginalPushMessage();
            // getInt also accepts a numeric string such as "2"; a value that isn't a number throws
            // and ends in the catch, which gives null.
            message.mActionType = object.getInt("actionType");
            // Missing optional fields stay null because of the null fallback.
            message.mMessageName = object.optString("messageName", null);
            message.mTitle = object.optString("title", null);
            message.mContent = object.optString("content", null);
            message.mActionTarget = object.optString("actionTarget", null);
            JSONObject extra = object.optJSONObject("extra");
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    message.mExtra.put(key, extra.getString(key));
                }
            }
            return message;
        } catch (JSONException e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public PushChannel getPushChannel() {
        return mPushChannel;
    }

    public void setPushChannel(PushChannel pushChannel) {
        mPushChannel = pushChannel;
    }

    public String getMessageName() {
        return mMessageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getActionType() {
        return mActionType;
    }

    public String getActionTarget() {
        return mActionTarget;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    @Override
    public int describeContents() {
        // 0 because the message holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMessageType);
        // -1 marks a missing channel, and the reader turns it back into null.
        dest.writeInt(mPushChannel == null ? -1 : mPushChannel.ordinal());
        dest.writeString(mMessageName);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeInt(mActionType);
        dest.writeString(mActionTarget);
        // Writing the count first tells the reader where the map ends; HashMap order does not
        // matter, since the entries are read back into a map.
        dest.writeInt(mExtra.size());
        for (Map.Entry<String, String> entry : mExtra.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public String toString() {
        // For logs; every field is included, with strings in single quotes.
        return "OriginalPushMessage{" +
                "mMessageType=" + mMessageType +
                ", mPushChannel=" + mPushChannel +
                ", mMessageName='" + mMessageName + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mActionType=" + mActionType +
                ", mActionTarget='" + mActionTarget + '\'' +
                ", mExtra=" + mExtra +
                '}';
    }
}
