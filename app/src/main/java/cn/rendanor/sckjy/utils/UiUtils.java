package cn.rendanor.sckjy.utils;

import android.content.Context;

/**
 * Process UI Control Class
 */

public class UiUtils {

    /**
     * Complete resolution cover differences in equipment
     * Complete commonly used unit conversions
     * 1.dp Convert into px
     * 2.px Convert into dp
     */

    /**
     * 1.dp Convert into px
     */

    public static int dip2px(Context context, int dip) {
        // density is 1.0 at the baseline density. For example, it is 1.5 on a screen that is half
        // as dense again.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. Negative results are truncated
        // toward zero instead.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 2.px Convert into dp
     */

    public static int px2dip(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dip2px. For example, 5 px at density 1.5 gives 3.33 + 0.5, which
        // truncates to 3 dp.
        return (int) (px / scale + 0.5f);
    }


    /**
     * Converts a menu index to its menu title, or "" for an unknown index
     */
    public static String index2Menu(int index) {
        // Valid indices run from 1 to 10. Callers must be ready for the empty title.
        String menu = "";
        switch (index) {
            case 1:
                menu = "成果库";
                break;
            case 2:
                menu = "协同服";
                break;
            case 3:
                menu = "新闻";
                break;
            case 4:
                menu = "政策";
                break;
            case 5:
                menu = "联盟机构";
                break;
            case 6:
                menu = "经典案例";
                break;
            case 7:
                menu = "我的消息";
                break;
            case 8:
                menu = "关于我们";
                break;
            case 9:
                menu = "服务协议";
                break;
            case 10:
                menu = "隐私政策";
                break;
            default:
                break;
        }
        return menu;
    }

}
