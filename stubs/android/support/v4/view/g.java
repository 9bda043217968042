/*
 * Stand-in for the obfuscated name android.support.v4.view.g, under which the web pages see
 * MenuItemCompat, and hands on to it: b expands a menu item's action view (a page is loading),
 * a collapses it.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class g {

    public static boolean a(MenuItem item) {
        return MenuItemCompat.collapseActionView(item);
    }

    public static boolean b(MenuItem item) {
        return MenuItemCompat.expandActionView(item);
    }
}
