// Stand-in for the GrowingIO core SDK's Snappy codec; hands on to the pure-Java org.iq80.snappy
// (raw Snappy block format, what the "X-Compress-Codec: 2" header names).
package com.growingio.android.sdk.snappy;

public class Snappy {
    public static byte[] compress(byte[] data) {
        return org.iq80.snappy.Snappy.compress(data);
    }
}
