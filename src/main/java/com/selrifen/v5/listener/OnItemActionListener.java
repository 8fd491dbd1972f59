package com.selrifen.v5.listener;

import android.view.View;

/**
 * This interface is used to get touched views from list items.
 *
 */
public interface OnItemActionListener {

    /**
     * When the item is long clicked, this function will be called
     *
     * @param idxItemPosition is position of item in list inboxes
     * @param touchedView    touched view
     */
    void onItemLongClicked(int idxItemPosition, View touchedView);

    /**
     * When the item is clicked, this function will be called
     */
    void onItemClicked(int idxItemPosition, View touchedView);
}
