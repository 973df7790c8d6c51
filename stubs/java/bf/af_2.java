// Stand-in for the obfuscated ExoPlayer Util: user agent and time formatting.
package bf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.j_2;

import java.util.Formatter;

public final class af_2 {

    /** User agent: "appName/versionName (Linux;Android release)". */
    public static String a(Context context, String appName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends after the Android release, unlike ExoPlayer's Util.getUserAgent, which also appends
        // the library's own name and version.
        return appName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** Formats timeMs (rounded to seconds) as "h:mm:ss", or "mm:ss" under an hour; an unknown time as 00:00. */
    public static String a(StringBuilder builder, Formatter formatter, long timeMs) {
        if (timeMs == j_2.TIME_UNSET) {
            timeMs = 0;
        }
        String sign = timeMs < 0 ? "-" : "";
        long totalSeconds = (Math.abs(timeMs) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);
        return hours > 0 ? formatter.format("%s%d:%02d:%02d", sign, hours, minutes, seconds).toString()
                : formatter.format("%s%02d:%02d", sign, minutes, seconds).toString();
    }
}
