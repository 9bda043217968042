package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: sets the screen's layout through the setContentView() hook, sets up the
 * toolbar with Up navigation to the parent dashboard, and schedules the delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";

    /** Delay before onDelayedAdLoad runs, in milliseconds. */
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    protected Toolbar toolbar;

    private final Handler handler = new Handler();

    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /** Sets the screen's layout; called from onCreate before the toolbar is set up. */
    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                TypedValue color = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
                onToolbarSwatchReady(-1, color.data);
            }
        }
        // No analytics service exists here: the screen view goes to the log.
        Log.i(TAG, "screen view: " + getActivityTypeForAnalytics() + " " + getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    /** Called once after the screen is created, for ads that load later than the content. */
    public void onDelayedAdLoad() {
    }

    /**
     * Called when the toolbar's colours are known: a swatch colour (-1 when there is none) and the
     * toolbar theme's primary colour.
     */
    protected void onToolbarSwatchReady(int swatchColor, int toolbarThemeColor) {
    }

    /** Adds the app's share action to the menu when shareAction is true. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean shareAction) {
        if (shareAction) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share)
                    .setIcon(R.drawable.ic_share_black_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(Dashboard_000.createIntent(this));
                finish();
                return true;
            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, ShareHelper.getDefaultText(this, 0)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen can go up to the dashboard that lists it. */
    public static class ThemeHelper {

        /** The screen's parent is reachable when the parent dashboard lists the screen's class. */
        public boolean isReachable(Activity activity, String layoutStyle) {
            return activity instanceof MivorioActivity
                    && Arrays.asList(((MivorioActivity) activity).getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
