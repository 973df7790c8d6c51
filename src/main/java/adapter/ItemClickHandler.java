/*
 * Package-private single-method callback, so adapters in this package can take it as a lambda.
 */
package adapter;

import android.view.View;

/**
 * Receives a row click with the position the row was bound to.
 */
interface ItemClickHandler {
    void onItemClick(int position, View v);
}
