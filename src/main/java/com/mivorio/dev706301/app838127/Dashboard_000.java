/*
 * Configures one dashboard screen for its base activity: most overrides return fixed layout,
 * decoration, toolbar and analytics settings for DashboardActivity to read. The items match the
 * activity_000 string arrays by position, and the tapped item's position selects a class name in
 * activity_000_classes. On a tap it can tag the item's views with transition names. It then
 * launches the selected activity through ActivityLauncher and clears the shared NavigationState
 * flags.
 */
package com.mivorio.dev706301.app838127;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivorio.dev706301.app838127.databinding.ItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, DashboardCallbacks {

    /**
     * Constant true, so this dashboard counts as the root and its parent is never reachable.
     */
    private static final boolean rootDashboard = true;

    private static ItemBindingUtilsImpl itemBindingUtils;

    /**
     * Static, so every instance shares one helper; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    private boolean sharedElementsEnabled = true;

    private boolean sharedTitleEnabled = true;

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }
    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // With rootDashboard true the left operand is false, so this always returns false and the
        // theme helper is never asked.
        return !isRootDashboard() && themeHelper.isReachable(this, "material");
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Reads the same array as getParentClassNamesArray, but through the given context rather
        // than this activity's resources.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "16:9");
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Created on the first call and kept in a static field, so later instances reuse the same
        // object.
        if (itemBindingUtils == null) itemBindingUtils = new ItemBindingUtilsImpl();
        return itemBindingUtils;
    }

    public Class<ItemBinding> getItemBindingClass() {
        return ItemBinding.class;
    }

    public ItemBinding getBinding(final ViewDataBinding binding) throws ClassCastException {
        // Throws ClassCastException when the binding is not an ItemBinding.
        return ItemBinding.class.cast(binding);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        // CLEAR_TOP: if this dashboard is already in the task, the activities above it are
        // finished and it is reused instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onItemClick(View v, ItemViewHolder holder) {
        // Unpacks the holder into the adapter position, stable item id and binding that the
        // overload below works with.
        this.onItemClick(v, holder.getAdapterPosition(), holder.getItemId(), holder.binding);
    }

    public void onItemClick(View v, int position, long id, ViewDataBinding binding) {
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        // Positions past the end of the class array do nothing, not even the NavigationState
        // reset; e.g. with 6 class names, position 6 is ignored.
        if (position < classNames.length) {
            String className = classNames[position];
            if (this.useTransitions) {
                // Looks up the app bar layout that the target activity's theme declares, which
                // decides the toolbar transition name the title gets.
                int activityLayout = ViewUtils.getThemeAttributeResourceId(ViewUtils.getActivityTheme(this, className), R.attr.app_bar_layout);
                boolean appBarIncluded = false;
                // Only the two collapsing app bar layouts count as an included app bar; any other
                // value leaves appBarIncluded false.
                switch (activityLayout) {
                    case R.layout.collapsing_app_bar_with_image:
                    case R.layout.collapsing_app_bar_no_image:
                        appBarIncluded = true;
                        break;
                }
                // Unchecked cast: a binding of another type throws ClassCastException here.
                ItemBinding itemBinding = (ItemBinding) binding;
                if (itemBinding.rootLayout != null) {
                    // The name includes the item id so each item gets its own name, e.g. id 42
                    // gives item_root_42.
                    ViewCompat.setTransitionName(itemBinding.rootLayout, "item_root_" + id);
                }
                View statusBarView = this.findViewById(android.R.id.statusBarBackground);
                View navigationBarView = this.findViewById(android.R.id.navigationBarBackground);
                List<Pair<View, String>> list = new ArrayList<>(8);
                TextView t = itemBinding.titleView;
                if (t != null) {
                    ViewCompat.setTransitionName(t, "item_title_" + id);
                    // The title is paired with collapsing_toolbar when the target uses a
                    // collapsing app bar, and with toolbar otherwise.
                    if (appBarIncluded) {
                        list.add(Pair.create(t, "collapsing_toolbar"));
                    } else {
                        list.add(Pair.create(t, "toolbar"));
                    }
                }
                // The system bar background views are added even when findViewById returned null
                // for them.
                list.add(Pair.create(statusBarView, "android:status:background"));
                list.add(Pair.create(navigationBarView, "android:navigation:background"));
                list.add(Pair.create(this.toolbar, "toolbar"));
                // the collected pairs are not passed on to the launch
                list.toArray(new Pair[list.size()]);
                ActivityLauncher.launch(this, classNames[position]);
            } else {
                ActivityLauncher.launch(this, classNames[position]);
            }
            // Reset after either launch path, so the flags are cleared whenever an item with a
            // known class is tapped.
            NavigationState.pendingTransition = false;
            NavigationState.transitionStep = 0;
        }
    }

    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) view.getBackground().setCallback(null);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

}
