// Stand-in for the obfuscated pdf viewer OnDrawListener: called when the shown page is drawn.
package ad;

import android.graphics.Canvas;

public interface a_2 {

    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
