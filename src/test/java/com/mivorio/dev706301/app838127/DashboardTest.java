/*
 * Tests the start dashboard: its action bar title, its grid of tiles built from the titles and
 * classes arrays, what each tile opens, the market tile's chain of fallbacks, the share action and
 * tile image loading through Glide. Each click idles the main looper, and the started intent is
 * then read from the application's shadow. clickTile and tileOf are static so that PlayerCacheTest
 * can open a player's screen the way a user would.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts the app afresh through StartApp.start() and works on the dashboard it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Clicks the dashboard tile at position and returns the activity intent that it fired. */
    static Intent clickTile(Activity dashboard, int position) {
        RecyclerView grid = dashboard.findViewById(R.id.recycler);
        // Scrolling and a 480x800 layout bind the holder for position, even when it lies beyond
        // the first screen of tiles.
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the click started nothing. getNextStartedActivity also takes the
        // intent off the queue, so each click is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static int tileOf(Activity dashboard, Class<?> target) {
        // Index of the class's full name in the classes array, or -1 when no tile names it.
        return java.util.Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(target.getName());
    }

    @Test
    public void startShowsTitleAndTiles() throws Exception {
        Activity activity = StartApp.start();
        assertTrue(activity instanceof Dashboard_000);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        assertEquals(activity.getString(R.string.Dashboard_000_activity_title), actionBar.getTitle());
        String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // One tile per title: the adapter count must equal the length of the titles array, and the
        // first child must show the first title.
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        assertEquals(titles[0], ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The root dashboard has no Up arrow.
        assertFalse((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity dashboard = StartApp.start();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // An entry that is an Activity class must be started directly. Any other entry, such as
        // the market tile, must fire an ACTION_VIEW intent. Class.forName throws for a name that
        // is not a class.
        for (int i = 0; i < classes.length; i++) {
            Intent started = clickTile(dashboard, i);
            assertNotNull(classes[i], started);
            if (Activity.class.isAssignableFrom(Class.forName(classes[i]))) {
                assertEquals(classes[i], started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
            }
        }
        // After every click, no screen transition may be left pending.
        assertFalse(NavigationState.pendingTransition);
    }

    @Test
    public void marketTileOpensTheStoreLinkElseTheWebPage() throws Exception {
        Activity dashboard = StartApp.start();
        int market = tileOf(dashboard, Market267565.class);
        String sublink = dashboard.getString(R.string.Market267565_sublink);
        assertEquals(Uri.parse("market://" + sublink), clickTile(dashboard, market).getData());

        // No app takes market:// links: the web page opens.
        Application app = RuntimeEnvironment.getApplication();
        // With checks on, an intent that no activity resolves is not started. Only the store web
        // address has a resolver registered here, so the click falls back to it.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/" + sublink;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(Uri.parse(web), clickTile(dashboard, market).getData());

        // An Amazon device gets the amzn:// link; no store at all shows the toast.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        shadowOf(app).checkActivities(false);
        // With checks off again, the manufacturer's store link is built from the package id taken
        // from the sublink.
        assertEquals(Uri.parse("amzn://apps/" + MarketUtils.getPackageId(sublink)), clickTile(dashboard, market).getData());
        shadowOf(app).checkActivities(true);
        // With checks on and no resolver for that store link, the click ends in the toast instead.
        clickTile(dashboard, market);
        assertEquals(dashboard.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareActionSendsTheShareText() throws Exception {
        Activity dashboard = StartApp.start();
        // clickMenuItem returns true when the item was handled. The started intent is a chooser
        // that wraps the send intent in EXTRA_INTENT.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I am using Mivorio", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tileImagesLoadThroughGlideWithGlideConfiguration() throws Exception {
        Activity dashboard = StartApp.start();
        RecyclerView grid = dashboard.findViewById(R.id.recycler);
        ImageView image = grid.getChildAt(0).findViewById(R.id.image);
        // Glide decodes off the main thread, so this polls up to 100 times every 50 ms, five
        // seconds in all. Each round idles the main looper to deliver the result.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap bitmap = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
        // Glide loaded GlideConfiguration from the manifest: its decode format is in force.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(Glide.get(dashboard), "decodeFormat"));
        assertEquals(320, bitmap.getWidth());
        assertEquals(180, bitmap.getHeight());
    }
}
