/*
 * Handles the reply to the update query that MainActivity.getUpdateInfo sends. success cuts the
 * version and download-path entries out of the raw JSON, builds an UpdateInfo and caches a QR code
 * of the download URL. It then compares versions, sets the activity's isNeedUpdate flag and posts
 * the update dialog to the main thread when an update is needed. Parse and network failures post a
 * toast instead.
 */
package cn.rendanor.sckjy.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.Contacts;
import cn.rendanor.sckjy.bean.UpdateInfo;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.SaveBitmapUtils;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.utils.ZXingUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class UpdateCallBack implements NetCallBack {
    final  MainActivity activity;

    UpdateCallBack(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        // string() reads the whole body once; the text is then sliced by hand rather than parsed
        // as a list.
        String json=response.body().string();
        Log.d("获取升级:",json);
        Contacts version,url;
        try {
            // Relies on the entries with id 10, 11 and 12 appearing in that order, written exactly
            // as in these markers. Each slice runs from one entry's opening brace to just before
            // the comma that starts the next. If a marker is missing, indexOf returns -1,
            // substring throws, and the catch posts the failure toast.
            String urlStr=json.substring(json.indexOf("{\"id\":11"),json.indexOf(",{\"id\":12"));
            String versionStr=json.substring(json.indexOf("{\"id\":10"),json.indexOf(",{\"id\":11"));
            version=new Gson().fromJson(versionStr,Contacts.class);
            url=new Gson().fromJson(urlStr,Contacts.class);
        }catch (Exception e){
            activity.uihandler.post(() -> ToastUtil.showDefaultToast(activity.mContext,
                    activity.getResources().getString(R.string.get_update_faile)));
            return;
        }
        UpdateInfo update=new UpdateInfo(String.valueOf(version.getValue()), Urls.getNewsPolicysImg(String.valueOf(url.getValue())));
        // The QR image is cached under key "code" before the version check, so it is stored
        // whether or not an update is needed.
        Bitmap bitmap=ZXingUtils.createQRImage(update.getUrl(),200,200);
        SaveBitmapUtils.getInstance().addBitmapToMemoryCache("code",bitmap);
        if (update.getVersion()!=null){
            // A comparison result of 0 or 1 clears the flag and any other result sets it. If the
            // installed version cannot be read, getVersion supplies "-1".
            if (CommonUtils.compareVersion(String.valueOf(getVersion()), update.getVersion()) == 0 || CommonUtils.compareVersion(String.valueOf(getVersion()), update.getVersion()) == 1) {
                activity.isNeedUpdate = false;
            } else {
                activity. isNeedUpdate = true;
            }
        }
        if (activity. isNeedUpdate) {
            // Posted to uihandler because the dialog must be built on the UI thread.
            activity.uihandler.post(() -> activity.showUpdateDialog(update));
        }

    }

    @Override
    public void failed(Call call, IOException e) {
        activity.uihandler.post(() -> ToastUtil.showDefaultToast(activity.mContext,
                activity.getResources().getString(R.string.get_update_faile)));
    }
    /**
     * Reads the installed package's versionName; any lookup exception leaves the "-1" default in
     * place.
     */
    private String getVersion() {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        String version = "-1";
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
