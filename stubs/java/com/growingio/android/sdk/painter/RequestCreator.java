// Stand-in for the GrowingIO core SDK's image request: shows the placeholder, downloads and decodes
// the image on a thread of its own, then sets it on the main thread and reports to the callback.
package com.growingio.android.sdk.painter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {
    private final String mUrl;
    private int mPlaceholderResId;

    RequestCreator(String url) {
        mUrl = url;
    }

    public RequestCreator placeholder(int resId) {
        mPlaceholderResId = resId;
        return this;
    }

    public void into(final ImageView view, final Callback callback) {
        if (mPlaceholderResId != 0) {
            view.setImageResource(mPlaceholderResId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = download();
                    if (bitmap == null) {
                        error = new IOException("Can not decode image " + mUrl);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onError(failure);
                        }
                    }
                });
            }
        }, "GIOPainter").start();
    }

    private Bitmap download() throws IOException {
        try (InputStream in = new URL(mUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
