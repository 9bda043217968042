package com.mivorio.dev706301.app838127;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A screen with a grid of tiles, laid out by the layout hooks, each opening a screen.
 */
public abstract class DashboardActivity extends MivorioActivity {

    /** Decoration type that spaces the tiles by getDecorationSize() dp. */
    private static final int DECORATION_SPACING = 1;

    /** Shared-element transitions are there from Lollipop on. */
    protected boolean useTransitions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    protected RecyclerView recyclerView;

    protected abstract boolean isRootDashboard();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    /** The largest tile width in dp; 0 sets no limit. */
    protected abstract float getLayoutMaxSpanSize();

    /** When true the span count follows the screen width over getLayoutMinSpanSize(). */
    protected abstract boolean getLayoutMatchNaturalSpanSize();

    /** The smallest tile width in dp. */
    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutColumns();

    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract boolean isShareActionEnabled();

    protected abstract boolean isHiddenActivity();

    protected abstract DashboardAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getBackgroundImageEnabled()) getWindow().setBackgroundDrawableResource(getBackgroundImageDrawableId());
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        if (getDecorationType() == DECORATION_SPACING) {
            final int space = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getDecorationSize(),
                    getResources().getDisplayMetrics()));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        recyclerView.setAdapter(createAdapter());
        if (getShowAdsOnDashboard()) {
            AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
        }
    }

    /**
     * The number of columns: getLayoutColumns(), or as many tiles of the smallest size as fit the
     * width when the natural span size is matched, kept between the minimum and the maximum for the
     * orientation, and raised so that no tile is wider than the largest size.
     */
    int getSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        int spans = getLayoutMatchNaturalSpanSize() ? (int) (widthDp / getLayoutMinSpanSize()) : getLayoutColumns();
        spans = Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
        if (getLayoutMaxSpanSize() > 0) spans = Math.max(spans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize()));
        return spans;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenu(getMenuInflater(), menu, isShareActionEnabled());
    }
}
