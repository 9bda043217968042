/*
 * Starts the app the way the launcher would and prints what its first screen shows. It asks the
 * package manager for the package's launch intent, loads the activity class that intent names, and
 * drives that activity through its lifecycle under Robolectric. It then lays out the window at a
 * fixed size and prints the screen's class, its action bar title and the title of each grid tile.
 * The other tests call start() as their way into the dashboard.
 */
package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, from the manifest's launcher activity, with Robolectric as the
 * host, and prints what the screen shows: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Creates the manifest's MAIN/LAUNCHER activity and lays it out. */
    @SuppressWarnings("unchecked")
    static Activity start() throws ClassNotFoundException {
        // The intent comes from the manifest's launcher entry, so this follows whichever activity
        // is declared there; if none is declared, the package manager returns null and the next
        // line cannot read a component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is known only by name from the manifest, so it is loaded reflectively; this
        // cast is why the method suppresses unchecked warnings.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Measuring with 0, 0 (unspecified) and then laying out in a 480 by 800 box makes the
        // RecyclerView create child views; unlaid, it would report no children. Idling the looper
        // then runs any work posted during layout.
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void printScreen() throws Exception {
        Activity activity = start();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // getChildCount counts only the tiles laid out inside the 800-pixel-high box, while
        // getItemCount below counts every adapter item, so the two numbers can differ.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Item " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
        }
        System.out.println("(" + grid.getChildCount() + " tiles on screen, " + grid.getAdapter().getItemCount() + " in all)");
    }
}
