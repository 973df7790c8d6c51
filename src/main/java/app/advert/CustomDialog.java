/*
 * Wraps a caller-built view in a styled dialog; the window size is set only when both width and
 * height are positive, otherwise the style's size stays.
 */
package app.advert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog showing the given view in the given style; width and height are pixels, 0 wraps the
 * content.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
    }
}
