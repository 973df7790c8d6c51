/*
 * Click handler fixed to one list position. On a tap it reports the click to the GrowingIO SDK,
 * then calls the owner's onItemClick with that position and the tapped view.
 */
package adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PositionClickListener implements View.OnClickListener {
    private final ItemClickHandler owner;
    private final int position;
    PositionClickListener(ItemClickHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        owner.onItemClick(position, v);
    }
}
