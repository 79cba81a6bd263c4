/*
 * Callback for a tap on an album card, with its view.
 */
package com.listener;

import android.view.View;

/**
 * A tap on an album card.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View v);
}
