/*
 * Downloads an APK over HTTP on a background thread into sckjy.apk at the external storage root,
 * and updates MainActivity's progress dialog as bytes arrive. MainActivity.downFile creates pBar
 * before starting the thread, and the thread sets the dialog's maximum and progress in whole
 * megabytes. On completion it sends message 0 to MainActivity.handler, which installs that same
 * file. Non-200 responses and exceptions post a toast and dismiss the dialog through uihandler.
 */
package cn.rendanor.sckjy.activity;

import android.os.Environment;

import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    final MainActivity activity;
    /**
     * Address tried first; a second address from Urls is used only when this response gives no
     * length.
     */
    final String path;

    DownloadThread(MainActivity activity,String path) {
        this.activity = activity;
        this.path=path;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        FileOutputStream fos= null;
        InputStream is= null;
        try {
            URL url = new URL(path);
            conn= (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5*1000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");
            // Any status other than 200 reaches the else branch, which throws an IOException; the
            // catch below turns it into the failure toast.
            if (conn.getResponseCode() == 200) {
                int taol= conn.getContentLength();
                // A length of -1 means the server sent no Content-Length. This connection is then
                // dropped and Urls.getDownloadApp() is requested instead, taking that response's
                // length, which can itself be -1.
                if (taol==-1){
                    conn.disconnect();
                    url = new URL(Urls.getDownloadApp());
                    conn= (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5 * 1000);
                    conn.setConnectTimeout(5*1000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200){
                        taol= conn.getContentLength();
                    }else{
                        activity.uihandler.post(() -> {
                            ToastUtil.showDefaultToast(activity.mContext, "下载失败");
                            activity.pBar.dismiss();
                        });
                        // This return still runs the finally block, so the second connection is
                        // disconnected.
                        return;
                    }
                }
                is= conn.getInputStream();
                // Progress is counted in whole megabytes by integer division: a 10,485,760-byte
                // file gives a maximum of 10, and each setProgress truncates the running total the
                // same way.
                activity.pBar.setMax(taol/1024/1024);
                if (is != null) {
                    File file=new File(Environment.
                            getExternalStorageDirectory().
                            getAbsolutePath(),
                            "sckjy.apk");
                    fos=new FileOutputStream(file);
                    byte[]buf=new byte[1024];
                    int len,total=0;
                    while ((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        total+=len;
                        activity.pBar.setProgress(total/1024/1024);
                        // The label uses toMb for two-decimal text, for example "3.49M/10.0M".
                        activity.pBar.setProgressNumberFormat(toMb(total)+"M/"+toMb(taol)+"M");

                    }
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // Sent only after the stream is flushed and closed, so the installer in
                // MainActivity.handler reads a complete file.
                activity.handler.sendEmptyMessage(0);
            } else {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
        }catch (Exception e){
            e.printStackTrace();
            activity.uihandler.post(() -> {
                ToastUtil.showDefaultToast(activity.mContext, "下载失败");
                activity.pBar.dismiss();
            });
        }finally {
            // Runs on every exit, including the early return and exceptions, and releases both
            // streams and the connection.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
    }

    // 字节数换算成 MB，截取到小数点后两位
    private static String toMb(int bytes) {
        String mb = BigDecimal.valueOf((double) bytes / 1024 / 1024).toPlainString();
        // The digits are cut, not rounded: 1,000,000 bytes gives 0.95367431640625, which is sliced
        // to "0.95". 5,242,880 bytes gives "5.0", where Math.min keeps the cut inside the string.
        return mb.substring(0, Math.min(mb.indexOf(".") + 3, mb.length()));
    }

}
