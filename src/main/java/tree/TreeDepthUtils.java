/*
 * Reads the id-keyed chapter map: findById is a plain lookup, and getLevel counts ancestors by
 * following parent ids until one is not a key.
 */
package tree;

import com.prisavan.bean.TreePoint;

import java.util.HashMap;

/**
 * Depth and parent look-ups for the chapter tree, whose nodes are keyed by id; root nodes have
 * parent id "0".
 */
public class TreeDepthUtils {

    public static TreePoint findById(String id, HashMap<String, TreePoint> map) {
        return map.get(id);
    }

    // 0 for a root node, 1 for its children, and so on.
    public static int getLevel(TreePoint point, HashMap<String, TreePoint> map) {
        // Example: root A (parent "0"), B under A, C under B. For C, B and A are found, then "0"
        // is not a key, giving 2. The parent chain must end, since a cycle would loop forever.
        int level = 0;
        TreePoint parent = map.get(point.getPARENTID());
        while (parent != null) {
            level++;
            parent = map.get(parent.getPARENTID());
        }
        return level;
    }
}
