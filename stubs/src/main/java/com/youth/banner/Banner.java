/*
 * Stand-in for com.youth.banner.Banner of the youth banner library, 1.4 API (not on Maven Central
 * for AndroidX). HomeFragment and MidFragment call the chain setBannerStyle, isAutoPlay,
 * setViewPagerIsScroll, setDelayTime, setBannerAnimation, setImageLoader, setImages, start.
 * This stand-in draws no indicator and no title.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: a ViewPager with one page per image, filled by the image loader, that turns
 * to the next page every delay time while auto play is on (after the last page comes the first
 * again). A touch holds the turning until the finger is lifted.
 */
public class Banner extends FrameLayout {
    private final BannerViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    /** Kept for the 1.4 API; this stand-in has no indicator styles, any value shows none. */
    private int bannerStyle;
    private boolean isAutoPlay = true;
    private int delayTime = 2000;
    private Class<? extends ViewPager.PageTransformer> transformer;
    private ImageLoaderInterface imageLoader;
    private List<?> imageUrls = new ArrayList<>();
    private boolean started;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = (viewPager.getCurrentItem() + 1) % pages.size();
            // Back to the first page without sliding through all the others.
            viewPager.setCurrentItem(next, next != 0);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        return this;
    }

    /**
     * Whether the user may swipe the pages.
     */
    public Banner setViewPagerIsScroll(boolean isScroll) {
        viewPager.scrollable = isScroll;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        this.transformer = transformer;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        return this;
    }

    /**
     * Builds the pages from the images given so far (again on each call), shows the first one and
     * starts turning.
     */
    @SuppressWarnings("unchecked")
    public Banner start() {
        pages.clear();
        for (Object path : imageUrls) {
            View page = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), path, page);
            pages.add(page);
        }
        if (transformer != null) {
            try {
                viewPager.setPageTransformer(true, transformer.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make " + transformer, e);
            }
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setCurrentItem(0, false);
        started = true;
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(turn);
        if (started && isAutoPlay && pages.size() > 1) {
            handler.postDelayed(turn, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turn);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A ViewPager that ignores touches when swiping is turned off.
     */
    private static class BannerViewPager extends ViewPager {
        boolean scrollable = true;

        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }
}
