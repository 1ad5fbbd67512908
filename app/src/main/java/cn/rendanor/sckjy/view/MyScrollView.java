package cn.rendanor.sckjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home page's ScrollView. A child that scrolls sideways (the news pager) keeps its gesture
 * by calling requestDisallowInterceptTouchEvent(true).
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
