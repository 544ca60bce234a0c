/*
 * Starts the stub server, builds MainActivity under Robolectric, gives the restaurant list up to
 * about ten seconds to fill, then prints each non-empty visible text of the window, depth first.
 * It asserts nothing, so the run passes and prints whatever shows even when the list never fills.
 */
package com.jalnetro.jalnetro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, not a test: the stub server, then MainActivity under Robolectric, printing
 * what the first screen shows once the restaurants have come. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 rounds of 50 ms make about ten seconds; each round runs the main looper's pending
        // tasks, so that results posted to the main thread reach the list.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            ListView list = (ListView) activity.findViewById(R.id.select_restaurant_lv);
            // getChildCount counts the rows laid out, not the adapter's items, so the loop stops
            // once rows are actually on screen.
            if (list != null && list.getChildCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        System.out.println("=== " + activity.getString(R.string.app_name) + ": the screen shows ===");
        print(activity.getWindow().getDecorView());
        System.out.println("===");
    }

    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree, since its children cannot
        // show either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
