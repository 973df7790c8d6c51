/*
 * Click handler that holds one good and the adapter showing it. On a tap it reports the click to
 * the GrowingIO SDK, then asks the adapter's openDetails to start the details screen for that
 * good.
 */
package adapter;

import android.view.View;

import com.prisavan.bean.CommodityDetails;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CourseGoodClickListener implements View.OnClickListener {
    private final CourseGoodAdapter adapter;
    private final CommodityDetails good;
    CourseGoodClickListener(CourseGoodAdapter adapter, CommodityDetails good) {
        this.adapter = adapter;
        this.good = good;
    }
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        adapter.openDetails(good, view);
    }
}
