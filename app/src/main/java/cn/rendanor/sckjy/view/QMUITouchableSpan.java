package cn.rendanor.sckjy.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字片段
 * A ClickableSpan drawn in its own text and background colours, with a second pair for while it
 * is pressed. A click calls onSpanClick.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {
    private boolean mIsPressed;
    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mNormalBackgroundColor;
    private final int mPressedBackgroundColor;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public final void onClick(View widget) {
        onSpanClick(widget);
    }

    /**
     * Switches to the pressed colours; the text view must be redrawn to show it.
     */
    public void setPressed(boolean isPressed) {
        mIsPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
