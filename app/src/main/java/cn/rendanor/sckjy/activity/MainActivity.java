/*
 * Runs the main screen: a bottom bar of five tab layouts and one content container,
 * R.id.ly_content, where fragments are created on first use and then hidden or shown rather than
 * replaced, so each keeps its state. Startup checks permissions, binds the tabs, sends an update
 * query handled by UpdateCallBack, and shows a first-use agreement dialog backed by
 * SharedPreferences. The update path runs showUpdateDialog, downFile, DownloadThread, then message
 * 0 on handler, which launches the package installer. Touch events go out to registered fragment
 * listeners, and back and key events go to certain fragments while they are visible.
 */
package cn.rendanor.sckjy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.UpdateInfo;
import cn.rendanor.sckjy.fragment.AllianceFragment;
import cn.rendanor.sckjy.fragment.CaseFragment;
import cn.rendanor.sckjy.fragment.ExpertFragment;
import cn.rendanor.sckjy.fragment.HomeFragment;
import cn.rendanor.sckjy.fragment.MidFragment;
import cn.rendanor.sckjy.fragment.NpFragment;
import cn.rendanor.sckjy.fragment.ServerFragment;
import cn.rendanor.sckjy.fragment.TeamFragment;
import cn.rendanor.sckjy.fragment.TechFragment;
import cn.rendanor.sckjy.fragment.UserFragment;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.PermissionUtils;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.AgreementDialog;
import cn.rendanor.sckjy.view.QMUITouchableSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions in checkPermissions.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Request code used when an agreement link in the first-use dialog opens ServiceActivity.
     */
    private static final int FW_BACK = 9;

    /**
     * Tab buttons: each is a LinearLayout whose child 0 is the icon and child 1 the label, and its
     * selected state drives both through selectors.
     */
    private LinearLayout ivHome;
    private LinearLayout ivTech;
    private LinearLayout ivExpert;
    private LinearLayout ivTeam;
    private LinearLayout ivUser;

    private FragmentManager fragmentManager;
    /**
     * Fragment slots start null and are filled on first display. Every slot must also appear in
     * hideAllFragment so that it is hidden when another one is shown.
     */
    private HomeFragment fgHome;
    private ServerFragment serverFg;
    private UserFragment fgUser;
    private ExpertFragment fgExpert;
    private NpFragment fgNp;
    public MidFragment midFg;
    private AllianceFragment fgAlliance;
    private CaseFragment caseFg;
    private TechFragment fgTech;
    private TeamFragment fgTeam;

    private OkHttpUtil okHttpUtil;
    /**
     * Shared with DownloadThread, which sets its maximum and progress and dismisses it on failure;
     * downFile creates a new one for each download.
     */
    ProgressDialog pBar;
    /**
     * Assigned in getIsFristUse. The OK handler in setDialog writes through it, so that call must
     * come before setDialog.
     */
    SharedPreferences preferences;
    private boolean isFirstUse;
    Context mContext;
    /**
     * Written by UpdateCallBack from the network callback; it is set to true when the version
     * comparison does not return 0 or 1.
     */
    boolean isNeedUpdate=false;
    /**
     * Set to true when a tab is chosen through onClick, showAchFragment or showMidFragment, and
     * cleared by setSelected. hideProgressView acts only while it is true.
     */
    private boolean isSelect=false;

    /**
     * Bound to the main looper so that the download and update-check callbacks can post toasts and
     * dialog changes to the UI thread.
     */
    Handler uihandler=new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext=MainActivity.this;
        okHttpUtil = OkHttpUtil.getInstance();
        fragmentManager = getSupportFragmentManager();
        // Order matters. bindView must run before anything touches the tab views, and
        // getIsFristUse must load preferences before setDialog uses them. The update request is
        // sent before the agreement dialog opens, so its result may arrive while that dialog is
        // showing.
        checkPermissions();
        bindView();
        getUpdateInfo();
        isFirstUse = getIsFristUse();
        setDialog();
    }

    /**
     * Shown only while the stored flag is still true. OK stores false, so the dialog never appears
     * again. The refuse button closes the activity without saving, so the dialog returns on the
     * next launch.
     */
    private void setDialog() {
        if (isFirstUse) {
            // The agreement text goes through generateSp so that its two document titles become
            // tappable links.
            new AgreementDialog(mContext, generateSp("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不" +
                    "限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。你可" +
                    "阅读《服务协议》和《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。"), null, "温馨提示").setBtName("同意", "暂不使用")
                    .setOnClickListener(view -> {
                        switch (view.getId()) {
                            case R.id.tv_dialog_ok:
                                SharedPreferences.Editor editor = preferences.edit();
                                isFirstUse = false;
                                editor.putBoolean("isFirstUse", false);
                                // commit writes synchronously, so the flag is stored before the
                                // click handler returns.
                                editor.commit();
                                break;
                            case R.id.tv_dialog_no:
                                finish();
                                break;
                           default:
                                break;
                        }
                    })
                    .show();

        }
    }

    // 给《服务协议》和《隐私政策》文字加上可点击的跳转
    private SpannableString generateSp(String des) {
        // Each loop searches from the end of the previous match, so every occurrence gets its own
        // span. For example, if 《服务协议》 starts at index i, the span covers i to i+6 (its six
        // characters), and the next search from i+6 returns -1, which ends the loop.
        SpannableString sp = new SpannableString(des);
        int indexS = 0;
        int endS = 0;
        int indexP = 0;
        int endP = 0;
        while ((indexS = des.indexOf("《服务协议》", endS)) > -1) {
            endS = "《服务协议》".length() + indexS;
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.bg_black), getResources().getColor(R.color.bg_white),
                    getResources().getColor(R.color.bg_white), getResources().getColor(R.color.bg_black)) {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onSpanClick(View widget) {
                    Intent i = new Intent(mContext, ServiceActivity.class);
                    // The service-agreement link sends type 9 and the privacy-policy link below
                    // sends 10; both are started under FW_BACK.
                    i.putExtra("type", 9);
                    startActivityForResult(i, FW_BACK);
                }
            }, indexS, endS, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        while ((indexP = des.indexOf("《隐私政策》", endP)) > -1) {
            endP = "《隐私政策》".length() + indexP;
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.bg_black), getResources().getColor(R.color.bg_white),
                    getResources().getColor(R.color.bg_white), getResources().getColor(R.color.bg_black)) {

                @Override
                public void onSpanClick(View widget) {
                    Intent i = new Intent(mContext, ServiceActivity.class);
                    i.putExtra("type", 10);
                    startActivityForResult(i, FW_BACK);
                }
            }, indexP, endP, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    private boolean getIsFristUse() {
        // The key defaults to true when absent, so a fresh install shows the agreement dialog. The
        // loaded preferences object is kept for the later write.
        preferences = getSharedPreferences("isFirstUse", Activity.MODE_PRIVATE);
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        return isFirstUse;
    }

    private void getUpdateInfo() {
        // Asynchronous. UpdateCallBack parses the reply, sets isNeedUpdate and posts
        // showUpdateDialog to uihandler when an update is needed.
        okHttpUtil.getDataAsynFromNet(Urls.getCONTACTS(), new UpdateCallBack(this));
    }

    /**
     * Runs on the UI thread because UpdateCallBack posts it there. The dialog cannot be cancelled,
     * so the user must pick a button. The download starts only if external storage is mounted,
     * because DownloadThread writes to its root; the cancel button does nothing.
     */
    final void showUpdateDialog(UpdateInfo update) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("请升级APP版本至" + update.getVersion());
        dialog.setMessage("APP版本有升级，点击确定下载APK，也可去评价扶中关于下载最新版本！");
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                downFile(update.getUrl());
            } else {
                ToastUtil.showDefaultToast(mContext, "SD卡不可用，请插入SD卡");
            }
        });
        dialog.setNegativeButton("取消", (dialog12, which) -> {
        });
        AlertDialog builde= dialog.create();
        builde.show();

    }

    private void downFile(final String path) {
        // The dialog is built and shown before the thread starts because DownloadThread uses pBar
        // right away; the horizontal style is needed for the maximum and progress values it sets.
        pBar = new ProgressDialog(mContext);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so it stays until DownloadThread's failure path dismisses it or handler
        // cancels it on success.
        pBar.setCancelable(false);
        pBar.setTitle("正在下载...");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.show();

        new DownloadThread(MainActivity.this,path).start();
    }


    /**
     * Created on the thread that builds the activity, so messages are handled on the main thread.
     * Message 0 comes from DownloadThread once the APK is fully written.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Closes the progress dialog before the installer activity is started.
                    pBar.cancel();
                    File file = null;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Must match the file DownloadThread writes: sckjy.apk at the external storage
                    // root.
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sckjy.apk";
                    file = new File(fileName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(
                                mContext,
                                mContext.getPackageName() + ".fileprovider",
                                file);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        // Below N a plain file URI is passed.
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Gives each tab its selector icon, label and colour state list, so later setSelected calls
     * alone switch its look.
     */
    private void bindView() {
        ivHome = (LinearLayout) findViewById(R.id.iv_home);
        ivTech = (LinearLayout) findViewById(R.id.iv_tech);
        ivExpert = (LinearLayout) findViewById(R.id.iv_expert);
        ivUser = (LinearLayout) findViewById(R.id.iv_user);
        ivTeam = (LinearLayout) findViewById(R.id.iv_team);
        ((ImageView) ivHome.getChildAt(0)).
                setImageResource(R.drawable.tab_home_selector);
        ((TextView) ivHome.getChildAt(1)).setText(R.string.home);
        ((TextView) ivHome.getChildAt(1)).setTextColor(getResources().getColorStateList(R.color.tab_text_color, null));

        ((ImageView) ivTech.getChildAt(0)).
                setImageResource(R.drawable.tab_tech_selector);
        ((TextView) ivTech.getChildAt(1)).setText(R.string.tech);
        ((TextView) ivTech.getChildAt(1)).setTextColor(getResources().getColorStateList(R.color.tab_text_color, null));

        ((ImageView) ivTeam.getChildAt(0)).
                setImageResource(R.drawable.tab_team_selector);
        ((TextView) ivTeam.getChildAt(1)).setText(R.string.user);
        ((TextView) ivTeam.getChildAt(1)).setTextColor(getResources().getColorStateList(R.color.tab_text_color, null));
        ((ImageView) ivExpert.getChildAt(0)).
                setImageResource(R.drawable.tab_expert_selector);
        ((TextView) ivExpert.getChildAt(1)).setText(R.string.expert);
        ((TextView) ivExpert.getChildAt(1)).setTextColor(getResources().getColorStateList(R.color.tab_text_color, null));

        ((ImageView) ivUser.getChildAt(0)).
                setImageResource(R.drawable.tab_user_selector);
        ((TextView) ivUser.getChildAt(1)).setText(R.string.team);
        ((TextView) ivUser.getChildAt(1)).setTextColor(getResources().getColorStateList(R.color.tab_text_color, null));

        setCheckNetworkStatusChangeListenerEnable(true);

        ivHome.setOnClickListener(this);
        ivTech.setOnClickListener(this);
        ivExpert.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivTeam.setOnClickListener(this);

        // Listeners are attached first so that this simulated tap runs onClick and shows the home
        // fragment as the starting tab.
        ivHome.performClick();
    }

    /**
     * Requests all three permissions together when any one is missing. The request returns at
     * once, so startup continues whatever the user answers.
     */
    private void checkPermissions() {
        boolean readable = PermissionUtils.permissionChecking(
                this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writeable = PermissionUtils.permissionChecking(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isCanInstall = PermissionUtils.permissionChecking(this,
                Manifest.permission.INSTALL_PACKAGES);
        if (!readable || !writeable || !isCanInstall) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INSTALL_PACKAGES},
                    REQUEST_CODE);
        }
    }

    /**
     * Each tap hides every existing fragment, clears all tab highlights and highlights the tapped
     * tab. It then adds that tab's fragment on first use or shows the kept instance, all in one
     * transaction. The team tab shows MidFragment, not TeamFragment.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        switch (v.getId()) {
            case R.id.iv_team:
                setSelected();
                ivTeam.setSelected(true);
                isSelect=true;
                if (midFg == null) {
                    midFg = new MidFragment();
                    transaction.add(R.id.ly_content, midFg);
                } else {
                    transaction.show(midFg);
                }
                break;
            case R.id.iv_home:
                setSelected();
                ivHome.setSelected(true);
                isSelect=true;
                if (fgHome == null) {
                    fgHome = new HomeFragment();
                    transaction.add(R.id.ly_content, fgHome);
                } else {
                    transaction.show(fgHome);
                }
                break;
            case R.id.iv_tech:
                setSelected();
                ivTech.setSelected(true);
                isSelect=true;
                if (fgTech == null) {
                    fgTech = new TechFragment();
                    transaction.add(R.id.ly_content, fgTech);
                } else {
                    transaction.show(fgTech);
                }
                break;
            case R.id.iv_user:
                setSelected();
                ivUser.setSelected(true);
                isSelect=true;
                if (fgUser == null) {
                    fgUser = new UserFragment();
                    transaction.add(R.id.ly_content, fgUser);
                } else {
                    transaction.show(fgUser);
                }
                break;
            case R.id.iv_expert:
                setSelected();
                ivExpert.setSelected(true);
                isSelect=true;
                if (fgExpert == null) {
                    fgExpert = new ExpertFragment();
                    transaction.add(R.id.ly_content, fgExpert);
                } else {
                    transaction.show(fgExpert);
                }
                break;


            default:
                break;
        }

        // commit only schedules the transaction, so fragments still report their old hidden state
        // when hideProgressView runs next.
        transaction.commit();
        hideProgressView();

    }


    /**
     * Highlights the expert tab but leaves isSelect false, unlike the tap path.
     */
    public void showExpertFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        ivExpert.setSelected(true);
        if (fgExpert == null) {
            fgExpert = new ExpertFragment();
            transaction.add(R.id.ly_content, fgExpert);
        } else {
            transaction.show(fgExpert);
        }
        transaction.commit();

    }

    /**
     * Same as tapping the tech tab, but without the hideProgressView call.
     */
    public void showAchFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        ivTech.setSelected(true);
        isSelect=true;
        if (fgTech == null) {
            fgTech = new TechFragment();
            transaction.add(R.id.ly_content, fgTech);
        } else {
            transaction.show(fgTech);
        }
        transaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the home fragment with every tab unhighlighted. The other show methods below that do
     * not select a tab behave the same way.
     */
    public void showHomeFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (fgHome == null) {
            fgHome = new HomeFragment();
            transaction.add(R.id.ly_content, fgHome);
        } else {
            transaction.show(fgHome);
        }
        transaction.commit();
    }

    public void showTeamFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (fgTeam == null) {
            fgTeam = new TeamFragment();
            transaction.add(R.id.ly_content, fgTeam);
        } else {
            transaction.show(fgTeam);
        }
        transaction.commit();
    }

    public void showNpFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (fgNp == null) {
            fgNp = new NpFragment();
            transaction.add(R.id.ly_content, fgNp);
        } else {
            transaction.show(fgNp);
        }
        transaction.commit();
    }

    public void showAllianceFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (fgAlliance == null) {
            fgAlliance = AllianceFragment.newInstance(0, 20);
            transaction.add(R.id.ly_content, fgAlliance);
        } else {
            transaction.show(fgAlliance);
        }
        transaction.commit();
    }

    /**
     * Same as tapping the team tab, but without the hideProgressView call.
     */
    public void showMidFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        ivTeam.setSelected(true);
        isSelect=true;
        if (midFg == null) {
            midFg = new MidFragment();
            transaction.add(R.id.ly_content, midFg);
        } else {
            transaction.show(midFg);
        }
        transaction.commit();
    }

    public void showCaseFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (caseFg == null) {
            caseFg = new CaseFragment();
            transaction.add(R.id.ly_content, caseFg);
        } else {
            transaction.show(caseFg);
        }
        transaction.commit();
    }

    public void showServerFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        setSelected();
        if (serverFg == null) {
            serverFg = new ServerFragment();
            transaction.add(R.id.ly_content, serverFg);
        } else {
            transaction.show(serverFg);
        }
        transaction.commit();
    }


    /**
     * Clears the selection on all five tabs and resets isSelect; callers then select one tab if
     * they need to.
     */
    private void setSelected() {
        ivHome.setSelected(false);
        ivTech.setSelected(false);
        ivExpert.setSelected(false);
        ivUser.setSelected(false);
        ivTeam.setSelected(false);
        isSelect=false;
    }

    /**
     * Hides every fragment created so far. A fragment left out of this list would stay visible
     * under the newly shown one.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (fgHome != null) transaction.hide(fgHome);
        if (fgExpert != null) transaction.hide(fgExpert);
        if (fgTech != null) transaction.hide(fgTech);
        if (fgUser != null) transaction.hide(fgUser);
        if (fgTeam != null) transaction.hide(fgTeam);
        if (fgNp != null) transaction.hide(fgNp);
        if (midFg != null) transaction.hide(midFg);
        if (fgAlliance != null) transaction.hide(fgAlliance);
        if (caseFg != null) transaction.hide(caseFg);
        if (serverFg != null) transaction.hide(serverFg);
    }

    /**
     * Fragments register here to see every touch the activity receives; a listener stays in the
     * list until it is removed.
     */
    private List<FragmentTouchListener> fragmentTouchListenerList = new ArrayList<>();

    public interface FragmentTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    public void addFragmentTouchListener(FragmentTouchListener fragmentTouchListener) {
        fragmentTouchListenerList.add(fragmentTouchListener);
    }

    public void reMoveFragmentTouchListener(FragmentTouchListener fragmentTouchListener) {
        fragmentTouchListenerList.remove(fragmentTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener sees the event before normal dispatch. Return values are ignored, so a
        // listener cannot consume the event.
        for (FragmentTouchListener fragmentTouchListener : fragmentTouchListenerList) {
            fragmentTouchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The View parameter matches the signature required for android:onClick handlers declared in
     * layouts.
     */
    public void moreTeams(View view) {
        showTeamFragment();
    }

    public void moreNews(View view) {
        showNpFragment();
    }

    public UserFragment getFgUser() {
        return fgUser;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    @Override
    public void onBackPressed() {
        // A visible case or alliance fragment handles back itself, with case checked first. The
        // activity's default back behaviour runs only when neither is showing.
        if (caseFg != null && !caseFg.isHidden()) {
            caseFg.onBackPressed();
        } else if (fgAlliance != null && !fgAlliance.isHidden()) {
            fgAlliance.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the server fragment only while it exists and is visible, and its return value
        // decides whether the key is consumed.
        if (serverFg==null){
            return super.onKeyDown(keyCode, event);
        }
        if (!serverFg.isHidden()) {
            return serverFg.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * onClick calls this after committing. Because the transaction has not run yet, a server
     * fragment that was showing before the tap still reads as not hidden and receives a synthetic
     * back key-down. isSelect limits this to the tab paths.
     */
    public void hideProgressView(){
        if (serverFg==null){
            return;
        }
        if (!serverFg.isHidden()&&isSelect) {
            KeyEvent event=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
            serverFg.onKeyDown(KeyEvent.KEYCODE_BACK, event);
        }
    }


}
