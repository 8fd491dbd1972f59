/*
 * Dialog button handler that dials the support number supplied by the fragment, using its host
 * context, only when the positive button is pressed; any other button does nothing.
 */
package com.selrifen.v5.ui.fragment;

import android.content.DialogInterface;

import com.selrifen.v5.commons.Util;

class PhoneDialClickListener implements DialogInterface.OnClickListener {
    final SupportFragment fragment;

    PhoneDialClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            Util.dialPhoneNumber(this.fragment.getHostContext(), this.fragment.getSupportPhone());
            break;
        }
    }
}
