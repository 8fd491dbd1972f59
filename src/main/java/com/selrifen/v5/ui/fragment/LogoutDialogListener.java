/*
 * Handles the buttons of a logout confirmation dialog for a UserFragment. The positive button
 * posts true under the EventLogout tag and then finishes the fragment's activity. Every other
 * button does nothing.
 */
package com.selrifen.v5.ui.fragment;

import android.content.DialogInterface;

import com.selrifen.v5.libs.eventbus.EventBus;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final UserFragment fragment;

    LogoutDialogListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //Sent event log out
                EventBus.getDefault().post(true, "EventLogout");
                fragment.getActivity().finish();
                break;
            default:
                break;
        }
    }
}
