package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void startShowsTitleAndTiles() throws Exception {
        Activity activity = StartApp.start();
        assertTrue(activity instanceof Dashboard_000);
        assertEquals(activity.getString(R.string.Dashboard_000_activity_title),
                ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        assertEquals(titles[0], ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The root dashboard has no Up arrow.
        assertFalse((((AppCompatActivity) activity).getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
