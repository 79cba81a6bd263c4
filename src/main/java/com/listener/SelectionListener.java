/*
 * Callback reporting the selection count; it can be zero.
 */
package com.listener;

/**
 * The number of selected items after each change.
 */
public interface SelectionListener {
    void onSelectionChanged(int count);
}
