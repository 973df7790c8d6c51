/*
 * Tests whether an object is null or an empty string, array, collection, map or Android sparse
 * container. It checks each kind in turn and returns true at the first match.
 */
package com.prisavan.utils;

import android.os.Build;
import android.support.v4.util.SimpleArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    /**
     * 对象是否为空
     */
    public static boolean isEmpty2(Object object) {
        if (object == null) {
            return true;
        }
        // Any CharSequence is judged by its toString length, so "" is empty but " " (length 1) is
        // not.
        if ((object instanceof CharSequence) && (object.toString().length() == 0)) {
            return true;
        }
        // Reflection handles arrays of every component type, primitive ones included, without a
        // cast per type.
        if (object.getClass().isArray() && Array.getLength(object) == 0) {
            return true;
        }
        if (object instanceof Collection && ((Collection) object).isEmpty()) {
            return true;
        }
        if (object instanceof Map && ((Map) object).isEmpty()) {
            return true;
        }
        if (object instanceof SimpleArrayMap && ((SimpleArrayMap) object).isEmpty()) {
            return true;
        }
        if (object instanceof SparseArray && ((SparseArray) object).size() == 0) {
            return true;
        }
        if (object instanceof SparseBooleanArray && ((SparseBooleanArray) object).size() == 0) {
            return true;
        }
        if (object instanceof SparseIntArray && ((SparseIntArray) object).size() == 0) {
            return true;
        }
        // The API 18 test is evaluated first, so on older versions the SparseLongArray check is
        // never reached.
        if (Build.VERSION.SDK_INT >= 18 && (object instanceof SparseLongArray)
                && ((SparseLongArray) object).size() == 0) {
            return true;
        }
        if ((object instanceof LongSparseArray) && ((LongSparseArray) object).size() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 16 && (object instanceof LongSparseArray)
                && ((LongSparseArray) object).size() == 0) {
            return true;
        }
        // Non-empty containers end up here as not empty, as does any other type, such as an
        // Integer or a custom object.
        return false;
    }

}
