/*
 * Tests the Home fragment: content loaded from the backend, the news banner and carousel, the
 * expert strip that scrolls by itself, links to other screens and behaviour after recreation.
 * home() starts the app, dismisses the update and agreement dialogs, and waits for the team list
 * and banner to fill. tap, get and json are public so other tests can use them. strip fingerprints
 * the expert strip by its first child's name and left edge, so any scroll changes it. Expected
 * data is fetched from the same backend through a separate OkHttpClient.
 */
package cn.rendanor.sckjy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.LoginActivity;
import cn.rendanor.sckjy.activity.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void homeIsFilledFromTheBackendAndTurnsByItself() throws Exception {
        AppDriver app = home();
        // The banner shows the first article's title.
        assertEquals(get("/api/article").get(0).getAsJsonObject().get("title").getAsString(), banner(app));
        // The array holds pairs of a list view id and the endpoint filling it, read two at a time
        // by the loop below.
        String[] lists = {"ach_list_view", "/api/achievement", "team_list_view", "/api/display/institution"};
        for (int l = 0; l < 4; l += 2) {
            JsonArray records = get(lists[l + 1] + "?offset=0&limit=5");
            ViewGroup lv = (ViewGroup) app.find(lists[l]);
            // Home shows exactly five records from each list.
            assertEquals(5, lv.getChildCount());
            for (int i = 0; i < 5; i++) { // the row's first child carries the id the click code reads
                JsonObject r = records.get(i).getAsJsonObject();
                TextView first = (TextView) ((ViewGroup) lv.getChildAt(i)).getChildAt(0);
                // The tag must hold the id as an Integer, or equals fails against the boxed int.
                assertEquals(r.get("id").getAsInt(), first.getTag());
                assertEquals(r.get("name").getAsString(), first.getText().toString());
            }
        }
        // The carousel's ViewPager is the banner's first child. It must turn a page by itself
        // within five seconds, and the strip must have moved by then too.
        ViewPager carousel = (ViewPager) ((ViewGroup) app.find("banner")).getChildAt(0);
        int page = carousel.getCurrentItem();
        String strip = strip(app);
        assertTrue(app.waitFor(() -> carousel.getCurrentItem() != page, 5000));
        assertNotEquals(strip, strip(app));
    }

    @Test
    public void expertStripStopsUnderTheFingerGoesOnWhenLetGoAndOpensTheExpertTab() throws Exception {
        AppDriver app = home();
        View s = app.find("expert_list_view");
        int[] at = new int[2];
        s.getLocationInWindow(at);
        float x = at[0] + s.getWidth() / 2f;
        float y = at[1] + s.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then two moves 50 ms apart, each 40 px further left, put the strip under the
        // finger.
        for (int i = 0; i < 3; i++) {
            touch(app, t, i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x - 40 * i, y);
        }
        String held = strip(app);
        // While the finger is held for 500 ms, the strip must not move.
        app.settle(500);
        assertEquals(held, strip(app));
        touch(app, t, 2000, MotionEvent.ACTION_UP, x - 80, y); // let go slowly: no fling
        app.settle(300);
        // After release the automatic scroll resumes.
        assertNotEquals(held, strip(app));
        app.swipe(x + 250, y, x - 250, y);
        app.settle(2500);
        // After 2.5 s the fling is taken to be over, and the strip must keep moving on its own.
        String flung = strip(app); // idle again after the fling
        app.settle(300);
        assertNotEquals(flung, strip(app));
        // Tapping the strip selects the expert tab, and so does tv_text_expert from Home.
        app.tap(x, y);
        assertTrue(app.find("iv_expert").isSelected());
        app.click("iv_home");
        app.click("tv_text_expert");
        assertTrue(app.find("iv_expert").isSelected());
    }

    @Test
    public void registerOpensLoginAndMoreTeamsOpensTheInstitutions() throws Exception {
        AppDriver app = home();
        tap(app, app.find("tv_to_register_expert"));
        assertTrue(app.top() instanceof LoginActivity);
        app.back();
        tap(app, app.find("tv_more_teams"));
        assertTrue(app.waitFor(() -> app.find("lv_team").isShown(), 3000));
    }

    @Test
    public void bannerShowsTheNewestTitleInPiecesOfTwenty() throws Exception {
        AppDriver app = home();
        HomeFragment home = (HomeFragment) ((MainActivity) app.top()).getSupportFragmentManager().getFragments().get(0);
        // The title is 45 characters: four runs of ten plus five more.
        String title = "一二三四五六七八九十".repeat(4) + "甲乙丙丁戊";
        feed(app, home, "[{\"id\":9,\"title\":\"" + title + "\"},{\"id\":1,\"title\":\"旧\"}]");
        // Pieces of 20 are characters 0-19, 20-39 and 40-44, and the cycle then starts again; each
        // 3000 ms idle moves to the next piece.
        for (String piece : new String[]{title.substring(0, 20), title.substring(20, 40), title.substring(40), title.substring(0, 20)}) {
            assertEquals(piece, banner(app));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        // A 19-character title fits in one piece and stays after 3000 ms.
        feed(app, home, "[{\"id\":1,\"title\":\"" + title.substring(0, 19) + "\"}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(title.substring(0, 19), banner(app));
        feed(app, home, "[]");
        // An empty array shows the artice_default string.
        assertEquals(app.top().getString(R.string.artice_default), banner(app));
    }

    @Test
    public void aRecreatedHomeStopsTheOldStripAndShowsItsNewsPages() throws Exception {
        AppDriver app = home();
        HomeFragment old = (HomeFragment) ((MainActivity) app.top()).getSupportFragmentManager().getFragments().get(0);
        ((List<ActivityController<?>>) ReflectionHelpers.getField(app, "stack")).get(0).recreate();
        app.settle(2000);
        // The old fragment's handler must no longer have its scroll runnable queued.
        assertFalse(old.handler.hasCallbacks(old.run_scroll_up));
        for (Fragment f : ((MainActivity) app.top()).getSupportFragmentManager().getFragments()) {
            // Each Home fragment present must have filled its vp_list pager.
            assertTrue(!(f instanceof HomeFragment) || ((ViewGroup) f.getView().findViewById(R.id.vp_list)).getChildCount() > 0);
        }
    }

    private static void feed(AppDriver app, HomeFragment home, String json) throws Exception {
        // bannerCallBack is fed directly with a 200 response; the body has no media type.
        home.bannerCallBack.success(null, new Response.Builder().request(new Request.Builder().url("http://x/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(json, null)).build());
        app.settle(200);
    }

    private static String banner(AppDriver app) {
        return ((TextView) ((ViewGroup) app.find("tv_banner")).getChildAt(0)).getText().toString();
    }

    /** The strip's first item and where it is. */
    private static String strip(AppDriver app) {
        View first = ((ViewGroup) app.find("expert_list_view")).getChildAt(0);
        // Joining the name with the left edge means a partial scroll also changes the result.
        return ((TextView) first.findViewById(R.id.tv_experts_name_home)).getText() + "@" + first.getLeft();
    }

    private static void touch(AppDriver app, long down, long after, int action, float x, float y) {
        // The event time is down + after, so spaced calls look like one gesture over time.
        MotionEvent e = MotionEvent.obtain(down, down + after, action, x, y, 0);
        app.top().dispatchTouchEvent(e);
        e.recycle();
        // Idling the main looper runs the work the event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AppDriver home() throws Exception {
        AppDriver app = new AppDriver().start();
        // Unlike closeUpdateDialog, this wait's result is not asserted; if no dialog appears, the
        // cast on the next line fails.
        app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000);
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle(200);
        app.click("tv_dialog_ok");
        // Waits for five team rows and a non-empty banner; this wait is not asserted either.
        app.waitFor(() -> ((ViewGroup) app.find("team_list_view")).getChildCount() == 5 && !banner(app).isEmpty(), 5000);
        return app;
    }

    /** A tap on v, the home page scrolled to show it. */
    public static void tap(AppDriver app, View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // If the view's top is above 96 px or its bottom is past 1160 px in the window, the page
        // scrolls to bring its top near 400: a top at 1500 scrolls by 1100.
        if (at[1] < 96 || at[1] + v.getHeight() > 1160) {
            ((ScrollView) app.find("home_scroll_view")).scrollBy(0, at[1] - 400);
            app.settle(200);
            v.getLocationInWindow(at);
        }
        app.tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    public static JsonArray get(String path) throws Exception {
        return json(path).getAsJsonArray();
    }

    public static JsonElement json(String path) throws Exception {
        // A fresh client is used for each call, so client swaps made on OkHttpUtil don't affect
        // it, and try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(AppDriver.startBackend() + path).build()).execute()) {
            return JsonParser.parseString(r.body().string());
        }
    }
}
