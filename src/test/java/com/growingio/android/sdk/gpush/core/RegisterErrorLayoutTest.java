/*
 * Checks under Robolectric that a dialog layout can be inflated and holds the expected views. The
 * first assert pins the app R's number for the layout; inflation then goes through the R of this
 * test's own package. The remaining checks confirm that each id resolves to a view of the expected
 * type and that the upload button shows its string resource.
 */
package com.growingio.android.sdk.gpush.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: numbers pinned by the hand-written R reach the resources aapt built. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the resources alone, without the app's start-up
public class RegisterErrorLayoutTest {

    @Test
    public void registerErrorDialogInflatesThroughPinnedNumbers() {
        // Fails as soon as the app R's number for the layout differs from the pinned value.
        assertEquals(0x7f0b00dd, com.prisavan.R.layout.dialog_register_error);
        Context context = RuntimeEnvironment.getApplication();
        // With a null parent the layout's root is returned as it stands, without layout params
        // from a parent.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_register_error, null);
        assertTrue(root.findViewById(R.id.gtouch_tv_dialog_title) instanceof TextView);
        assertTrue(root.findViewById(R.id.gtouch_iv_dialog_close) instanceof ImageView);
        assertTrue(root.findViewById(R.id.gtouch_ll_dialog_error_msg) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.gtouch_btn_dialog_upload) instanceof Button);
        assertEquals(context.getString(R.string.gtouch_btn_scan_dialog_upload),
                ((Button) root.findViewById(R.id.gtouch_btn_dialog_upload)).getText().toString());
    }
}
