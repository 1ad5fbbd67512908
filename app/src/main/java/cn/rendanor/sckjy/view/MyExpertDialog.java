/*
 * Builds a dialog with no title bar from a layout the caller chooses. The constructor caches five
 * text views and wires the close bar, so setData only fills text and can be called again for
 * another Expert. Three of the fields are wrapped in string resources; the other two are shown
 * raw.
 */
package cn.rendanor.sckjy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.Expert;

/**
 * 专家详情对话框
 * Shows one expert: name, title, field, unit and introduction, in the given layout
 * (dialog_expert), until its close bar is tapped.
 */
public class MyExpertDialog extends Dialog {
    private final TextView tvName;
    private final TextView tvTitle;
    private final TextView tvRealm;
    private final TextView tvUnit;
    private final TextView tvIntroduction;

    public MyExpertDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // The layout must contain all five ids and dialog_close; any missing one gives null here.
        tvName = findViewById(R.id.dialog_expert_name);
        tvTitle = findViewById(R.id.dialog_expert_title);
        tvRealm = findViewById(R.id.dialog_expert_realm);
        tvUnit = findViewById(R.id.dialog_expert_unit);
        tvIntroduction = findViewById(R.id.dialog_expert_introduction);
        findViewById(R.id.dialog_close).setOnClickListener(view -> dismiss());
    }

    public void setData(Expert expert) {
        tvName.setText(expert.getName());
        // Title, field and unit are each passed as the single argument of their own format string
        // resource. Name and introduction are set unformatted.
        tvTitle.setText(getContext().getString(R.string.dialog_expert_title, expert.getTitle()));
        tvRealm.setText(getContext().getString(R.string.dialog_expert_realm, expert.getRealm()));
        tvUnit.setText(getContext().getString(R.string.dialog_expert_unit, expert.getUnit()));
        tvIntroduction.setText(expert.getIntroduction());
    }
}
