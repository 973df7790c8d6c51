/*
 * Static getters that each read one identity at the moment of the call, so they follow later
 * changes in the core SDK, the manifest or DataHelper; nothing is cached here.
 */
package com.growingio.android.sdk.gtouch.utils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;

/**
 * The identities sent with Touch requests, taken from the core SDK and the manifest.
 */
public class CertificationUtil {
    private static final String META_URL_SCHEME = "growingio_url_scheme";

    public static String getProjectId() {
        // The values come from the core SDK's CoreInitialize accessors; this class adds no
        // defaults and no checks.
        return CoreInitialize.coreAppState().getProjectId();
    }

    public static String getDeviceId() {
        return CoreInitialize.deviceUUIDFactory().getDeviceId();
    }

    public static String getAppUserId() {
        return CoreInitialize.config().getAppUserId();
    }

    /** The manifest meta-data growingio_url_scheme (e.g. growing.xxxx). */
    public static String getGrowingScheme() {
        return SystemUtil.getMetaData(GTouchManager.getInstance().getAppContext(), META_URL_SCHEME);
    }

    public static IdMappings getIdMappings() {
        return DataHelper.getIdMappings();
    }
}
