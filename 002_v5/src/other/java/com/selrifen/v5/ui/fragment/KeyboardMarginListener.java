/*
 * Pushes the register fragment's root view up by setting its bottom margin to each reported
 * keyboard height, so the form stays above the keyboard; a reported height of 0 removes the margin
 * again.
 */
package com.selrifen.v5.ui.fragment;

import android.view.ViewGroup;

import com.selrifen.v5.widget.KeyboardHeightProvider;

class KeyboardMarginListener implements KeyboardHeightProvider.HeightListener {
    final RegisterFragment fragment;

    KeyboardMarginListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    // keeps the fragment's root view above the soft keyboard
    @Override
    public void onHeightChanged(final int height) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.fragment.getView().getLayoutParams();
        p.bottomMargin = height;
        this.fragment.getView().setLayoutParams(p);
    }
}
