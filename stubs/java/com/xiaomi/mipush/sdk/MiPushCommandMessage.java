// Stand-in for Xiaomi push's command result: command name (e.g. "register"), arguments (the reg id
// first) and result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Unlike Xiaomi's class, no reason or category is kept; only command, arguments and result code.
 */
public class MiPushCommandMessage implements java.io.Serializable {
    private String mCommand;
    private List<String> mCommandArguments;
    private long mResultCode;

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        mCommandArguments = commandArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public void setResultCode(long resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + mCommand + ", arguments=" + mCommandArguments
                + ", resultCode=" + mResultCode + '}';
    }
}
