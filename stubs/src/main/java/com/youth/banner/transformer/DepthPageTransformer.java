/*
 * Stand-in for com.youth.banner.transformer.DepthPageTransformer of the youth banner library, 1.4
 * API (not on Maven Central for AndroidX), reached through Transformer.DepthPage.
 */
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page leaving to the left slides away as usual; the page coming from the right stays in
 * place underneath, growing from 75 % and fading in, so it seems to rise from the depth.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    /**
     * position is the page's place relative to the current one: 0 shown, -1 one page to the left,
     * 1 one page to the right.
     */
    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            // Shown, leaving to the left, or off screen: the pager's own sliding.
            page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Coming in from the right: cancel the slide and grow instead.
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
