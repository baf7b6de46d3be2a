/*
 * Robolectric tests of the player screen's menu and grid. The options menu opens SettingsActivity,
 * whose first row toggles the adaptive-columns preference. On a screen 1440 dp wide the grid keeps
 * GRID_COLUMNS spans until that preference is on, and the count survives a detach and reattach.
 * Each grid check builds a fresh activity so the preference is read at its start.
 */
package com.telteren.fantasyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    // The player binds the audio cache when it starts.
    private final StartedServices services = new StartedServices();

    @Test
    public void menuOpensSettingsWhoseWrappedBoxTogglesAdaptiveColumns() {
        AudioplayerActivity player = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        assertTrue(shadowOf(player).clickMenuItem(R.id.settings));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) settings.findViewById(android.support.v7.preference.R.id.recycler_view);
        // The adaptive-columns switch is the first row of the preference list.
        View row = list.getChildAt(0);
        TextView title = (TextView) row.findViewById(android.R.id.title);
        assertEquals(settings.getString(R.string.adaptive_columns), title.getText().toString());
        // More than one line allowed means a long title wraps instead of being cut off.
        assertTrue(title.getMaxLines() > 1);

        // Off by default; each click on the row flips the stored value.
        assertFalse(GridSettings.hasAdaptiveColumns(settings));
        row.performClick();
        assertTrue(GridSettings.hasAdaptiveColumns(settings));
        row.performClick();
        assertFalse(GridSettings.hasAdaptiveColumns(settings));
    }

    @Test
    @Config(qualifiers = "w1440dp-mdpi")
    public void wideGridGetsMoreColumnsOnlyWithAdaptiveColumns() {
        assertEquals(AudioplayerActivity.GRID_COLUMNS, spansOfStartedGrid());
        // commit writes synchronously, so the next activity reads true when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GridSettings.KEY_ADAPTIVE_COLUMNS, true).commit();
        // 1080 / 3 gives 360 per column; at 1440 four columns fit that exactly.
        assertEquals(4, spansOfStartedGrid());
    }

    private static int spansOfStartedGrid() {
        AudioplayerActivity player = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        assertEquals(1440, player.grid.getWidth());
        GridLayoutManager grid = (GridLayoutManager) player.grid.getLayoutManager();
        // Read before reattaching, so the check below compares against the count chosen at start.
        int spans = grid.getSpanCount();
        // Attached again, the grid keeps its count.
        ViewGroup parent = (ViewGroup) player.grid.getParent();
        parent.removeView(player.grid);
        parent.addView(player.grid);
        assertEquals(spans, grid.getSpanCount());
        return spans;
    }
}
