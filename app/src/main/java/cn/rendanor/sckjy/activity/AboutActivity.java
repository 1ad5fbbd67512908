/*
 * Shows an about screen with the app version, two collapsible sections, a QR code and a contact
 * list, and checks whether a newer app version exists. onCreate finds the views and then starts
 * two asynchronous requests to the same contacts endpoint. contactNetCall trims that response into
 * a list for the adapter. getUpdateInfo cuts single JSON objects out of it to read the latest
 * version and the download path. Network callbacks run off the main thread and post all view work
 * through uiHandler; an accepted update makes downFile stream the APK to external storage on a
 * worker thread and then send message 0 to handler, which opens the package installer.
 */
package cn.rendanor.sckjy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.ContactAdapter;
import cn.rendanor.sckjy.bean.Contacts;
import cn.rendanor.sckjy.bean.UpdateInfo;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.SaveBitmapUtils;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.UiUtils;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.utils.ZXingUtils;
import cn.rendanor.sckjy.view.MyListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 名称: 关于界面
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Launch intent, handed back unchanged with the LOGIN_BACK result when the back button
     * finishes the screen.
     */
    private Intent intent;
    private ImageView ivBack, ivOpenAbout, ivOpenContact, ivSfjg, ivGb,ivCode;
    private LinearLayout llUpdate, aboutWeb,contactView, llAbout,llContact;
    MyListView contactListView;
    private TextView tvVersion, tvFwxy, tvYszc;
    ContactAdapter contactAdapter;
    Context mContext;
    ProgressDialog pBar;
    private OkHttpUtil okHttpUtil;
    /**
     * Expanded state of the about and contact sections; each click listener calls the matching
     * show or hide method and then flips its flag, so the flag and the visibility stay paired.
     */
    private boolean isOpen_about = false, isOpen_contact = false;
    /**
     * Written by the update callback on a network thread; when the server gives no version, it
     * keeps the value from the previous check.
     */
    boolean isNeedUpdate = false;

    /**
     * Main-looper handler that every network and download callback posts to, because views,
     * dialogs and toasts must be touched on the UI thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Result code given to the caller when the back button closes this screen.
     */
    private static final int LOGIN_BACK = 2;
    /**
     * Request code shared by both ServiceActivity launches, which differ only in their type extra.
     */
    private static final int FW_BACK = 9;
    /**
     * Receives the one message downFile sends after the file is written: what 0 closes the
     * progress dialog and opens the saved sckjy.apk for installation.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pBar.cancel();
                String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sckjy.apk";
                Intent intent = new Intent("android.intent.action.VIEW");
                File file = new File(apkPath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);//在AndroidManifest中的android:authorities值
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        }
    };
    /**
     * Handles the contacts response on the network thread, keeps only the entries named address,
     * phone or backup, and hands them to a new ContactAdapter on the UI thread.
     */
    NetCallBack contactNetCall = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            String result = response.body().string();
            List<Contacts> infos;
            try {
                // Keeps the JSON array text before the first element that begins with id 6 and
                // closes it with "]" so Gson sees a complete list. For example,
                // [{"id":1,...},{"id":6,...}] becomes [{"id":1,...}]. If no such element exists,
                // indexOf returns -1, substring throws, and the catch shows the no-network toast.
                int index = result.indexOf(",{\"id\":6");
                result = result.substring(0, index);
                result += "]";
                infos = new Gson().fromJson(result,new TypeToken<List<Contacts>>(){}.getType());
            }catch (Exception e){
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net)));
                return;
            }
            // A null or empty parse result is treated like a network failure and gets the same
            // toast.
            if(null != infos && infos.size() > 0){
                List<Contacts> list = new ArrayList<>();
                for (Contacts con : infos) {
                    if ("address".equals(con.getName()) || "phone".equals(con.getName())|| "backup".equals(con.getName())) {
                        list.add(con);
                    }
                }
                // The adapter is built and attached inside the posted runnable, because setAdapter
                // touches the list view.
                Runnable contactRun = () -> {
                    contactAdapter = new ContactAdapter(mContext, list);
                    contactListView.setAdapter(contactAdapter);
                };
                uiHandler.post(contactRun);
            }else {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net)));
            }
        }

        @Override
        public void failed(Call call, IOException e) {
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mContext = this;
        okHttpUtil = OkHttpUtil.getInstance();
        initView();
        getUpdateInfo();//获取更新消息
        setContactData();
    }

    private void setContactData() {
        String url = Urls.getCONTACTS();
        // 联系我们网络数据
        okHttpUtil.getDataAsynFromNet(url,contactNetCall);
    }

    private void initView() {
        intent = getIntent();
        ivBack = findViewById(R.id.back_btn);
        // Returns LOGIN_BACK together with the original launch intent before finishing.
        ivBack.setOnClickListener(v -> {
            setResult(LOGIN_BACK, intent);
            finish();
        });
        llUpdate = findViewById(R.id.item_expandable_update);
        aboutWeb = findViewById(R.id.item_about_web);
        llAbout = findViewById(R.id.item_expandable_list);
        ivOpenAbout = findViewById(R.id.iv_group_icon);
        tvVersion = findViewById(R.id.tv_now_version);

        ivSfjg = findViewById(R.id.iv_shifanjigou);
        ivGb = findViewById(R.id.iv_goldenbridge);
        ivCode = findViewById(R.id.iv_code);
        llAbout.setOnClickListener(v -> {
            if (isOpen_about) {
                hideAboutView();
                isOpen_about = false;
            } else {
                showAboutView();
                isOpen_about = true;
            }
        });
        Glide.with(mContext).load(Urls.getSHIFANJIGOU()).into(ivSfjg);
        Glide.with(mContext).load(Urls.getGOLDENBARIDGE()).into(ivGb);
        // Loads the bitmap cached under "code". getUpdateInfo writes to that key after each
        // successful check, so a code from an earlier check can appear before this screen's own
        // request returns.
        Glide.with(mContext).load(SaveBitmapUtils.getInstance().getBitmapFromMemoryCache("code")).into(ivCode);
        contactView = findViewById(R.id.item_contact_web);
        contactListView = findViewById(R.id.contact_listview);
        ivOpenContact = findViewById(R.id.iv_group_icon_contact);
        llContact = findViewById(R.id.item_contact_view);
        llContact.setOnClickListener(v -> {
            if(isOpen_contact){
                hideContactView();
                isOpen_contact = false;
            }else {
                showContactView();
                isOpen_contact = true;
            }
        });
        // Tapping the update row reruns the whole check, which regenerates the QR code and ends in
        // either the update dialog or the up-to-date toast.
        llUpdate.setOnClickListener(v -> getUpdateInfo());

        tvVersion.setText("当前版本号:" + getVersion());

        TextView tvMenu = findViewById(R.id.tv_menu);
        tvMenu.setText(UiUtils.index2Menu(8));
        tvFwxy = findViewById(R.id.tv_fwxy);
        tvFwxy.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ServiceActivity.class);
            // The type extra is the only difference between the two links: 9 here and 10 for the
            // privacy link below.
            intent.putExtra("type", 9);
            startActivityForResult(intent, FW_BACK);
        });
        tvYszc = findViewById(R.id.tv_yszc);
        tvYszc.setOnClickListener(v -> {
            Intent intent2 = new Intent(mContext, ServiceActivity.class);
            intent2.putExtra("type", 10);
            startActivityForResult(intent2, FW_BACK);
        });
    }

    /**
     * Reads the same contacts endpoint as setContactData, but takes two single objects from the
     * raw text. The object starting with id 10 gives the server version, and the object starting
     * with id 11 gives the value that Urls.getNewsPolicysImg turns into the download address.
     */
    private void getUpdateInfo() {
        String url = Urls.getCONTACTS();
        okHttpUtil.getDataAsynFromNet(url, new NetCallBack() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Contacts versionInfo;
                Contacts urlInfo;
                try {
                    // Each substring stops just before the comma of the next object, so it holds
                    // exactly one JSON object. If any marker is missing or out of order, substring
                    // throws and the catch reports that the update check failed.
                    int startIndex = result.indexOf("{\"id\":11");
                    int endPoint = result.indexOf(",{\"id\":12");
                    String urlStr = result.substring(startIndex, endPoint);
                    String versionStr = result.substring(result.indexOf("{\"id\":10"), result.indexOf(",{\"id\":11"));
                    versionInfo = new Gson().fromJson(versionStr, Contacts.class);
                    urlInfo = new Gson().fromJson(urlStr, Contacts.class);
                } catch (Exception e) {
                    uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.get_update_faile)));
                    return;
                }
                final UpdateInfo info = new UpdateInfo(String.valueOf(versionInfo.getValue()),Urls.getNewsPolicysImg(String.valueOf(urlInfo.getValue())));
                // Encodes the download address as a 200 by 200 QR bitmap, stores it under "code"
                // for later visits, and shows it at once through the UI thread.
                Bitmap bitmap = ZXingUtils.createQRImage(info.getUrl(), 200, 200);
                SaveBitmapUtils.getInstance().addBitmapToMemoryCache("code", bitmap);
                uiHandler.post(() -> Glide.with(getApplicationContext()).load(bitmap).into(ivCode));
                if (info.getVersion() != null) {
                    // compareVersion gets the installed version and the server version. A result
                    // of 0 or 1 clears the flag; any other result, such as -1, sets it and leads
                    // to the update dialog.
                    if (CommonUtils.compareVersion(String.valueOf(getVersion()), info.getVersion()) == 0
                            || CommonUtils.compareVersion(String.valueOf(getVersion()), info.getVersion()) == 1)
                        isNeedUpdate = false;
                    else
                        isNeedUpdate = true;
                }
                // Every completed check gives feedback: either the update dialog or the
                // new_version toast.
                if (isNeedUpdate)
                    uiHandler.post(() -> showUpdateDialog(info));
                else
                    uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.new_version)));
            }

            @Override
            public void failed(Call call, IOException e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.get_update_faile)));
            }
        });
    }

    //获取版本号
    final String getVersion() {
        // Returned as "-1" when the package lookup throws, and that text then goes into
        // compareVersion.
        String versionName = "-1";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //显示更新dialog
    final void showUpdateDialog(final UpdateInfo info) {
        // The dialog cannot be cancelled from outside, so only its two buttons close it. The
        // positive button downloads only when external storage reports MEDIA_MOUNTED; otherwise it
        // shows a toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP版本至" + info.getVersion());
        builder.setMessage("APP版本有升级，点击确定下载APK");
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                (dialogInterface, i) -> {
                    // 下载文件
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        downFile(info.getUrl()); // 下载并安装

                    } else {
                        String msg = "SD卡不可用，请插入SD卡";
                        ToastUtil.showDefaultToast(mContext, msg);
                    }
                });
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
        });
        builder.create().show();
    }

    //下载文件
    private void downFile(final String url) {
        // The progress dialog is not cancellable; it stays until handler cancels it after success
        // or an error path dismisses it.
        pBar = new ProgressDialog(mContext);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setCancelable(false);
        pBar.setTitle("正在下载...");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.show();
        new Thread() {

            @Override
            public void run() {
                int currentSize = 0;
                int totalSize = 0;
                InputStream in = null;
                FileOutputStream out = null;
                HttpURLConnection conn = null;
                try {
                    URL APK_URL = new URL(url);
                    conn = (HttpURLConnection) APK_URL
                            .openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");

                    // Any other status code is thrown as an IOException, so it goes through the
                    // same catch as connection errors and shows "下载失败".
                    if (conn.getResponseCode() == 200) {
                        totalSize = conn.getContentLength();
                        // 长度未知时改用备用下载地址
                        if (totalSize == -1) {
                            // The first connection is closed before the fallback request is
                            // opened. A non-200 reply there posts the failure and returns, and
                            // finally still disconnects the connection.
                            conn.disconnect();
                            APK_URL = new URL(Urls.getDownloadApp());
                            conn = (HttpURLConnection) APK_URL
                                    .openConnection();
                            conn.setReadTimeout(5000);
                            conn.setConnectTimeout(5000);
                            conn.setRequestProperty("Charset", "UTF-8");
                            conn.setRequestMethod("GET");
                            if (conn.getResponseCode() != 200) {
                                uiHandler.post(() -> {
                                    ToastUtil.showDefaultToast(mContext, "下载失败");
                                    pBar.dismiss();
                                });
                                return;
                            }
                            totalSize = conn.getContentLength();
                        }
                        in = conn.getInputStream();
                        // Progress is counted in whole megabytes by integer division: a totalSize
                        // of 5,500,000 bytes gives 5,500,000 / 1024 / 1024 = 5 as the maximum.
                        pBar.setMax(totalSize / 1024 / 1024);

                        if (in != null) {
                            File eFile = new File(
                                    Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath(), "sckjy.apk");
                            out = new FileOutputStream(eFile);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                currentSize += len;
                                pBar.setProgress(currentSize / 1024 / 1024);
                                // Builds a label with at most two decimals by cutting the plain
                                // decimal text at the dot plus three characters. For example,
                                // 1,300,000 bytes is 1.2397… and shows as "1.23", while 2,621,440
                                // bytes is "2.5", where min(3, 4) keeps all three characters,
                                // giving "1.23M/5.24M".
                                String current = BigDecimal.valueOf(currentSize / 1024.0 / 1024.0).toPlainString();
                                String total = BigDecimal.valueOf(totalSize / 1024.0 / 1024.0).toPlainString();
                                pBar.setProgressNumberFormat(current.substring(0,
                                        Math.min(current.length(), current.indexOf(".") + 3))
                                        + "M/"
                                        + total.substring(0,
                                        Math.min(total.length(), total.indexOf(".") + 3))
                                        + "M");
                            }
                        }
                    } else {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.post(() -> {
                        ToastUtil.showDefaultToast(mContext, "下载失败");
                        pBar.dismiss();
                    });
                    return;
                } finally {
                    // Runs on every exit, including both early returns, so the streams and the
                    // connection are always released.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
                // Reached only when no exception was thrown. Message 0 then tells handler to close
                // the dialog and start the installer.
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 展开联系我们
     */
    private void showContactView(){
        // Expanding a section shows its content and switches the header icon to open_outline; the
        // hide methods below reverse both changes with close_filed.
        contactView.setVisibility(View.VISIBLE);
        ivOpenContact.setImageDrawable(getDrawable(R.drawable.open_outline));
    }
    /**
     * 关闭联系我们
     */
    private void hideContactView(){
        contactView.setVisibility(View.GONE);
        ivOpenContact.setImageDrawable(getDrawable(R.drawable.close_filed));
    }
    /**
     * 展开关于公司
     */
    private void showAboutView(){
        aboutWeb.setVisibility(View.VISIBLE);
        ivOpenAbout.setImageDrawable(getDrawable(R.drawable.open_outline));
    }
    /**
     * 关闭关于公司
     */
    private void hideAboutView(){
        aboutWeb.setVisibility(View.GONE);
        ivOpenAbout.setImageDrawable(getDrawable(R.drawable.close_filed));
    }

}
