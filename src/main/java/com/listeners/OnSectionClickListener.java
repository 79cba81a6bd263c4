/*
 * Callback for a tap on a section header of the app list, with the header view, its section number
 * and that section's rows.
 */
package com.listeners;

import android.view.View;

import com.model.AppItem;

import java.util.ArrayList;

/**
 * A tap on a section header of the app list, with the lockable rows of that section.
 */
public interface OnSectionClickListener {
    void onSectionClick(View v, int section, ArrayList<AppItem> list);
}
