/*
 * Stand-in for com.youth.banner.Transformer of the youth banner library, 1.4 API (not on Maven
 * Central for AndroidX). Only DepthPage is used (HomeFragment, MidFragment).
 */
package com.youth.banner;

import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.youth.banner.transformer.DepthPageTransformer;

/**
 * The page-change animations a Banner can take in setBannerAnimation.
 */
public class Transformer {
    public static Class<? extends PageTransformer> DepthPage = DepthPageTransformer.class;
}
