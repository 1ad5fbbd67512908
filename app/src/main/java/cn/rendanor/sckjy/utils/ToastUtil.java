package cn.rendanor.sckjy.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shows msg as a short Toast. It must be called on the main thread.
     */
    public static void showDefaultToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
