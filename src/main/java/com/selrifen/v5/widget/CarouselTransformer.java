package com.selrifen.v5.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel look for a padded ViewPager: the centred page is full size and opaque, its neighbours
 * shrink and fade with their distance from the centre.
 */
public class CarouselTransformer implements ViewPager.PageTransformer {

    private static final float SCALE_GAP = 0.15f;
    private static final float ALPHA_GAP = 0.5f;

    public CarouselTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // With side padding the centred page's position is paddingLeft / clientWidth, not 0.
        ViewPager pager = (ViewPager) page.getParent();
        int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        float centre = clientWidth > 0 ? (float) pager.getPaddingLeft() / clientWidth : 0f;
        float distance = Math.min(1f, Math.abs(position - centre));
        float scale = 1f - SCALE_GAP * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - ALPHA_GAP * distance);
    }
}
