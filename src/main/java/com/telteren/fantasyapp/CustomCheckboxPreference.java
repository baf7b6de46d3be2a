/*
 * Checkbox preference that behaves like the support-library CheckBoxPreference but lets its title
 * wrap over several lines. The constructors pass straight to the matching superclass ones, and
 * onBindViewHolder changes the title view only after the superclass has bound it, so this setting
 * overrides whatever the superclass applied.
 */
package com.telteren.fantasyapp;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

	public CustomCheckboxPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckboxPreference(Context context) {
		super(context);
	}

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The lookup can return null when the layout has no title view, hence the check.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            // Allow preference title to wrap text lines
            titleView.setSingleLine(false);
        }
    }
}
