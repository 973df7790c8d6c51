// Stand-in for Baidu mobstat's obfuscated start-up class: statistics set-up; nothing is collected or sent here.
package com.baidu.mobstat;

import android.content.Context;

public class v_2 {

    public static void b(Context context) {
    }
}
