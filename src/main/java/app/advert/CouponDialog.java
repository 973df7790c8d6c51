/*
 * Builds a bottom-anchored, full-width dialog from dialog_coupon that closes on an outside tap,
 * and lets the caller switch between the coupon list and the no-coupon note.
 */
package app.advert;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

/**
 * Bottom sheet listing the usable coupons (id_tokuten_xl) with a confirm button (id_commit); when
 * there are none it shows the no-coupon note instead of the list.
 */
public class CouponDialog extends Dialog {

    public CouponDialog(Activity activity) {
        super(activity, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_coupon);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The two views are always set to opposite states, so exactly one of them shows; both are
     * found because the constructor has already set the content view.
     */
    public void setListVisible(boolean visible) {
        findViewById(R.id.id_tokuten_xl).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.no_tokutens).setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
