/*
 * Keeps, per popup event id and app user id, how many times the popup was shown, when it was last
 * shown, and whether it was clicked, in one SQLite table. Writes look up the row for the pair
 * first, then update it or insert a new one, so each pair is meant to map to one row. Queries
 * return a zeroed state rather than null when no row matches or an error occurs. Every operation
 * catches and logs exceptions instead of throwing them.
 */
package com.growingio.android.sdk.gtouch.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

class TouchDatabase extends SQLiteOpenHelper {
    private static final String TAG = "TouchDatabase";
    private static final String DATABASE_NAME = "GrowingioTouch.db";
    /**
     * Version 2 added show_timestamp, which onUpgrade adds to tables created at version 1.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "gtouch";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_IS_CLICK = "is_click";
    private static final String KEY_SHOW_TIMESTAMP = "show_timestamp";

    TouchDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String sql = CREATE_GTOUCH;
        db.execSQL(sql);
    }

    /**
     * There is no unique constraint on event_id and user_id. One row per pair is kept only by the
     * update-or-insert logic in the write methods below.
     */
    private static final String CREATE_GTOUCH = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_EVENT_ID + " INTEGER NOT NULL,"
            + KEY_SHOW_COUNT + " INTEGER NOT NULL DEFAULT 0,"
            + KEY_SHOW_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0,"
            + KEY_IS_CLICK + " INTEGER NOT NULL DEFAULT 0,"
            + KEY_USER_ID  + " TEXT"
            + ")";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "Upgrading " + DATABASE_NAME + " from version " + oldVersion + " to " + newVersion);
        try {
            // Only an upgrade from version 1 alters the table. Existing rows get show_timestamp 0.
            // A failure is logged and the upgrade is still reported as done.
            if (oldVersion == 1) {
                final String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + KEY_SHOW_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0";
                db.execSQL(sql);
            }
            Logger.d(TAG, "Upgrade " + DATABASE_NAME + " from version " +
                    oldVersion + " to " +
                    newVersion + " successfully!");
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    PopupEventState queryPopupEventState(int eventId) {
        PopupEventState popupEventState = null;
        try {
            String appUserId = getAppUserId();
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?", new String[]{String.valueOf(eventId),
                    appUserId}, null, null, null, null);
            // Reads only the first matching row.
            if (cursor.moveToNext()) {
                int showCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_COUNT));
                long showTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_SHOW_TIMESTAMP));
                boolean isClick = cursor.getInt(cursor.getColumnIndex(KEY_IS_CLICK)) > 0;
                popupEventState = new PopupEventState(eventId, showCount, showTimestamp, isClick);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // Covers both no matching row and a caught exception, so callers always get a state: 0
        // shows, timestamp 0, not clicked.
        if (popupEventState == null) {
            popupEventState = new PopupEventState(eventId, 0, 0, false);
        }
        return popupEventState;
    }

    /**
     * A missing user id becomes "" rather than null, because rows are matched with "user_id = ?",
     * and a NULL column would never equal the argument.
     */
    private String getAppUserId() {
        String appUserId = CertificationUtil.getAppUserId();
        if (TextUtils.isEmpty(appUserId)) {
            appUserId = "";
        }
        return appUserId;
    }

    void saveClickedEvent(int eventId) {
        try {
            ContentValues values = new ContentValues();
            String appUserId = getAppUserId();
            values.put(KEY_IS_CLICK, 1);
            SQLiteDatabase db = getReadableDatabase();
            int rowsAffected = db.update(TABLE_NAME, values, KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{String.valueOf(eventId), appUserId});
            // With no existing row, the click is inserted as a new row whose show count and
            // timestamp take the column defaults of 0.
            if (rowsAffected == 0) {
                values.put(KEY_EVENT_ID, eventId);
                values.put(KEY_USER_ID, getAppUserId());
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    void addShowedEvent(int eventId) {
        try {
            String appUserId = getAppUserId();
            SQLiteDatabase db = getReadableDatabase();
            // -1 marks "no row found", since a stored count is never negative.
            int showCount = -1;
            Cursor cursor = db.query(TABLE_NAME, null, KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?",
                    new String[]{String.valueOf(eventId), appUserId}, null, null, null, null);
            if (cursor.moveToNext()) {
                showCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_COUNT));
            }
            cursor.close();
            // The lookup followed by a write is not one transaction. DataHelper runs these calls
            // on its single executor thread, so two shows do not interleave. Example: a stored
            // count of 2 is written back as 3, with the time refreshed.
            if (showCount < 0) {
                ContentValues values = new ContentValues();
                values.put(KEY_EVENT_ID, eventId);
                values.put(KEY_SHOW_COUNT, 1);
                values.put(KEY_SHOW_TIMESTAMP, TimeUtil.getServerCurrentTime());
                values.put(KEY_USER_ID, appUserId);
                db.insert(TABLE_NAME, null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_SHOW_COUNT, showCount + 1);
                values.put(KEY_SHOW_TIMESTAMP, TimeUtil.getServerCurrentTime());
                db.update(TABLE_NAME, values, KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?",
                        new String[]{String.valueOf(eventId), appUserId});
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

}
