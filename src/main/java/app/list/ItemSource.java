package app.list;

/**
 * A source of data items, indexed by item number.
 *
 * 数据集接口
 *
 */
public interface ItemSource<T> {

    /**
     * Gets the number of items in this source.
     *
     * @return The number of items supplied by this source.
     */
    int size();

    /**
     * Gets an item from this source.
     *
     * @param index
     *            The raw position of the item in this source, from <code>0</code> to <code>size()-1</code>.
     * @return The item at the specified position.
     */
    T get(int index);
}
