// Stand-in for the obfuscated DefaultDataSourceFactory: its data sources open a media URI through the platform's media
// metadata reader to learn the duration (under Robolectric that is ShadowMediaMetadataRetriever, so nothing is fetched).
package be;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.j_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class p_2 implements h_2.a_2 {
    private final Context context;

    /** userAgent would name the app in http requests; this factory makes none itself. */
    public p_2(Context context, String userAgent) {
        this.context = context.getApplicationContext();
    }

    @Override
    public h_2 a() {
        return this::readDuration;
    }

    private long readDuration(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && !new File(uri.getPath()).exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? j_2.TIME_UNSET : Long.parseLong(value);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
