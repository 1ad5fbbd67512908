/*
 * Stand-in for com.youth.banner.loader.ImageLoaderInterface of the youth banner library, 1.4 API
 * (not on Maven Central for AndroidX). Banner uses it to make and fill its pages.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and shows an image in it.
 */
public interface ImageLoaderInterface<T extends View> {

    /**
     * Shows the image that path names (a URL or anything else the loader understands) in view.
     */
    void displayImage(Context context, Object path, T view);

    /**
     * Makes an empty page view.
     */
    T createImageView(Context context);
}
