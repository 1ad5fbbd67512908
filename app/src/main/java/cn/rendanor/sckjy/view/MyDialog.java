/*
 * Builds a dialog with no title bar from a layout the caller chooses. The constructor caches the
 * three text views once, so setData can refill them from any Message, again and again, before or
 * after show.
 */
package cn.rendanor.sckjy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.Message;

/**
 * 消息详情对话框
 * Shows one message: title, date and content, in the given layout (dialog_message), until its
 * close bar is tapped.
 */
public class MyDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvDate;
    private final TextView tvContent;

    public MyDialog(Context context, int layoutResId) {
        super(context);
        // Must run before setContentView, because a window feature can no longer be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // The layout must contain these ids and dialog_close; any missing one gives null here.
        tvTitle = findViewById(R.id.dialog_message_title);
        tvDate = findViewById(R.id.dialog_message_date);
        tvContent = findViewById(R.id.dialog_message_content);
        findViewById(R.id.dialog_close).setOnClickListener(view -> dismiss());
    }

    public void setData(Message message) {
        tvTitle.setText(message.getTitle());
        tvDate.setText(message.getCreated_at());
        tvContent.setText(message.getContent());
    }
}
