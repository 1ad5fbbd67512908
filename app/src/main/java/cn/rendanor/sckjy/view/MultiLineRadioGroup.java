package cn.rendanor.sckjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 多行单选组
 * A RadioGroup whose RadioButtons may sit at any depth, e.g. in row LinearLayouts, so the
 * choices can wrap onto several lines. At most one of them is checked.
 */
public class MultiLineRadioGroup extends LinearLayout {
    private RadioButton mChecked;
    /** Set while the group itself changes check states, so its own listener ignores them. */
    private boolean mProtectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (!mProtectFromCheckedChange && isChecked) {
            setChecked((RadioButton) button);
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A row arrives from the XML with its buttons already inside.
        watch(child);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                setChecked(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the RadioButton with this id and unchecks the others. An id that is no RadioButton
     * of the group (View.NO_ID, or a row's id) leaves none checked.
     */
    public void setCheckWithoutNotif(int id) {
        View view = findViewById(id);
        setChecked(view instanceof RadioButton ? (RadioButton) view : null);
    }

    private void setChecked(RadioButton button) {
        mProtectFromCheckedChange = true;
        if (mChecked != null && mChecked != button) {
            mChecked.setChecked(false);
        }
        if (button != null) {
            button.setChecked(true);
        }
        mProtectFromCheckedChange = false;
        mChecked = button;
    }
}
