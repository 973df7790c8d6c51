/*
 * Chooses and builds the push register for this device. Channel credentials are read from the
 * app's manifest meta-data into a static map. The factory fails fast if a configured channel's
 * adapter class is missing. It then picks a channel from the ROM vendor and the configured
 * credentials. That channel's register class is loaded by naming convention through reflection and
 * given the credentials; with no usable channel, a NullPushRegister is returned. The order of
 * steps in createPushRegister matters, because the later steps only read the map the first step
 * fills.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.RomCompany;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PushRegisterFactory {
    private static final String TAG = "PushRegisterFactory";

    private static final String PUSH_CHANNEL_PACKAGE_NAME_PREFIX = "com.growingio.android.sdk.gpush.";

    /**
     * Keyed by meta-data name. Entries are only ever added, never removed, so values from an
     * earlier call remain.
     */
    private static final HashMap<String, String> AUTHENTICATION_PARAMS = new HashMap<>();

    public static IPushRegister createPushRegister(Context context) throws IllegalArgumentException {
        initAuthenticationParams(context);
        checkAllPushChannel();
        PushChannel pushChannel = getPushChannel(context);
        if (pushChannel == null) {
            return new NullPushRegister();
        }

        // For example, a channel named "Foo" resolves to the prefix plus "foo.FooPushRegister".
        String className = PUSH_CHANNEL_PACKAGE_NAME_PREFIX + pushChannel.getChannelName().toLowerCase()
                + "." + pushChannel.getChannelName() + "PushRegister";
        try {
            Class<?> pushChannelClass = Class.forName(className);
            List<Class<?>> implementsInterface = Arrays.asList(pushChannelClass.getInterfaces());
            Class<?> superClass = pushChannelClass.getSuperclass();

            // getInterfaces lists only directly declared interfaces, so the accepted classes are
            // direct implementations of IPushRegister or direct subclasses of BasePushRegister. A
            // class deeper in the hierarchy fails this check.
            if (implementsInterface.contains(IPushRegister.class) || superClass == BasePushRegister.class) {
                // newInstance needs an accessible no-argument constructor. Its failures are turned
                // into IllegalArgumentException in the catches below.
                IPushRegister pushRegister = (IPushRegister) pushChannelClass.newInstance();
                // A credential with no meta-data entry is passed as null.
                pushRegister.authentication(getAppId(pushChannel), getAppKey(pushChannel), getAppSecret(pushChannel));
                return pushRegister;
            }

            throw new IllegalArgumentException("Can not create valid push channel.");
        } catch (ClassNotFoundException e) {
            // A missing adapter class is reported with the name of the adapter artifact to add.
            Logger.e(TAG, e);
            throw new IllegalArgumentException("Please Add gpush-"
                    + pushChannel.getChannelName().toLowerCase() + "-adapter SDK");
        } catch (IllegalAccessException e) {
            Logger.e(TAG, e);
            throw new IllegalArgumentException("Can not create valid push channel.");
        } catch (InstantiationException e) {
            Logger.e(TAG, e);
            throw new IllegalArgumentException("Can not create valid push channel.");
        }
    }

    private static String getAppId(PushChannel pushChannel) {
        return AUTHENTICATION_PARAMS.get(pushChannel.getAppIdName());
    }

    private static String getAppKey(PushChannel pushChannel) {
        return AUTHENTICATION_PARAMS.get(pushChannel.getAppKeyName());
    }

    private static String getAppSecret(PushChannel pushChannel) {
        return AUTHENTICATION_PARAMS.get(pushChannel.getAppSecretName());
    }

    private static void initAuthenticationParams(Context context) {
        Bundle metaDataBundle = SystemUtil.getAllMetaData(context);
        if (metaDataBundle == null) {
            return;
        }

        for (PushChannel pushChannel : PushChannel.values()) {
            String originalAppId = metaDataBundle.getString(pushChannel.getAppIdName());
            // Values are trimmed and absent keys are skipped, so no null is stored. A value that
            // is empty after trimming is still stored and counts as configured.
            String trimAppId = originalAppId == null ? null : originalAppId.trim();
            if (trimAppId != null) {
                AUTHENTICATION_PARAMS.put(pushChannel.getAppIdName(), trimAppId);
            }

            // The channel compared here never has its app key read. Only the channel in the next
            // check has its app secret read, so getAppSecret returns null for every other channel.
            if (pushChannel != PushChannel.HUAWEI) {
                String originalAppKey = metaDataBundle.getString(pushChannel.getAppKeyName());
                String trimAppKey = originalAppKey == null ? null : originalAppKey.trim();
                if (trimAppKey != null) {
                    AUTHENTICATION_PARAMS.put(pushChannel.getAppKeyName(), trimAppKey);
                }
            }

            if (pushChannel == PushChannel.OPPO) {
                String originalAppSecret = metaDataBundle.getString(pushChannel.getAppSecretName());
                String trimAppSecret = originalAppSecret == null ? null : originalAppSecret.trim();
                if (trimAppSecret != null) {
                    AUTHENTICATION_PARAMS.put(pushChannel.getAppSecretName(), trimAppSecret);
                }
            }
        }
    }

    private static boolean hasPushAdapterSdk(PushChannel pushChannel) {
        String className = PUSH_CHANNEL_PACKAGE_NAME_PREFIX + pushChannel.getChannelName().toLowerCase()
                + "." + pushChannel.getChannelName() + "PushRegister";
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Throws for the first channel whose app id is configured but whose adapter class is missing,
     * even if that channel would not be chosen on this ROM.
     */
    private static void checkAllPushChannel() {
        for (PushChannel pushChannel : PushChannel.values()) {
            if (AUTHENTICATION_PARAMS.containsKey(pushChannel.getAppIdName())
                    && !hasPushAdapterSdk(pushChannel)) {
                throw new IllegalArgumentException("Please Add gpush-"
                        + pushChannel.getChannelName().toLowerCase() + "-adapter SDK");
            }
        }
    }

    @Nullable
    private static PushChannel getPushChannel(Context context) {
        // A vendor channel is chosen when the ROM matches and that channel's app id is configured;
        // one vendor also needs a runtime support check. Otherwise the channel in the last branch
        // is used on any ROM if its app id is set, else null is returned. For example, an
        // unmatched ROM with only another vendor's id configured yields null.
        RomCompany romCompany = SystemUtil.getRomCompany();
        Logger.d(TAG, "The current rom is " + romCompany);
        if (romCompany == RomCompany.XIAOMI && AUTHENTICATION_PARAMS.containsKey(PushChannel.XIAOMI.getAppIdName())) {
            return PushChannel.XIAOMI;
        } else if (romCompany == RomCompany.HUAWEI && AUTHENTICATION_PARAMS.containsKey(PushChannel.HUAWEI.getAppIdName())) {
            return PushChannel.HUAWEI;
        } else if (romCompany == RomCompany.MEIZU && AUTHENTICATION_PARAMS.containsKey(PushChannel.MEIZU.getAppIdName())) {
            return PushChannel.MEIZU;
        } else if (romCompany == RomCompany.OPPO && AUTHENTICATION_PARAMS.containsKey(PushChannel.OPPO.getAppIdName()) && SystemUtil.isSupportOppoPush(context)) {
            return PushChannel.OPPO;
        } else if (romCompany == RomCompany.VIVO && AUTHENTICATION_PARAMS.containsKey(PushChannel.VIVO.getAppIdName())) {
            return PushChannel.VIVO;
        } else if (AUTHENTICATION_PARAMS.containsKey(PushChannel.XIAOMI.getAppIdName())) {
            return PushChannel.XIAOMI;
        } else {
            return null;
        }
    }
}
