/*
 * Callback reporting a button's new checked state, with the position and InboxMessage item it
 * belongs to.
 */
package com.selrifen.v5.widget;

import android.widget.CompoundButton;

import com.selrifen.v5.model.InboxMessage;

public interface OnCheckedChangeListener {
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position, InboxMessage item);
}
