/*
 * Clickable text without an underline that finishes the activity hosting the register fragment
 * when tapped.
 */
package com.selrifen.v5.ui.fragment;

import android.support.annotation.NonNull;
import android.view.View;

import com.selrifen.v5.commons.NoUnderlineClickableSpan;

class FinishActivitySpan extends NoUnderlineClickableSpan {
    final RegisterFragment fragment;

    FinishActivitySpan(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(@NonNull View widget) {
        fragment.getActivity().finish();
    }
}
