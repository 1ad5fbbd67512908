/*
 * Stand-in for com.superluo.textbannerlibrary.TextBannerView (the TextBannerView library, not on
 * Maven Central). Only setDatas(List<String>) is called (BannerCallBack). No XML attributes.
 */
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of text that shows the given strings one after another, switching every 3 s and
 * starting over after the last one.
 */
public class TextBannerView extends RelativeLayout {
    private static final int INTERVAL = 3000;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> mDatas = new ArrayList<>();
    private int mPosition;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            mPosition = (mPosition + 1) % mDatas.size();
            textView.setText(mDatas.get(mPosition));
            handler.postDelayed(this, INTERVAL);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows datas from the first string on. With one string there is nothing to switch.
     */
    public void setDatas(List<String> datas) {
        mDatas = datas;
        mPosition = 0;
        textView.setText(datas.isEmpty() ? "" : datas.get(0));
        startSwitching();
    }

    private void startSwitching() {
        handler.removeCallbacks(showNext);
        if (mDatas.size() > 1) {
            handler.postDelayed(showNext, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitching();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
