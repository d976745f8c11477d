/*
 * Both download adapters call it after bulk selection changes, passing the recount.
 */
package com.lordevex.edu.ui.mine.adapter;

/**
 * Told how many rows are selected whenever the selection of a download list changes.
 */
public interface OnSelectionChangeListener {
    void onSelectionChanged(int selectedCount);
}
