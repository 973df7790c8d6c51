// Stand-in for the obfuscated pdf viewer's PDFView: renders no page. Loading a file reads its page count and keeps
// the file, page count, shown page and swipe direction, then calls the load listener; drawing calls the draw listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeVertical = true;
    private ad.a_2 onDrawListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public File getFile() {
        return file;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Starts configuring the document to show from file; the configurator's a() loads it. */
    public a_2 a(File file) {
        return new a_2(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0 && onDrawListener != null) {
            // Passes the view's own width and height, unlike the pdf viewer library, which passes
            // the size of the shown page.
            onDrawListener.a(canvas, getWidth(), getHeight(), currentPage);
        }
    }

    private void load(a_2 config) {
        file = config.file;
        onDrawListener = config.onDraw;
        setSwipeVertical(!config.swipeHorizontal);
        try {
            pageCount = countPages(file);
        } catch (IOException e) {
            pageCount = 0;
            currentPage = 0;
            Log.e("PDFView", "load pdf error", e);
            invalidate();
            return;
        }
        currentPage = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        invalidate();
        if (config.onLoad != null) {
            // Runs at once on the caller's thread inside the configurator's a(), unlike the
            // library, which loads in the background and calls this listener later.
            config.onLoad.a(pageCount);
        }
    }

    /** Counts the page objects of a PDF file; when they are packed into streams, the page tree's /Count. */
    private static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + file);
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            m = COUNT.matcher(text);
            while (m.find()) {
                pages = Math.max(pages, Integer.parseInt(m.group(1)));
            }
        }
        return pages;
    }

    /** Configurator of the document to load. Drawing-only options are taken and ignored, as nothing is drawn. */
    public class a_2 {
        private final File file;
        private boolean swipeHorizontal;
        private int defaultPage;
        private ad.a_2 onDraw;
        private ad.c_2 onLoad;

        a_2(File file) {
            this.file = file;
        }

        /** Enables swiping. */
        public a_2 a(boolean enableSwipe) {
            return this;
        }

        public a_2 d(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Enables double-tap zoom. */
        public a_2 b(boolean enableDoubletap) {
            return this;
        }

        public a_2 a(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public a_2 a(ad.a_2 onDrawListener) {
            this.onDraw = onDrawListener;
            return this;
        }

        public a_2 a(ad.c_2 onLoadCompleteListener) {
            this.onLoad = onLoadCompleteListener;
            return this;
        }

        /** Enables annotation rendering. */
        public a_2 c(boolean enableAnnotationRendering) {
            return this;
        }

        /** Password of an encrypted document. */
        public a_2 a(String password) {
            return this;
        }

        public a_2 a(af.a_2 scrollHandle) {
            return this;
        }

        /** Enables antialiasing. */
        public a_2 e(boolean enableAntialiasing) {
            return this;
        }

        /** Spacing between pages in dp. */
        public a_2 b(int spacing) {
            return this;
        }

        /** Loads the document into the view. */
        public void a() {
            load(this);
        }
    }
}
