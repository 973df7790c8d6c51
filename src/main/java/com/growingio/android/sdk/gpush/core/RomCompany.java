/*
 * Device ROM makers with the same names as the push channels, plus OTHER.
 */
package com.growingio.android.sdk.gpush.core;

/**
 * The ROM maker SystemUtil recognises; OTHER for the rest.
 */
public enum RomCompany {
    XIAOMI,
    HUAWEI,
    MEIZU,
    OPPO,
    VIVO,
    OTHER
}
