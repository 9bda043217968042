package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The web pages of part 2, opened from their dashboard tiles. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesPart2Test {

    static final String[] PAGES = {"134", "138", "143", "146", "148", "149", "150", "151", "152",
            "154", "155", "156", "159", "164", "178", "181", "183", "185", "186"};

    /** Starts the app, clicks the tile that names the page's class and creates the screen it starts. */
    @SuppressWarnings("unchecked")
    private static Activity openFromTile(String page) throws Exception {
        Activity dashboard = StartApp.start();
        String className = "com.mivorio.dev706301.app838127.Custompage703" + page;
        Intent started = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, Class.forName(className)));
        assertEquals(className, started.getComponent().getClassName());
        assertNotNull("declared in the manifest", dashboard.getPackageManager().resolveActivity(started, 0));
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), started).setup().get();
    }

    @Test
    public void eachTileOpensItsBundledPage() throws Exception {
        for (String page : PAGES) {
            Activity activity = openFromTile(page);
            String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
            assertEquals("file:///android_asset/Custompage703" + page + "/index.html", url);
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void page183HandsLinksToOtherApps() throws Exception {
        Activity activity = openFromTile("183");
        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A web link goes to another app in its converted form; an smsto link takes the same path.
        assertTrue(client.shouldOverrideUrlLoading(webView, "HTTP://example.com/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "smsto:555"));
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("smsto:555", view.getDataString());

        // The WebView keeps the page's own files.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Custompage703183/more.html"));

        // With no app to take it, the link is still consumed and a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/b"));
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }
}
