/*
 * Stand-in for com.youth.banner.loader.ImageLoader of the youth banner library, 1.4 API (not on
 * Maven Central for AndroidX). Extended by the app's BannerImageLoader, which overrides
 * displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image loader whose pages are plain ImageViews; subclasses only load the image.
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
