// Stand-in for the GrowingIO core SDK: records the versions of the feature modules (e.g. "tv" for
// Touch) that register with the core.
package com.growingio.android.sdk.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class GInternal {
    private static final GInternal INSTANCE = new GInternal();

    private final Map<String, String> mFeaturesVersion = new LinkedHashMap<>();

    public static GInternal getInstance() {
        return INSTANCE;
    }

    public synchronized GInternal addFeaturesVersion(String feature, String version) {
        mFeaturesVersion.put(feature, version);
        return this;
    }
}
