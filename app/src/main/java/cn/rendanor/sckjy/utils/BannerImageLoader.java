/*
 * Loads each banner image through Glide: displayImage hands the given path object, of any type
 * Glide accepts, to the target ImageView, tied to the given context.
 */
package cn.rendanor.sckjy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner Image Loading UtilsClass
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
