package cn.rendanor.sckjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView made of sections, for a tab bar that follows it.
 * setArrayDistance gives the scroll offset at which each section starts. While scrolling it
 * reports the section in view and how far the first section has been scrolled away (0..1, for
 * fading the tab bar in); setPosition scrolls to a section.
 */
public class IdeaScrollView extends ScrollView {
    private List<Integer> arrayDistance = new ArrayList<>();
    private int currentPosition = 0;
    private OnScrollChangedColorListener onScrollChangedColorListener;
    private OnSelectedIndicateChangedListener onSelectedIndicateChangedListener;

    public IdeaScrollView(Context context) {
        super(context);
    }

    public IdeaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The scroll offsets where the sections start, in order, the first one 0.
     */
    public void setArrayDistance(List<Integer> arrayDistance) {
        this.arrayDistance = arrayDistance;
    }

    /**
     * Scrolls smoothly to the start of section position. Does nothing while the sections'
     * offsets are not known yet.
     */
    public void setPosition(int position) {
        if (position < arrayDistance.size()) {
            smoothScrollTo(0, arrayDistance.get(position));
        }
    }

    public void setOnScrollChangedColorListener(OnScrollChangedColorListener listener) {
        this.onScrollChangedColorListener = listener;
    }

    public void setOnSelectedIndicateChangedListener(OnSelectedIndicateChangedListener listener) {
        this.onSelectedIndicateChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedColorListener != null) {
            // Over the first section's height, or over one screen while that is not known.
            int range = arrayDistance.size() > 1 && arrayDistance.get(1) > 0 ? arrayDistance.get(1) : getHeight();
            float percentage = range > 0 ? Math.min(1f, Math.max(0f, t / (float) range)) : 1f;
            onScrollChangedColorListener.onChanged(percentage);
            onScrollChangedColorListener.onChangedFirstColor(1f - percentage);
            onScrollChangedColorListener.onChangedSecondColor(percentage);
        }
        int position = 0;
        if (!arrayDistance.isEmpty() && t > 0 && !canScrollVertically(1)) {
            // At the bottom the last section counts as shown even when it is too short to reach
            // the top.
            position = arrayDistance.size() - 1;
        } else {
            for (int i = 0; i < arrayDistance.size(); i++) {
                if (t >= arrayDistance.get(i)) {
                    position = i;
                }
            }
        }
        if (position != currentPosition) {
            currentPosition = position;
            if (onSelectedIndicateChangedListener != null) {
                onSelectedIndicateChangedListener.onSelectedChanged(position);
            }
        }
    }

    /**
     * Scroll progress over the first section: onChanged gets the fraction scrolled away (0 at the
     * top, 1 from the second section on); onChangedFirstColor and onChangedSecondColor get the
     * weights of a fade from a first colour (at the top) to a second one.
     */
    public interface OnScrollChangedColorListener {
        void onChanged(float percentage);

        void onChangedFirstColor(float percentage);

        void onChangedSecondColor(float percentage);
    }

    /**
     * Told when another section comes into view.
     */
    public interface OnSelectedIndicateChangedListener {
        void onSelectedChanged(int position);
    }
}
