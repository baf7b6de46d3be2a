/*
 * Reads the adaptive-columns switch from the default shared preferences, off until the settings
 * screen turns it on, and supplies the fixed width that the default column count assumes.
 */
package com.telteren.fantasyapp;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * Grid settings: the adaptive-columns switch of the settings screen and the reference width that
 * the default column count is meant for.
 */
final class GridSettings {

    static final String KEY_ADAPTIVE_COLUMNS = "adaptive_columns";

    static final int REFERENCE_WIDTH = 1080;

    static boolean hasAdaptiveColumns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_ADAPTIVE_COLUMNS, false);
    }

    /**
     * The context is not read, so every caller gets REFERENCE_WIDTH.
     */
    static int getReferenceWidth(Context context) {
        return REFERENCE_WIDTH;
    }
}
