package cn.rendanor.sckjy.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rendanor.sckjy.R;

/**
 * 用户协议对话框
 * Title, content and two buttons (tv_dialog_ok, tv_dialog_no). A click on either closes the dialog
 * and goes to the listener. The back key and taps outside don't close it: the user must choose.
 */
public class AgreementDialog extends Dialog {
    private final TextView tvOk;
    private final TextView tvNo;

    /**
     * spContent is shown when given, with its clickable spans working; otherwise the plain
     * content.
     */
    public AgreementDialog(Context context, SpannableString spContent, String content, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tvContent = findViewById(R.id.tv_dialog_content);
        if (spContent != null) {
            tvContent.setText(spContent);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvContent.setText(content);
        }
        tvOk = findViewById(R.id.tv_dialog_ok);
        tvNo = findViewById(R.id.tv_dialog_no);
    }

    public AgreementDialog setBtName(String positive, String negative) {
        tvOk.setText(positive);
        tvNo.setText(negative);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        View.OnClickListener closeAndTell = view -> {
            dismiss();
            listener.onClick(view);
        };
        tvOk.setOnClickListener(closeAndTell);
        tvNo.setOnClickListener(closeAndTell);
        return this;
    }
}
