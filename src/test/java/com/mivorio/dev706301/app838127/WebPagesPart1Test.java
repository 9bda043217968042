/*
 * Checks every part 1 web page screen against the same behaviour, opening each from its dashboard
 * tile and then calling its WebView client directly with the callbacks a real WebView would make.
 * Links are followed through shouldOverrideUrlLoading with a hand-built request, and the intents
 * the screen starts are read back from Robolectric's shadows. The static controller always holds
 * the screen that start created last, so a test that pauses, saves or destroys a screen must do so
 * before it opens the next one. The ErrorCollector records each mismatch and lets the loop go on,
 * so one run reports every failing page instead of stopping at the first.
 */
package com.mivorio.dev706301.app838127;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The web pages of part 1, each opened from its dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesPart1Test {

    static final String[] PAGES = {"084", "088", "090", "095", "100", "101", "102", "106", "108", "114",
            "117", "122", "126", "129", "130", "131", "132", "133"};

    @Rule
    public ErrorCollector errors = new ErrorCollector();

    private static String name(String n) {
        return "Custompage703" + n;
    }

    private static String asset(String n, String page) {
        return "file:///android_asset/" + name(n) + "/" + page;
    }

    /** Clicks the page's tile on the dashboard and creates the screen that the click starts. */
    private static Activity open(Activity dashboard, String n) throws Exception {
        // The tile's position is the index of the screen's full class name in the dashboard's
        // class array; a suffix whose class is missing from that array gives -1.
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int position = Arrays.asList(classes).indexOf(dashboard.getPackageName() + "." + name(n));
        return start(DashboardTest.clickTile(dashboard, position));
    }

    /**
     * Overwritten by every start, so it refers only to the screen opened most recently.
     */
    private static ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() creates, starts, resumes and shows the screen; building it with the intent
        // passes on whatever the tile or the link put in it.
        controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    private static WebViewClient client(Activity page) {
        return shadowOf(web(page)).getWebViewClient();
    }

    /** Follows a link as the WebView reports it on Android 7 and later. */
    private static boolean follow(Activity page, final String url) {
        // This is the request-based overload that newer WebViews call; the request describes a
        // main-frame GET started by a tap, with no headers.
        return client(page).shouldOverrideUrlLoading(web(page), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static MenuItem refreshItem(Activity page) {
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    private void expect(String what, Object actual, Object expected) {
        // checkThat records a mismatch and carries on, so the remaining pages are still checked.
        errors.checkThat(what, actual, equalTo(expected));
    }

    @Test
    public void eachPageOpensItsContentAndAppLinksOpenAnotherPageOfItsFolder() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            // The title's resource is found by name, for example Custompage703084_activity_title;
            // if no such string exists, getIdentifier returns 0 and getString throws.
            expect(n + " title", ((AppCompatActivity) page).getSupportActionBar().getTitle().toString(),
                    page.getString(page.getResources().getIdentifier(name(n) + "_activity_title", "string", page.getPackageName())));
            expect(n + " content", shadowOf(web(page)).getLastLoadedUrl(), asset(n, "index.html"));

            expect(n + " app link consumed", follow(page, "mivorio://" + name(n) + "/about.html"), true);
            Intent next = shadowOf(page).getNextStartedActivity();
            expect(n + " app link opens", next.getComponent().getClassName(), page.getClass().getName());
            // start(next) replaces the static controller with the screen the link opened.
            expect(n + " extra page", shadowOf(web(start(next))).getLastLoadedUrl(), asset(n, "about.html"));
        }
    }

    @Test
    public void linksGoToTheirAppsOrStayInThePage() throws Exception {
        // Each pair is a link and the action it must be sent with; the expected text is the
        // action, a space, and the unchanged link as the intent's data.
        String[][] links = {
                {"tel:5550100", Intent.ACTION_DIAL},
                {"sms:5550100", Intent.ACTION_VIEW},
                {"smsto:5550100", Intent.ACTION_SENDTO},
                {"mailto:info@example.com", Intent.ACTION_VIEW},
                {"geo:0,0?q=Main+Street", Intent.ACTION_VIEW},
                {"market://details?id=com.mivorio.dev706301.app838127", Intent.ACTION_VIEW},
                {"vnd.youtube:dQw4w9WgXcQ", Intent.ACTION_VIEW}};
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            for (String[] link : links) {
                expect(n + " consumes " + link[0], follow(page, link[0]), true);
                Intent sent = shadowOf(page).getNextStartedActivity();
                // When nothing was started, null is compared with the expected text and recorded
                // as a mismatch instead of throwing.
                expect(n + " " + link[0], sent == null ? null : sent.getAction() + " " + sent.getData(), link[1] + " " + link[0]);
            }
            // about:blank replays the last handled link, here the video.
            follow(page, "about:blank");
            Intent replay = shadowOf(page).getNextStartedActivity();
            expect(n + " replay", replay == null ? null : replay.getDataString(), "vnd.youtube:dQw4w9WgXcQ");
            // The query is dropped, so tel:5550100?call=1 dials plain tel:5550100 and no call is
            // placed.
            follow(page, "tel:5550100?call=1");
            Intent dial = shadowOf(page).getNextStartedActivity();
            expect(n + " dials the number alone", dial == null ? null : dial.getDataString(), "tel:5550100");
            // False means the WebView loads the URL itself; that no intent was started by these
            // two links is checked just below.
            expect(n + " https stays", follow(page, "https://example.com/"), false);
            expect(n + " file stays", follow(page, asset(n, "about.html")), false);
            expect(n + " nothing started", shadowOf(page).getNextStartedActivity(), null);
        }
    }

    @Test
    public void linksNoAppTakesShowTheirToast() throws Exception {
        String[][] links = {
                {"tel:5550100", "dialer_not_available"},
                {"sms:5550100", "no_app_found_to_open_url"},
                {"mailto:info@example.com", "no_email_clients_configured"},
                {"geo:0,0", "no_app_found_to_open_map_location"},
                {"market://details?id=x", "no_app_found_to_open_market_link"},
                {"vnd.youtube:x", "no_app_found_to_open_url"}};
        Activity dashboard = StartApp.start();
        // With activity checking on, startActivity throws when no installed activity matches the
        // intent, and that is what makes each page show its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            for (String[] link : links) {
                follow(page, link[0]);
                expect(n + " " + link[0], ShadowToast.getTextOfLatestToast(),
                        page.getString(page.getResources().getIdentifier(link[1], "string", page.getPackageName())));
            }
            // No screen class matches this folder, so the toast is failed_to_open_url, formatted
            // with the whole URL.
            follow(page, "mivorio://NoSuchScreen/a.html");
            expect(n + " app link", ShadowToast.getTextOfLatestToast(),
                    page.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen/a.html"));
        }
    }

    @Test
    public void refreshReloadsAndAFailedPageOffersRetry() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            WebView web = web(page);
            String about = asset(n, "about.html");
            // Starting a page load expands the refresh item's action view to show progress, and
            // finishing the load collapses it again.
            client(page).onPageStarted(web, about, null);
            expect(n + " loading shown", refreshItem(page).isActionViewExpanded(), true);
            client(page).onPageFinished(web, about);
            expect(n + " loading hidden", refreshItem(page).isActionViewExpanded(), false);
            // The WebView now shows about:blank, yet refresh loads about.html: refresh reloads the
            // page that last finished, not whatever the WebView shows at that moment.
            web.loadUrl("about:blank");
            page.onOptionsItemSelected(refreshItem(page));
            expect(n + " refresh", shadowOf(web).getLastLoadedUrl(), about);

            // An error for the main page blanks the WebView; once the blank page has loaded, the
            // history is cleared and a retry dialog appears, and its positive button reloads the
            // page that failed.
            client(page).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", about);
            expect(n + " blank", shadowOf(web).getLastLoadedUrl(), "about:blank");
            client(page).onPageStarted(web, "about:blank", null);
            client(page).onPageFinished(web, "about:blank");
            expect(n + " blank left out of history", shadowOf(web).wasClearHistoryCalled(), true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            expect(n + " dialog", dialog != null && dialog.isShowing(), true);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            expect(n + " retry", shadowOf(web).getLastLoadedUrl(), about);
            // Clears the shown dialogs so that the next page's dialog check cannot see this one.
            ShadowDialog.reset();
        }
    }

    @Test
    public void backWalksTheHistoryThenLeaves() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            // With history available, Back calls goBack exactly once and the screen stays open;
            // without history, Back finishes the screen.
            shadowOf(web(page)).setCanGoBack(true);
            pressBack(page);
            expect(n + " went back", shadowOf(web(page)).getGoBackInvocations(), 1);
            expect(n + " stays", page.isFinishing(), false);
            shadowOf(web(page)).setCanGoBack(false);
            pressBack(page);
            expect(n + " leaves", page.isFinishing(), true);
        }
    }

    @Test
    public void aPageSavesItsViewsAndOutlivesItsRenderer() throws Exception {
        Activity dashboard = StartApp.start();
        for (String[] part : new String[][] {PAGES, WebPagesPart2Test.PAGES}) {
            for (String n : part) {
                Activity page = open(dashboard, n);
                Bundle state = new Bundle();
                // Saving through the controller runs the screen's own save path; the view
                // hierarchy key shows that it still saved its views.
                controller.saveInstanceState(state);
                expect(n + " views saved", state.containsKey("android:viewHierarchyState"), true);
                WebView view = web(page);
                // Passing null details here, the dead WebView must be taken out of the layout, so
                // it is no longer found and Back finishes the screen instead of asking that view
                // to go back.
                client(page).onRenderProcessGone(view, null);
                expect(n + " dead view taken out", web(page), null);
                pressBack(page);
                expect(n + " Back leaves", page.isFinishing(), true);

                // A freshly opened page is taken through pause, stop and destroy, which must
                // destroy its WebView.
                view = web(open(dashboard, n));
                controller.pause().stop().destroy();
                expect(n + " view destroyed", shadowOf(view).wasDestroyCalled(), true);
            }
        }
    }

    /**
     * Sends both down and up, as a real key press does, so the screen handles Back whether it acts
     * on the down event or on the up event.
     */
    private static void pressBack(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aDownloadOpensAViewerForItsTypeElseTheUrl() throws Exception {
        String url = "https://example.com/file.pdf";
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            // The arguments are the URL, a user agent, an empty content disposition, the MIME type
            // and a length of 10. With activity checking off, the typed viewer intent is recorded
            // as started.
            shadowOf(web(page)).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
            Intent viewer = shadowOf(page).getNextStartedActivity();
            expect(n + " viewer", viewer.getAction() + " " + viewer.getDataString() + " " + viewer.getType(),
                    Intent.ACTION_VIEW + " " + url + " application/pdf");
        }
        // Only a browser is installed: the URL goes to it.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            shadowOf(web(page)).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
            Intent fallback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A missing type prints as "null" in the concatenation, so url + " null" checks that
            // the fallback intent carries no type.
            expect(n + " browser", fallback == null ? null : fallback.getDataString() + " " + fallback.getType(), url + " null");
        }
    }

    @Test
    public void geolocationPromptsAreDenied() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            // A one-element array lets the anonymous callback store its answer where the test can
            // read it afterwards.
            final Object[] answer = new Object[1];
            shadowOf(web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                    new GeolocationPermissions.Callback() {
                        @Override
                        public void invoke(String origin, boolean allow, boolean retain) {
                            answer[0] = origin + " " + allow;
                        }
                    });
            expect(n + " denied", answer[0], "https://example.com false");
        }
    }

    @Test
    public void aPageOutsideItsFolderIsRefusedWherePagesCheck() throws Exception {
        Activity dashboard = StartApp.start();
        // Only these pages refuse a path outside their folder, so the check runs just for them.
        for (String n : new String[] {"088", "100", "108", "122", "126", "130", "131", "133"}) {
            Activity page = open(dashboard, n);
            // The .. step climbs out of the page's own folder; a page that refuses this loads its
            // own index.html instead.
            follow(page, "mivorio://" + name(n) + "/../Custompage703084/index.html");
            Activity next = start(shadowOf(page).getNextStartedActivity());
            expect(n + " refused", shadowOf(web(next)).getLastLoadedUrl(), asset(n, "index.html"));
        }
    }

    @Test
    public void onlyAFailedMainPageOfAResumedScreenShowsTheDialog() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            ShadowDialog.reset();
            Activity page = open(dashboard, n);
            WebView web = web(page);
            String index = asset(n, "index.html");
            client(page).onPageStarted(web, index, null);
            // An error for some other URL, such as an image on the page, leaves the page loaded
            // and shows no dialog.
            client(page).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/a.png");
            expect(n + " other url: page kept", shadowOf(web).getLastLoadedUrl(), index);
            expect(n + " other url: no dialog", ShadowDialog.getLatestDialog(), null);
            controller.pause();
            // Once the screen is paused, a main page error still blanks the WebView but shows no
            // dialog.
            client(page).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", index);
            expect(n + " paused: blank", shadowOf(web).getLastLoadedUrl(), "about:blank");
            expect(n + " paused: no dialog", ShadowDialog.getLatestDialog(), null);
        }
    }

    @Test
    public void aLoadStartedBeforeTheMenuShowsOnceTheMenuIsBuilt() throws Exception {
        for (String n : PAGES) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(MivorioActivity.class.getPackage().getName() + "." + name(n))).create();
            client(c.get()).onPageStarted(web(c.get()), asset(n, "index.html"), null);
            c.start().postCreate(null).resume().visible();
            ShadowLooper.idleMainLooper();
            expect(n + " loading shown", refreshItem(c.get()).isActionViewExpanded(), true);
        }
    }

    @Test
    public void aBlankPageAfterAnOrdinaryLinkLoadsThatLink() throws Exception {
        Activity dashboard = StartApp.start();
        for (String n : PAGES) {
            Activity page = open(dashboard, n);
            // A plain https link is left to the WebView (it returns false), and the screen
            // remembers it; the about:blank that follows is consumed and loads that link again
            // instead of showing a blank page.
            follow(page, "https://example.com/");
            expect(n + " consumed", follow(page, "about:blank"), true);
            expect(n + " reloaded", shadowOf(web(page)).getLastLoadedUrl(), "https://example.com/");
        }
    }
}
