// Stand-in for the obfuscated ExoPlayer DataSource (a_2 is its Factory). Here a data source only opens the media
// to learn its duration; nothing is decoded.
package be;

import android.net.Uri;

import java.io.IOException;

public interface h_2 {

    /** Opens uri and returns the media's duration in ms, or j_2.TIME_UNSET when it is not known. */
    long a(Uri uri) throws IOException;

    interface a_2 {

        /** Creates a data source. */
        h_2 a();
    }
}
