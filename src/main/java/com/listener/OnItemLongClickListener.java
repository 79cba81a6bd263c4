/*
 * Callback for a long press on an album card, given by position.
 */
package com.listener;

/**
 * A long press on an album card.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
