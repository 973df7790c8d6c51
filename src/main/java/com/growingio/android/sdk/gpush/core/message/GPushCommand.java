/*
 * Parcelable result of a push channel operation: a command type (register or unregister), a result
 * code, string arguments and the channel that produced it. writeToParcel and the parcel
 * constructor must keep the same field order, and CREATOR lets the command travel as an Intent
 * extra.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.gpush.core.PushChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class GPushCommand implements Parcelable {

    /**
     * Result codes for setResultCode; the ERROR_ constants below share numeric values with the
     * command types, so each value has meaning only in its own field.
     */
    public static final int ERROR = -1;
    public static final int SUCCESS = 0;

    public static final int REGISTER = 1;
    public static final int UNREGISTER = 2;

    public static final int ERROR_SERVICE_UNAVAILABLE = 1;
    public static final int ERROR_AUTHENTICATION_ERROR = 2;

    public static final Parcelable.Creator<GPushCommand> CREATOR
            = new Parcelable.Creator<GPushCommand>() {
        @Override
        public GPushCommand createFromParcel(final Parcel parcel) {
            return new GPushCommand(parcel);
        }

        @Override
        public GPushCommand[] newArray(final int size) {
            return new GPushCommand[size];
        }
    };

    private int mCommandType;
    private int mResultCode;
    /**
     * Defaults to an empty list, and setCommandArguments ignores null, so a command built in code
     * never holds a null list.
     */
    private List<String> mCommandArguments = new ArrayList<>();
    private PushChannel mPushChannel;

    public GPushCommand() {
    }

    protected GPushCommand(final Parcel parcel) {
        mCommandType = parcel.readInt();
        mResultCode = parcel.readInt();
        mCommandArguments = parcel.createStringArrayList();

        // -1 marks a null channel; any other value indexes PushChannel.values(), so writer and
        // reader need the same enum declaration order.
        final int pushChannelOrdinal = parcel.readInt();
        mPushChannel = pushChannelOrdinal == -1
                ? null : PushChannel.values()[pushChannelOrdinal];
    }

    public int getCommandType() {
        return mCommandType;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public PushChannel getPushChannel() {
        return mPushChannel;
    }

    public void setCommandType(@CommandType final int commandType) {
        mCommandType = commandType;
    }

    public void setResultCode(@ErrorCode final int resultCode) {
        mResultCode = resultCode;
    }

    public void setCommandArguments(final List<String> commandArguments) {
        if (commandArguments == null) return;
        mCommandArguments = commandArguments;
    }

    public void setPushChannel(final PushChannel pushChannel) {
        mPushChannel = pushChannel;
    }

    @Override
    public String toString() {
        return "GPushCommand{"
                + "mCommandType=" + mCommandType
                + ", mResultCode=" + mResultCode
                + ", mCommandArguments=" + mCommandArguments
                + ", mPushChannel=" + mPushChannel
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mCommandType);
        dest.writeInt(mResultCode);
        dest.writeStringList(mCommandArguments);
        // Mirrors the parcel constructor's order: type, result, arguments, then the channel
        // ordinal or -1 for none.
        dest.writeInt(mPushChannel == null ? -1 : mPushChannel.ordinal());
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }
}
