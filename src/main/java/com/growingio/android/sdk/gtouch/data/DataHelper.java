/*
 * Stores the touch SDK's local state, some of it in one private SharedPreferences file and popup
 * show and click history in a SQLite helper. init must run first, because every other method reads
 * the static preferences and database fields it sets. In preview mode the popup methods keep a
 * single in-memory PopupEventState instead of touching the database. Outside preview, popup writes
 * are queued on one background thread so they run in call order, while queries run on the caller's
 * thread. Id mappings are tied to the current app user id: a user change clears access to them
 * until the new id is recorded.
 */
package com.growingio.android.sdk.gtouch.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;
import com.growingio.android.sdk.gtouch.utils.StringUtil;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.banner.BannerData;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataHelper {

    private static final String TAG = "DataHelper";
    private static final String SP_NAME = "growing_touch_data";
    /**
     * One worker thread, so the database writes queued below never overlap and run in the order
     * they were requested.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    private static final String TOUCH_EVENT_CONFIG = "touch_event_config";
    private static final String OLD_APP_USER_ID = "old_app_user_id";
    private static final String MAPPING_APP_USER_ID = "mapping_app_user_id";
    private static final String MAPPING_DEVICE_ID = "mapping_device_id";
    private static final String ID_MAPPINGS_EXPIRY = "id_mappings_expiry";
    /**
     * The L on the last factor makes the product long. 50*24*3600 is 4,320,000 as an int, and
     * times 1000 gives 4,320,000,000 milliseconds, which exceeds the int range.
     */
    private static final long MAPPINGS_EXPIRY = 50 * 24 * 3600 * 1000L; //50 day
    private static final String GROWING_PEOPLE_VARIABLE = "growing_people_variable";
    /**
     * Set only by setPreviewMode and never reset, so preview mode lasts for the rest of the
     * process.
     */
    private static boolean sIsPreviewMode;
    /**
     * Holds the state of one event only. Touching a different id replaces it rather than keeping a
     * state per id.
     */
    private static PopupEventState sPreviewPopupEventState;
    private static SharedPreferences sSharedPreferences;
    private static TouchDatabase sTouchDatabase;


    /**
     * Must be called before any other method here, or the static fields are still null when read.
     */
    public static void init(Context context) {
        sSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sTouchDatabase = new TouchDatabase(context);
    }

    public static void setPreviewMode() {
        sIsPreviewMode = true;
    }

    public static void clearPreviewCache() {
        sPreviewPopupEventState = null;
    }


    private static String getOldAppUserId() {
        return sSharedPreferences.getString(OLD_APP_USER_ID, null);
    }

    private static void saveCurrentAppUserId(String appUserId) {
        sSharedPreferences.edit().putString(OLD_APP_USER_ID, appUserId).apply();
    }

    private static long getMappingDeviceId() {
        return sSharedPreferences.getLong(MAPPING_DEVICE_ID, 0);
    }

    private static long getMappingAppUserId() {
        return sSharedPreferences.getLong(MAPPING_APP_USER_ID, 0);
    }

    /**
     * Uses the banner's own key in the shared preferences file. If serialization yields an empty
     * string, nothing is written and any earlier value under that key stays.
     */
    public static void saveBannerData(BannerData bannerData) {
        String serializedBannerData = StringUtil.objectSerialize(bannerData);
        if (TextUtils.isEmpty(serializedBannerData)) {
            return;
        }
        sSharedPreferences.edit().putString(bannerData.getBannerKey(), serializedBannerData).apply();
    }

    @Nullable
    public static BannerData findBannerData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String serializedBannerData = sSharedPreferences.getString(key, null);
        BannerData bannerData = StringUtil.objectDeserialization(serializedBannerData);
        return bannerData;
    }

    /**
     * Keyed by the class name, so only one object per class is kept and a later save overwrites
     * it.
     */
    public static void saveSerializableObject(Class<?> clazz, Serializable serializable) {
        String serialized = StringUtil.objectSerialize(serializable);
        if (TextUtils.isEmpty(serialized)) {
            return;
        }
        sSharedPreferences.edit().putString(clazz.getName(), serialized).apply();
    }

    @Nullable
    public static <T> T findSerializableObject(Class<T> clazz) {
        String serialized = sSharedPreferences.getString(clazz.getName(), null);
        T object = StringUtil.objectDeserialization(serialized);
        return object;
    }

    /**
     * In preview, the show count is kept if the same id is already held, and reset to 0 for a new
     * id. The state is then marked clicked at the current server time.
     */
    public static void saveClickedEvent(final int id) {
        if (sIsPreviewMode) {
            int count = 0;
            if (sPreviewPopupEventState != null && id == sPreviewPopupEventState.getId()) {
                count = sPreviewPopupEventState.getShowCount();
            }
            sPreviewPopupEventState = new PopupEventState(id, count, TimeUtil.getServerCurrentTime(), true);
            return;
        }
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                sTouchDatabase.saveClickedEvent(id);
            }
        });
    }

    /**
     * In preview, a repeated id increments the held count, so two shows of id 7 give 2, while a
     * new id starts at 1. The clicked flag is set to false.
     */
    public static void addShowedEvent(final int id) {
        if (sIsPreviewMode) {
            int count = 1;
            if (sPreviewPopupEventState != null && id == sPreviewPopupEventState.getId()) {
                count = sPreviewPopupEventState.getShowCount() + 1;
            }
            sPreviewPopupEventState = new PopupEventState(id, count, TimeUtil.getServerCurrentTime(), false);
            return;
        }
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                sTouchDatabase.addShowedEvent(id);
            }
        });
    }

    public static PopupEventState queryPopupEventState(int id) {
        if (sIsPreviewMode) {
            // Creates an empty state for a new id, so preview queries never return null.
            if (sPreviewPopupEventState == null || id != sPreviewPopupEventState.getId()) {
                sPreviewPopupEventState = new PopupEventState(id, 0, 0, false);
            }
            return sPreviewPopupEventState;
        }
        return sTouchDatabase.queryPopupEventState(id);
    }

    /**
     * Compares the current app user id with the one last recorded by getIdMappings. Example:
     * stored "u1", current "u2" gives true. Stored "u1", current empty also gives true. When both
     * are empty, or when they are equal, the result is false. A stored "" counts as empty.
     */
    public static boolean isNewUser() {
        String appUserId = CertificationUtil.getAppUserId();
        String oldAppUserId = getOldAppUserId();
        if (TextUtils.isEmpty(appUserId) && !TextUtils.isEmpty(oldAppUserId)) {
            return true;
        }
        if (!TextUtils.isEmpty(appUserId) && !appUserId.equals(oldAppUserId)) {
            return true;
        }
        return false;
    }
    
    /**
     * The expiry is reset only when either id changes or the stored expiry has passed, so saving
     * the same mapping again before then does not extend it. Example: at server time T it stores
     * T + 4,320,000,000.
     */
    public static void saveIdMappings(IdMappings idMappings) {
        long mappingAppUserId = getMappingAppUserId();
        long mappingDeviceId = getMappingDeviceId();
        long expiry = sSharedPreferences.getLong(ID_MAPPINGS_EXPIRY, 0);
        if (idMappings.getMappingAppUserId() != mappingAppUserId || idMappings.getMappingDeviceId() != mappingDeviceId
                || expiry < TimeUtil.getServerCurrentTime()) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            editor.putLong(MAPPING_APP_USER_ID, idMappings.getMappingAppUserId());
            editor.putLong(MAPPING_DEVICE_ID, idMappings.getMappingDeviceId());
            editor.putLong(ID_MAPPINGS_EXPIRY, TimeUtil.getServerCurrentTime() + MAPPINGS_EXPIRY);
            editor.apply();
        }
    }
    
    public static IdMappings getIdMappings() {
        // On a user change, records the new id, with "" for none, and returns null, so the next
        // call with the same id is no longer a new user.
        if (isNewUser()) {
            String appUserId = CertificationUtil.getAppUserId();
            if (TextUtils.isEmpty(appUserId)) {
                saveCurrentAppUserId("");
            } else {
                saveCurrentAppUserId(appUserId);
            }
            return null;
        }
        long expiry = sSharedPreferences.getLong(ID_MAPPINGS_EXPIRY, 0);
        if (expiry < TimeUtil.getServerCurrentTime()) {
            return null;
        }
        long mappingAppUserId;
        // Without a logged-in app user, only the device mapping is returned. The app user mapping
        // is forced to 0.
        if (TextUtils.isEmpty(CertificationUtil.getAppUserId())) {
            mappingAppUserId = 0;
        } else {
            mappingAppUserId = getMappingAppUserId();
        }
        long mappingDeviceId = getMappingDeviceId();
        // Both fields default to 0 when nothing is stored, so two zeros mean there is no usable
        // mapping.
        if (mappingAppUserId == 0 && mappingDeviceId == 0) {
            return null;
        }
        IdMappings idMappings = new IdMappings();
        idMappings.setMappingAppUserId(mappingAppUserId);
        idMappings.setMappingDeviceId(mappingDeviceId);
        return idMappings;
    }

    public static void savePeopleVariable(@Nullable JSONObject peopleVariable) {
        // Passing null to putString removes the key, so a null argument clears the stored
        // variables.
        sSharedPreferences.edit().putString(GROWING_PEOPLE_VARIABLE,
                peopleVariable == null ? null : peopleVariable.toString()).apply();
    }

    public static void removePeopleVariable() {
        if (sSharedPreferences.contains(GROWING_PEOPLE_VARIABLE)) {
            sSharedPreferences.edit().remove(GROWING_PEOPLE_VARIABLE).apply();
        }
    }

    public static JSONObject getPeopleVariable() {
        try {
            String json = sSharedPreferences.getString(GROWING_PEOPLE_VARIABLE, null);
            // Malformed stored JSON is treated the same as none and yields null.
            return json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
