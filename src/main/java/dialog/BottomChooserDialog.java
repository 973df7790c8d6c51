/*
 * Shows the caller's view in a dialog styled by MyDialogStyle, anchored to the bottom edge, as
 * wide as the screen and as tall as its content; a tap outside cancels it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

/**
 * A full-width dialog showing the given chooser view at the bottom of the screen; callers may move
 * it through getWindow().
 */
public class BottomChooserDialog extends Dialog {

    public BottomChooserDialog(Context context, View view) {
        super(context, R.style.MyDialogStyle);
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
}
