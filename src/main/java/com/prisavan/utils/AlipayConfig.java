/*
 * Holds payment settings in static fields shared across the app. Each field stays null until
 * assigned.
 */
package com.prisavan.utils;

/**
 * Alipay parameters, filled from the decrypted payment parameters the server sends.
 */
public class AlipayConfig {
    public static String privateKey;
    public static String publicKey;
    public static String notifyUrl;
    public static String defaultPartner;
    public static String defaultSeller;
}
