/*
 * Persists small settings in SharedPreferences through a lazily created shared instance, opening
 * the named preference file from the passed Context on every call. Each setter commits with
 * apply(), so the value is visible to the matching getter at once while the disk write happens in
 * the background. Some data is scoped per account by building the account uid into a file name or
 * key, while the Wx login, registration id and study-mode flags are shared by every account on the
 * device.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.prisavan.App;

public class PreferenceStore {

    /**
     * Created on the first getInstance call and reused from then on. The instance holds no saved
     * data, only the download key.
     */
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Key in the default preferences for the download definition, read back as "ld" when it was
     * never set.
     */
    private final String downloadKey = "downloadDefinition";

    /**
     * 保存视屏播放数据
     *
     * @param courseid 课程id
     * @param unitid   单元id
     * @param kpid     知识点id
     */
    public void saveEndData(Context context, String courseid, String unitid, String type, String title, String kpid) {
        // The file name joins the account uid and the course id, so each user and course pair gets
        // its own file, and saving one course never overwrites another.
        Editor preferences = context.getSharedPreferences(
                "SaveEndData_" + App.getAccount(context).getUid() + "_" + courseid,
                Context.MODE_PRIVATE).edit();
        preferences.putString("courseid", courseid);
        preferences.putString("unitid", unitid);
        preferences.putString("type", type);
        preferences.putString("title", title);
        preferences.putString("kpid", kpid);
        preferences.apply();
    }

    /**
     * 获取视频播放数据
     */
    public String[] getEndData(Context context, String courseid) {
        SharedPreferences preferences = context.getSharedPreferences(
                "SaveEndData_" + App.getAccount(context).getUid() + "_" + courseid,
                Context.MODE_PRIVATE);
        // The slots follow the saveEndData parameter order: courseid, unitid, type, title and
        // kpid. A course that was never saved yields five empty strings rather than null.
        String[] Data = new String[5];
        Data[0] = preferences.getString("courseid", "");
        Data[1] = preferences.getString("unitid", "");
        Data[2] = preferences.getString("type", "");
        Data[3] = preferences.getString("title", "");
        Data[4] = preferences.getString("kpid", "");
        return Data;
    }

    /**
     * 保存类目浮动按钮信息
     *
     * @param chapter 章节号
     */
    public void saveFloatChapter(Context context, String title, String courseId, String chapter) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Two keys per user and course share a prefix. For uid 7 and course 12,
        // "float_btn_chapter_7_12_title" holds the title and "float_btn_chapter_7_12" holds the
        // chapter.
        editor.putString("float_btn_chapter_" + App.getAccount(context).getUid() + "_" + courseId + "_title", title);
        editor.putString("float_btn_chapter_" + App.getAccount(context).getUid() + "_" + courseId, chapter);
        editor.apply();
    }

    /**
     * 保存微信登录信息
     */
    public void saveWxLogin(Context context, String openid, String nickname, String headimgurl) {
        // Not scoped by account uid, so a later save replaces the earlier one for every account.
        Editor editor = context.getSharedPreferences("saveWxLogin", Context.MODE_PRIVATE).edit();
        editor.putString("openid", openid);
        editor.putString("nickname", nickname);
        editor.putString("headimgurl", headimgurl);
        editor.apply();
    }

    /**
     * 获取微信登录信息
     */
    public String[] getWxLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("saveWxLogin", Context.MODE_PRIVATE);
        // The fields are checked in order, stopping at the first empty one, so the caller gets
        // either all three values non-empty or null.
        String[] data = new String[3];
        data[0] = preferences.getString("openid", "");
        if (data[0].isEmpty()) {
            return null;
        }
        data[1] = preferences.getString("nickname", "");
        if (data[1].isEmpty()) {
            return null;
        }
        data[2] = preferences.getString("headimgurl", "");
        if (data[2].isEmpty()) {
            return null;
        }
        return data;
    }

    /**
     * 获取微信昵称
     */
    public String getWxNickname(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("saveWxLogin", Context.MODE_PRIVATE);
        // Reads the nickname on its own and returns "" when it is absent, even in cases where
        // getWxLogin would return null.
        return preferences.getString("nickname", "");
    }

    /**
     * 保存registrationID
     */
    public void saveRegistrationId(Context context, String registrationId) {
        Editor editor = context.getSharedPreferences("registrationID", Context.MODE_PRIVATE).edit();
        editor.putString("registrationId", registrationId);
        editor.apply();
    }

    /**
     * 获取registrationID
     */
    public String getRegistrationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("registrationID", Context.MODE_PRIVATE);
        // Returns "" until saveRegistrationId has stored a value.
        return preferences.getString("registrationId", "");
    }


    /**
     * The StudyModel file holds the examination, smart, daily, wrong and collection strings, each
     * read back as "2" when unset, plus the boolean auto flag.
     */
    public void setExamination(Context context, String examination) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        editor.putString("examination", examination);
        editor.apply();
    }

    public String getExamination(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        return preferences.getString("examination", "2");
    }

    public void setSmart(Context context, String smart) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        editor.putString("smart", smart);
        editor.apply();
    }

    public String getSmart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        return preferences.getString("smart", "2");
    }

    public void setDaily(Context context, String daily) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        editor.putString("daily", daily);
        editor.apply();
    }

    public String getDaily(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        return preferences.getString("daily", "2");
    }

    /**
     * Uses its own StudyModelHigh file with a key of the same name, separate from the StudyModel
     * flags, and also defaults to "2".
     */
    public void setStudyModelHigh(Context context, String isCollectHigh) {
        Editor editor = context.getSharedPreferences("StudyModelHigh", Context.MODE_PRIVATE).edit();
        editor.putString("StudyModelHigh", isCollectHigh);
        editor.apply();
    }

    public String getStudyModelHigh(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModelHigh", Context.MODE_PRIVATE);
        return preferences.getString("StudyModelHigh", "2");
    }

    public void setWrong(Context context, String wrong) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        editor.putString("wrong", wrong);
        editor.apply();
    }

    public String getWrong(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        return preferences.getString("wrong", "2");
    }

    public void setCollection(Context context, String collection) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        editor.putString("collection", collection);
        editor.apply();
    }

    public String getCollection(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        return preferences.getString("collection", "2");
    }

    public void setAuto(Context context, boolean auto) {
        Editor editor = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE).edit();
        // Stored as a boolean rather than a string like the other StudyModel entries, so it must
        // be read back with getBoolean, as isAuto does.
        editor.putBoolean("auto", auto);
        editor.apply();
    }

    public boolean isAuto(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("StudyModel", Context.MODE_PRIVATE);
        // Defaults to true, so auto mode is on until setAuto(false) is saved.
        return preferences.getBoolean("auto", true);
    }

    public void setDownloadDefinition(Context context, String definition) {
        // Uses the app's default preferences, the same file saveFloatChapter writes to, rather
        // than a named file.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(downloadKey, definition);
        editor.apply();
    }

    public String getDownloadDefinition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(downloadKey, "ld");
    }

}
