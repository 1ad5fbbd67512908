/*
 * Tests the update flow and the About screen against backend config entries read by id through
 * configValue. It covers the version prompt at start, download and install of the APK, version
 * comparison and how failures are reported. As the assertions use them, entry 10 is the offered
 * version and entry 11 the APK's file name. Tests that change shared state restore or clear it
 * themselves: the OkHttp client through finally, and FileProvider's root cache at each install.
 * confirmAndInstall presses 确定 on an open update AlertDialog and follows the whole chain from
 * download to install intent.
 */
package cn.rendanor.sckjy.activity;

import static cn.rendanor.sckjy.activity.StartAndAgreementTest.closeUpdateDialog;
import static cn.rendanor.sckjy.activity.StartAndAgreementTest.configValue;
import static cn.rendanor.sckjy.activity.StartAndAgreementTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.UpdateInfo;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.view.AgreementDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateAndAboutTest {

    @Test
    public void updateAtStartDownloadsTheApkAndStartsTheInstaller() throws Exception {
        AppDriver app = new AppDriver().start();
        // The update dialog is kept open; its message names the version from config entry 10.
        assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000));
        assertTrue(app.dump().contains("请升级APP版本至" + configValue(10)));
        confirmAndInstall(app);
    }

    @Test
    public void aboutShowsVersionSectionsContactsLinksAndChecksUpdate() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        app.click("tv_dialog_ok");
        app.click("iv_user");
        app.click("ll_user_about");
        assertTrue(app.top() instanceof AboutActivity);
        // About runs its own update check when it opens, so a second update dialog is closed here.
        closeUpdateDialog(app);
        assertEquals("关于我们", text(app, "tv_menu"));
        // 1.0.0 is the app's versionName in this test setup.
        assertEquals("当前版本号:1.0.0", text(app, "tv_now_version"));
        // The iv_code image arrives asynchronously, so its drawable is awaited.
        assertTrue(app.waitFor(() -> ((ImageView) app.find("iv_code")).getDrawable() != null, 3000));
        String[][] sections = {{"item_expandable_list", "item_about_web"}, {"item_contact_view", "item_contact_web"}};
        for (String[] s : sections) {
            // Visibility is checked before each of three clicks: hidden, shown, hidden. The third
            // click leaves the section open for the checks below.
            for (int visibility : new int[]{View.GONE, View.VISIBLE, View.GONE}) {
                assertEquals(visibility, app.find(s[1]).getVisibility());
                app.click(s[0]);
            }
        }
        assertTrue(((ImageView) app.find("iv_shifanjigou")).getDrawable() != null);
        ListView contacts = (ListView) app.find("contact_listview");
        // Each contact row joins a label TextView and a value TextView taken from config entries 1
        // to 3.
        String[] rows = {"地址：" + configValue(1), "电话：" + configValue(2), "备用联系：" + configValue(3)};
        assertEquals(rows.length, contacts.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = (ViewGroup) contacts.getChildAt(i);
            // Concatenating with "" turns the two CharSequences into one String for the
            // comparison.
            assertEquals(rows[i], ((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText());
        }
        String[][] links = {{"tv_fwxy", "服务协议"}, {"tv_yszc", "隐私政策"}};
        for (String[] link : links) {
            app.click(link[0]);
            assertEquals(link[1], text(app, "tv_menu"));
            app.click("back_btn");
            assertTrue(app.top() instanceof AboutActivity);
        }
        // The manual check on About opens the same update dialog and goes through the same install
        // path.
        app.click("item_expandable_update");
        assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000));
        confirmAndInstall(app);
        app.click("back_btn");
        // After the install intent, back from About returns to MainActivity.
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void versionsCompareByNumberAndTheSameVersionIsTheNewest() throws Exception {
        assertEquals(1, CommonUtils.compareVersion("1.10", "1.9"));
        assertEquals(-1, CommonUtils.compareVersion("1.0.0", "1.0.1"));
        assertEquals(0, CommonUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, CommonUtils.compareVersion("1.2", "1.2.0.1"));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed versionName is set to the offered version before start, so the versions
        // are equal and no update is offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).versionName = configValue(10);
        AppDriver app = new AppDriver().start();
        app.settle();
        // The agreement dialog being on top shows no update prompt came first.
        assertTrue("no update dialog", app.dialog() instanceof AgreementDialog);
        app.click("tv_dialog_ok");
        app.click("iv_user");
        app.newToasts();
        app.click("ll_user_about");
        // On About the same check reports that the app is current with a toast and opens no
        // dialog.
        assertTrue(app.waitFor(() -> app.newToasts().contains("当前已是最新版本"), 5000));
        assertNull(app.dialog());
    }

    @Test
    public void configWithoutTheApkEntryOrWithoutBackendIsToldAsFailure() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        MainActivity main = (MainActivity) app.top();
        // The config carries a version but no entry 11, and the callback must treat that as a
        // failure; success is called directly with a hand-made response and a null call.
        String config = "[{\"id\":10,\"name\":\"version\",\"value\":\"9.0\"},{\"id\":12,\"name\":\"service\",\"value\":\"s\"}]";
        app.newToasts();
        new UpdateCallBack(main).success(null, response(config));
        app.settle(300);
        assertEquals("获取更新信息失败", app.newToasts().get(0));
        // No update dialog may open after the failure toast.
        assertFalse(app.dialog() instanceof AlertDialog);

        // The client is swapped for one whose interceptor throws on every call, so each request
        // fails with IOException. The finally block restores it, because OkHttpUtil is a singleton
        // that later tests share.
        OkHttpClient online = ReflectionHelpers.getField(OkHttpUtil.getInstance(), "client");
        ReflectionHelpers.setField(OkHttpUtil.getInstance(), "client", new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    throw new IOException("offline");
                }).build());
        try {
            Intent intent = new Intent(main, ServiceActivity.class).putExtra("type", 10);
            // ServiceActivity is built directly with type 10, and its text view must show the
            // network error message.
            TextView html = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get().findViewById(R.id.html_text);
            assertTrue(app.waitFor(() -> html.getText().toString().contains("网络错误，获取失败"), 3000));
        } finally {
            ReflectionHelpers.setField(OkHttpUtil.getInstance(), "client", online);
        }
    }

    @Test
    public void aboutAndServiceTellAConfigWithoutItsMarkersAsFailure() throws Exception {
        // The fault is set before start, so the config request answers with non-JSON from its
        // first call.
        AppDriver app = new AppDriver().fault("/api/config", "bad").start();
        app.click("tv_dialog_ok");
        app.click("iv_user");
        app.newToasts();
        app.click("ll_user_about");
        List<String> toasts = new ArrayList<>();
        // Toasts gather across polls, since each newToasts call returns only toasts not yet
        // returned. The check only runs after a poll that added some.
        assertTrue(app.waitFor(() -> toasts.addAll(app.newToasts())
                && toasts.containsAll(Arrays.asList("获取更新信息失败", "网络不可用，请检查网络设置")), 5000));
        app.click("tv_fwxy");
        assertTrue(app.waitFor(() -> text(app, "html_text").contains("网络错误，获取失败"), 5000));
    }

    @Test
    public void aFailedDownloadClosesItsProgressDialogAndSaysSo() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        app.click("tv_dialog_ok");
        // One URL is a path the backend serves for a file that is not there; the other is a local
        // address on port 1.
        String[] urls = {AppDriver.startBackend() + "/media/file/none", "http://127.0.0.1:1/sckjy.apk"};
        for (String url : urls) {
            ((MainActivity) app.top()).showUpdateDialog(new UpdateInfo("9.9", url));
            failsToDownload(app);
        }
        app.click("iv_user");
        app.click("ll_user_about");
        // About's own update dialog is dismissed first, so the dialog handled next is the one
        // under test.
        closeUpdateDialog(app);
        for (String url : urls) {
            ((AboutActivity) app.top()).showUpdateDialog(new UpdateInfo("9.9", url));
            failsToDownload(app);
        }
    }

    private static void failsToDownload(AppDriver app) throws Exception {
        // The settle lets the dialog show, and the drain makes the later wait see only toasts from
        // this download.
        app.settle(300);
        app.newToasts();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> app.newToasts().contains("下载失败"), 8000));
        // By the time failure is reported, the progress dialog must no longer be the top dialog.
        assertFalse(app.dialog() instanceof ProgressDialog);
    }

    /** 确定 on the update dialog: the progress dialog, then sckjy.apk and the install intent. */
    private static void confirmAndInstall(AppDriver app) throws Exception {
        // Only intents recorded after this count are looked at.
        int before = app.foreignIntents.size();
        // FileProvider caches its roots statically: drop the previous test's storage folder
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The last recorded intent must be ACTION_VIEW within eight seconds.
        assertTrue(app.waitFor(() -> app.foreignIntents.size() > before
                && Intent.ACTION_VIEW.equals(app.foreignIntents.get(app.foreignIntents.size() - 1).getAction()), 8000));
        Intent install = app.foreignIntents.get(app.foreignIntents.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must come from the app's FileProvider authority and point at sckjy.apk.
        assertEquals("cn.rendanor.sckjy.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/sckjy.apk"));
        File apk = new File(System.getProperty("backend.data", "../stubs/data"), "files/" + configValue(11));
        // The saved file must match config entry 11's file in the data folder's files directory
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "sckjy.apk").toPath()));
        // reduce keeps the later element, so this picks the last ProgressDialog shown; it must
        // exist and be closed.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).orElse(null);
        assertTrue(progress != null && !progress.isShowing());
    }

    private static Response response(String body) {
        // The request is only there because Response.Builder needs one; the body is served as a
        // JSON response with code 200.
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/api/config").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
    }
}
