/*
 * Stand-in for the obfuscated name android.support.v4.content.a_2, under which the web pages see
 * ContextCompat; it hands on to it.
 */
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
