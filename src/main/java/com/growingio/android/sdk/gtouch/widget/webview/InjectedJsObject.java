/*
 * Bridge object exposed to page JavaScript by BaseWebView through addJavascriptInterface. Pages
 * read the SDK version and platform through the annotated getters and report events through
 * window.gio, which the injectedJsFun script defines: it stringifies every non-string argument and
 * passes the array to gio. gio removes the first element as a function name and, for "track",
 * track turns the rest into a CustomEvent that is uploaded immediately.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.webkit.JavascriptInterface;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.event.EventUploader;
import com.growingio.android.sdk.gtouch.GTouchSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

class InjectedJsObject {
    private static final String TAG = "InjectedJsObject";

    /**
     * The only function name gio acts on; any other name is logged and ignored.
     */
    private static final String FUN_TRACK = "track";

    static String getJsObjectName() {
        return GTouchSdk.getSdkName();
    }

    @JavascriptInterface
    public String getVersionName() {
        return GTouchSdk.getVersionName();
    }

    @JavascriptInterface
    public int getVersionCode() {
        return GTouchSdk.getVersionCode();
    }

    @JavascriptInterface
    public String getDevicePlatform() {
        return "Android";
    }

    @JavascriptInterface
    public void gio(String[] args) {
        if (args == null || args.length == 0) return;
        List<String> argList = new ArrayList<>(args.length);
        argList.addAll(Arrays.asList(args));
        Logger.d(TAG, "JavascriptInterface gio argList: " + argList.toString());

        // The first element is the function name; the elements left in argList are its arguments.
        String funName = argList.remove(0);
        if (FUN_TRACK.equals(funName)) {
            track(argList);
        }
    }

    /**
     * For gio('track', 'buy', 2, {a: 1}) the script sends ["track", "buy", "2", "{\"a\":1}"]; once
     * "track" is removed, three arguments give name "buy", number 2.0 and variables {"a":1}. Two
     * arguments are the name and variables, one is the name alone.
     */
    private void track(List<String> argList) {
        String eventName = null;
        Double eventNumber = null;
        JSONObject eventVariable = null;

        try {
            switch (argList.size()) {
                case 0:
                    return;
                case 3:
                    eventName = argList.get(0);
                    eventNumber = Double.parseDouble(argList.get(1));
                    eventVariable = new JSONObject(argList.get(2));
                    break;
                case 2:
                    eventName = argList.get(0);
                    eventVariable = new JSONObject(argList.get(1));
                    break;
                case 1:
                    eventName = argList.get(0);
                    break;
            }

            CustomEvent customEvent = new CustomEvent.EventBuilder()
                    .setEventName(eventName)
                    .setEventNumber(eventNumber)
                    .setEventVariable(eventVariable)
                    .build();
            EventUploader.uploadEventImmediately(customEvent);
        } catch (Exception e) {
            // A non-numeric number or invalid JSON throws, is logged here, and no event is
            // uploaded.
            Logger.e(TAG, e);
        }
    }

    /**
     * Returned as a javascript: url so it can be either evaluated or loaded; it calls the bridge
     * by the name GTouchSdk.
     */
    static String injectedJsFun() {
        return "javascript:(function () {\n" +
                "  console.log(\"gio map successfully\")\n" +
                "  window.gio = function () {\n" +
                "    var gioArgs = []\n" +
                "    for (var i = 0; i < arguments.length; i++) {\n" +
                "      var arg = arguments[i]\n" +
                "      if (typeof (arg) !== 'string') {\n" +
                "        gioArgs[i] = JSON.stringify(arg)\n" +
                "      } else {\n" +
                "        gioArgs[i] = arg\n" +
                "      }\n" +
                "    }\n" +
                "    GTouchSdk.gio(gioArgs)\n" +
                "  }\n" +
                "})()";
    }

}
