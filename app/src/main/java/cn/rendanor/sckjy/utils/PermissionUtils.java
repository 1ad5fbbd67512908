/*
 * Reports whether a runtime permission is currently granted to the app, by comparing
 * ContextCompat's check with PERMISSION_GRANTED, and holds three distinct request codes.
 */
package cn.rendanor.sckjy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission Control Utils Authority of SD card, etc.
 */
public final class PermissionUtils {

    //Permission Request Code
    public static final int REQUEST_CAMERA_PERMISSION = 0x01;
    public static final int REQUEST_STORAGE_PERMISSION = 0x02;
    public static final int REQUEST_PHONE_STATE_PERMISSION = 0x03;

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private PermissionUtils() {

    }

    public static boolean permissionChecking(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
