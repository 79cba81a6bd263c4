/*
 * Callback for a plain tap on an album item, carrying the views a shared-element transition can
 * start from.
 */
package com.listener;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A tap on an album item outside selection mode, with its frame and thumbnail for the transition.
 */
public interface ItemClickListener {
    void onItemClick(Context context, FrameLayout frame, ImageView thumb, int position);
}
