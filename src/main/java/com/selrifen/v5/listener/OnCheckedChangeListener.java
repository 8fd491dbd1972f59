package com.selrifen.v5.listener;

import com.selrifen.v5.model.InboxMessage;

import java.util.ArrayList;

/**
 * Callbacks for checking or unchecking inbox messages.
 */
public interface OnCheckedChangeListener {
    /**
     * Called when all inbox messages are checked or unchecked at once
     */
    void onCheckOrUncheckAll(boolean isCheckedAll, int position, ArrayList<InboxMessage> total_inbox);

    /**
     * Called when a single inbox message is checked or unchecked
     *
     * @param isChecked   new checked status
     * @param total_inbox list of inbox messages
     */
    void onCheckedChanged(boolean isChecked, int position, ArrayList<InboxMessage> total_inbox);
}
