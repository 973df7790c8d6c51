/*
 * Callback carrying the position of the item that was removed.
 */
package listener;

/**
 * Told which item was removed (e.g. an advert page closed by the user).
 */
public interface ItemRemoveListener {
    void onItemRemoved(int position);
}
