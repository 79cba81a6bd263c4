/*
 * Callback for a long press on an album item, given by position.
 */
package com.listener;

/**
 * A long press on an album item outside selection mode.
 */
public interface ItemLongClickListener {
    void onItemLongClick(int position);
}
