/*
 * Drives a Robolectric launch of AudioplayerActivity, lets the started services run, then prints
 * the action bar title and a depth-indented tree of the visible views with their ids, texts and
 * sizes.
 */
package com.telteren.fantasyapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the player as the launcher would and prints what its screen shows.
 * Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StartedServices services = new StartedServices();
        AudioplayerActivity player = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        // Comes after setup so the services started by the player's start-up exist; printing comes
        // last to show what the run changed.
        services.run();
        System.out.println("Screen of " + player.getClass().getSimpleName()
                + " (action bar: " + player.getSupportActionBar().getTitle() + ")");
        print(player.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            // An invisible view hides its whole subtree, since the return comes before the
            // recursion.
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Containers without an id are not printed themselves, but their children still are, one
        // indent deeper.
        if (!(view instanceof ViewGroup) || view.getId() != View.NO_ID) {
            // Only positive ids are passed to getResourceEntryName, which throws for an id with no
            // resource name.
            String id = view.getId() != View.NO_ID && view.getId() > 0
                    ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text
                    + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
