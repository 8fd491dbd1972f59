/*
 * Callback pair separating a plain click from a long click on an item, given its position and
 * view.
 */
package com.selrifen.v5.widget;

import android.view.View;

public interface OnItemActionListener {
    void onItemClicked(int position, View view);

    void onItemLongClicked(int position, View view);
}
