/*
 * Robolectric tests that drive the whole app through AppDriver and check the user tab, the login
 * screen, the message screens and the request headers. Most tests begin with start(), which clears
 * the two startup dialogs, and reach a logged-in state through login(), which goes through the
 * user tab. Expected rows are either fixed titles or fetched by backendTitles from the backend
 * named by the sckjy.backend property, using the token the app stored. texts() and ids() read what
 * the screen holds, so each assertion compares rows as laid out. One test instead runs its own
 * local HttpServer to capture what OkHttpUtil sends.
 */
package cn.rendanor.sckjy.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AboutActivity;
import cn.rendanor.sckjy.activity.LoginActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.activity.MessageActivity;
import cn.rendanor.sckjy.fragment.bean.MessageItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.view.MyDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Login, the user tab, messages, assessments, certification files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAreaTest {

    @Test
    public void loginFromHomeTellsEmptyFieldsAndWrongPairsAndClosesOnTheRightOne() throws Exception {
        AppDriver app = start();
        app.click("tv_to_register_expert");
        assertTrue(app.top() instanceof LoginActivity);
        // The result is dropped so that the next call, which expects exactly one toast, does not
        // also see toasts raised while the login screen opened.
        app.newToasts();
        app.click("btn_login");
        assertEquals(Arrays.asList("请输入用户名和密码"), app.newToasts());
        app.text("et_login_name", "zhangsan");
        app.text("et_login_password", "654321");
        app.click("btn_login");
        assertEquals(Arrays.asList("用户名或密码错误"), app.newToasts());
        assertTrue(app.top() instanceof LoginActivity);
        // A wrong pair must leave the stored login status false as well as keep the login screen
        // on top.
        assertFalse(CommonUtils.getLoginStatus(app.top()));
        app.text("et_login_password", "123456");
        app.click("btn_login");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(CommonUtils.getLoginStatus(app.top()));
    }

    @Test
    public void userTabBeforeLoginAfterItAndAfterLogout() throws Exception {
        AppDriver app = start();
        app.click("iv_user");
        assertLoggedOut(app);
        assertEquals(View.VISIBLE, app.find("tv_user_update_mark").getVisibility());
        app.click("ll_user_about");
        assertTrue(app.top() instanceof AboutActivity);
        app.click("back_btn");

        login(app, "zhangsan", "123456");
        assertEquals("张三", text(app.find("tv_user_name")));
        assertEquals(View.VISIBLE, app.find("tv_user_logout").getVisibility());
        // backendTitles gives unread titles in ascending id order. Reversed, the highest id comes
        // first, and the tab is expected to show at most three: with unread ids 1 to 5 it expects
        // the titles of 5, 4 and 3; with two unread it expects both.
        List<String> unread = backendTitles(app, "unread");
        Collections.reverse(unread);
        assertEquals(unread.subList(0, Math.min(3, unread.size())), texts(app.find("rv_user_message"), R.id.tv_message_title_read));
        assertEquals(Arrays.asList("水稻新品种成果评价", "膜处理技术成果评价", "农机监测系统评价", "中药材种植技术评价",
                "智能电网装置评价"), texts(app.find("lv_assessment"), R.id.tv_assessment_name));
        assertEquals(Arrays.asList("licence.pdf", "report.doc", "patent.pdf"),
                texts(app.find("lv_user_auth_file"), R.id.tv_file_name));
        // The first row of the message preview opens MessageActivity, and back returns to the user
        // tab so the logout below can be clicked.
        tapCenter(app, ((ViewGroup) app.find("rv_user_message")).getChildAt(0));
        assertTrue(app.top() instanceof MessageActivity);
        app.back();

        app.click("tv_user_logout");
        assertLoggedOut(app);
    }

    @Test
    public void aMessageReadInItsDialogMovesToTheReadList() throws Exception {
        AppDriver app = start();
        login(app, "zhangsan", "123456");
        tapCenter(app, ((ViewGroup) app.find("rv_user_message")).getChildAt(0));
        assertEquals("我的消息", text(app.find("tv_menu")));
        ListView unread = list(app, 0);
        // The item is kept before the tap so its id and title can be checked after it has left the
        // unread page.
        MessageItem first = (MessageItem) unread.getAdapter().getItem(0);
        tapCenter(app, unread.getChildAt(0));
        assertTrue(app.dialog() instanceof MyDialog);
        assertEquals(first.getTitle(), text(app.find("dialog_message_title")));
        app.click("dialog_close");
        assertEquals(null, app.dialog());

        // A downward drag on the unread page reloads it. The wait, of up to 6 seconds, passes only
        // once the opened message's id is gone from page 0.
        app.swipe(360, 300, 360, 900);
        assertTrue(app.waitFor(() -> !ids(list(app, 0)).contains(first.getId()), 6000));
        // At xhdpi the 360dp-wide screen is 720 pixels, so x 540 is three quarters across. After
        // this tap the next refresh and wait read page 1, the read list.
        app.tap(540, 144);
        app.swipe(360, 300, 360, 900);
        assertTrue(app.waitFor(() -> ids(list(app, 1)).contains(first.getId()), 6000));
        app.back();
        // The user tab's preview must also drop the title once the message screen is closed.
        assertTrue(app.waitFor(() -> !texts(app.find("rv_user_message"), R.id.tv_message_title_read)
                .contains(first.getTitle()), 3000));
    }

    @Test
    public void messagePagesThatGoWrongNeitherRepeatEndlesslyNorCrash() throws Exception {
        AppDriver app = start();
        login(app, "zhangsan", "123456");
        String read = "/api/message?offset=0&limit=20&category=read";
        app.fault(read, "bad").fault("/api/message?offset=20", "empty");
        app.click("ll_user_messages");
        app.settle(2000);
        // Three requests for the broken read page means the first try plus two retries and no
        // more.
        assertEquals(3, AppDriver.requested(read));
        app.swipe(360, 600, 360, 250); // load more: an empty body
        // a pull to refresh, then the screen is left at once: the request ends, dropped, after it
        app.fault("/api/message?offset=0", "drop");
        // The events are built by hand, 30 ms apart, with y going from 300 to 1050 in steps of
        // 150. No settle follows them, so back() runs while the dropped refresh is still pending.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++) { // down, moves, up
            app.top().dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 360, 300 + 150 * i, 0));
        }
        app.back();
        // There is no assertion after this; the test passes as long as the late end of the dropped
        // request throws nothing once the screen is gone.
        app.settle(2000);
    }

    @Test
    public void deletingAFileRemovesItsRowAndSaysWhich() throws Exception {
        AppDriver app = start();
        login(app, "zhangsan", "123456");
        ViewGroup files = (ViewGroup) app.find("lv_user_auth_file");
        app.newToasts();
        // Child 1 is the second row, report.doc, so the toast must name it and the two other rows
        // must remain in order.
        files.getChildAt(1).findViewById(R.id.iv_file_delete).performClick();
        app.settle(300);
        assertEquals(Arrays.asList("已移除文件：report.doc"), app.newToasts());
        assertEquals(Arrays.asList("licence.pdf", "patent.pdf"), texts(files, R.id.tv_file_name));
    }

    @Test
    public void theStoredUserFollowsLoginAndLogoutAndItsTokenIsAccepted() throws Exception {
        AppDriver app = start();
        login(app, "zhangsan", "123456");
        // Mode 0 is MODE_PRIVATE; this is the same store the app reads through CommonUtils.
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        assertEquals("张三", login.getString("username", null));
        assertFalse(login.contains("password"));
        assertEquals(1, login.getInt("userid", 0));
        assertTrue(login.getBoolean("islogin", false));
        String token = login.getString("token", null);
        // A non-empty result shows that the backend accepted the stored token, since backendTitles
        // sends it as the Authorization header.
        assertFalse(backendTitles(app, "read").isEmpty());
        app.click("tv_user_logout");
        // The default of true makes this fail if the key were removed rather than set to false.
        assertFalse(login.getBoolean("islogin", true));
        // Logout leaves the literal text "token" in place of the issued one.
        assertEquals("token", login.getString("token", null));
        login(app, "lisi", "654321");
        assertEquals(2, login.getInt("userid", 0));
        // A second login must store a new token, not keep the first user's.
        assertNotEquals(token, login.getString("token", null));
    }

    @Test
    public void theTokenTravelsInAuthorizationAndTheLoginPostIsJson() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back with getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // An absent header gives null from getFirst, which the concatenation writes as "null".
            // A GET has an empty body, so its entry ends with the trailing space seen in the
            // expected strings.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Authorization") + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // The length 2 matches the two bytes of "[]".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes(UTF_8));
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/message";
            // Each send waits for its callback before the next starts, so the entries in seen
            // arrive in call order.
            send(cb -> OkHttpUtil.getInstance().getDataAsynFromNet(url, "t0k3n", cb));
            send(cb -> OkHttpUtil.getInstance().getDataAsynFromNet(url, cb));
            send(cb -> OkHttpUtil.getInstance().postDataAsynToNet(url, "{\"username\":\"lisi\"}", cb));
        } finally {
            server.stop(0);
        }
        assertEquals("GET t0k3n null ", seen.get(0));
        assertEquals("GET null null ", seen.get(1));
        assertEquals("POST null application/json; charset=utf-8 {\"username\":\"lisi\"}", seen.get(2));
    }

    @Test
    public void assessmentsStayHiddenWhileLoggedOutAndReloadForTheNextUser() throws Exception {
        AppDriver app = start();
        login(app, "zhangsan", "123456");
        app.click("tv_user_logout");
        // Going to the home tab and back makes the user tab show again after logout, which is
        // where its hidden state is checked.
        app.click("iv_home");
        app.click("iv_user");
        assertEquals(View.GONE, app.find("refreshable_view_assessment").getVisibility());
        assertEquals(View.VISIBLE, app.find("tv_no_assessment").getVisibility());
        login(app, "lisi", "654321");
        assertEquals(View.VISIBLE, app.find("refreshable_view_assessment").getVisibility());
        assertEquals(Arrays.asList("竹纤维材料成果评价", "养老服务平台评价", "物联网传感器评价"),
                texts(app.find("lv_assessment"), R.id.tv_assessment_name));
    }

    @Test
    public void assessmentsAreAskedForOnceAndAPageThatIsNotJsonTwiceMoreAtMost() throws Exception {
        login(start(), "zhangsan", "123456");
        AppDriver app = new AppDriver().start(); // the app once more, the user still logged in
        app.click("iv_user");
        // After the second start and the user tab, exactly one request for the first assessment
        // page has been counted.
        assertEquals(1, AppDriver.requested("/api/assessment?offset=0"));
        app.fault("/api/assessment?offset=0", "bad");
        app.click("tv_user_logout");
        login(app, "zhangsan", "123456");
        app.settle(2000);
        // From 1 to 4 is three more: the load after the new login plus two retries of the page
        // that is not JSON.
        assertEquals(4, AppDriver.requested("/api/assessment?offset=0"));
    }

    /**
     * Waits up to 5 seconds for the first AlertDialog and presses its negative button. After a
     * short settle it confirms the next dialog through tv_dialog_ok, which leaves the home screen
     * ready for clicks.
     */
    private static AppDriver start() throws Exception {
        AppDriver app = new AppDriver().start();
        assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000));
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle(300);
        app.click("tv_dialog_ok");
        return app;
    }

    /**
     * Asserts that a successful login closes the login screen back to MainActivity, then settles
     * so the user tab has loaded its lists before the caller reads them.
     */
    private static void login(AppDriver app, String name, String password) throws Exception {
        app.click("iv_user");
        app.click("tv_user_login");
        app.text("et_login_name", name);
        app.text("et_login_password", password);
        app.click("btn_login");
        assertTrue(app.top() instanceof MainActivity);
        app.settle();
    }

    /**
     * Checks the name text, both buttons and the logged-in block together, so a partial reset of
     * the tab fails.
     */
    private static void assertLoggedOut(AppDriver app) {
        assertEquals("未登录", text(app.find("tv_user_name")));
        assertEquals(View.VISIBLE, app.find("tv_user_login").getVisibility());
        assertEquals(View.GONE, app.find("tv_user_logout").getVisibility());
        assertEquals(View.GONE, app.find("ll_user_logged").getVisibility());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The texts of the views with that id under root, top to bottom. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(text(root));
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static void tapCenter(AppDriver app, View v) throws Exception {
        // Window coordinates of the view's top-left corner plus half its size give its center; a
        // 720×100 view at (0, 200) is tapped at (360, 250).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        app.tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** MessageActivity's page 0 (unread) or 1 (read). */
    private static ListView list(AppDriver app, int page) {
        // Relies on the fragment manager listing the two page fragments in page order and on each
        // having a view.
        return ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().get(page)
                .getView().findViewById(R.id.lv_message);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // The wrapped adapter is read so header and footer views are not counted as messages; with
        // no adapter yet the list is empty.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((MessageItem) adapter.getWrappedAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** The logged-in user's messages of that category as the stand-in has them now, in id order. */
    private static List<String> backendTitles(AppDriver app, String category) throws Exception {
        // Goes straight to the backend, not through the app. A limit of 99 is used so that every
        // message of the category comes in one page.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sckjy.backend")
                + "/api/message?offset=0&limit=99&category=" + category).openConnection();
        c.setRequestProperty("Authorization", CommonUtils.getUserFromSharedPreferences(app.top()).getToken());
        List<String> titles = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonArray()) {
            titles.add(e.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /**
     * Lets each call site hand in the OkHttpUtil call that receives the waiting callback.
     */
    private interface Request {
        void send(NetCallBack callBack);
    }

    private static void send(Request request) throws Exception {
        // One count: the callback, success or failure, releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        request.send(new NetCallBack() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read to its end before counting down, so the exchange is complete
                // when the next request starts.
                response.body().string();
                done.countDown();
            }

            @Override
            public void failed(Call call, IOException e) {
                // A failure also ends the wait; the test then fails on the missing or different
                // entry in seen rather than on a timeout.
                done.countDown();
            }
        });
        // Fails the test if no callback comes within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
