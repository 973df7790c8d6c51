// Stand-in for the obfuscated ExtractorMediaSource (a_2 is its Factory): the media at a Uri, opened through a data source.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

import be.h_2;

public class g_2 {
    private final Uri uri;
    private final h_2.a_2 dataSourceFactory;

    g_2(Uri uri, h_2.a_2 dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    /** Opens the media; returns its duration in ms (j_2.TIME_UNSET when unknown). */
    public long open() throws IOException {
        // ExtractorMediaSource has no such open method; in ExoPlayer the player loads the media
        // itself and learns the duration through extractors.
        return dataSourceFactory.a().a(uri);
    }

    public static class a_2 {
        private final h_2.a_2 dataSourceFactory;

        public a_2(h_2.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Creates the media source for uri. */
        public g_2 a(Uri uri) {
            return new g_2(uri, dataSourceFactory);
        }
    }
}
