/*
 * Robolectric tests of the tech tab's three lists (achievements, transfers and patents), plus the
 * helpers the other fragment tests import. The tests page by swiping to the end, refresh by
 * pulling at the top, expand a row to its full introduction and fold it back, and check retries
 * and faulty more pages; one test recreates the activity. start gets past the start dialogs, and
 * swipeUp and pullDown repeat gestures until a condition holds. tap, tapView and at turn views
 * into window points, and json reads an object from the base URL AppDriver.startBackend returns.
 */
package cn.rendanor.sckjy.fragment;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AchievementActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
public class TechListsTest {

    @Test
    public void achievementsLoadMoreAtTheEndRefreshAndOpenTheDetail() throws Exception {
        AppDriver app = start("iv_tech");
        ListView list = (ListView) app.find("lv_acheievement");
        // The first achievements page must bring 20 rows before load more adds 5.
        assertTrue(app.waitFor(() -> rows(list) == 20, 5000));
        swipeUp(app, list, () -> rows(list) == 25);

        // The pull must refresh the list back to its first 20 rows.
        pullDown(app, list, "refreshable_view_acheievement", () -> rows(list) == 20);

        tap(app, list, 0);
        assertTrue(app.top() instanceof AchievementActivity);
        // Row 0 opens AchievementActivity with id "1".
        assertEquals("1", app.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void transfersAndPatentsExpandWithTheDetailAndFoldBack() throws Exception {
        AppDriver app = start("iv_tech");
        // open is the color of an expanded row's texts and gray that of a folded one.
        int open = app.top().getColor(R.color.patent_text_color);
        int gray = app.top().getColor(R.color.patent_text_color_gray);
        // Each entry holds the tab index, the list id and the detail path that the row's id tag is
        // appended to.
        String[][] pages = {{"1", "lv_transform", "/api/transform/"}, {"2", "lv_patent", "/api/display/patent/"}};
        for (String[] page : pages) {
            tapView(app, ((ViewGroup) ((ViewGroup) app.find("tablayout_tech")).getChildAt(0)).getChildAt(Integer.parseInt(page[0])));
            ListView list = (ListView) app.find(page[1]);
            assertTrue(app.waitFor(() -> rows(list) == 20 && list.isShown(), 5000));
            // a row that came with load more expands as well
            swipeUp(app, list, () -> rows(list) == 25);
            // Scrolls until position 24 is visible, so row 23, which came with load more, is laid
            // out.
            swipeUp(app, list, () -> list.getLastVisiblePosition() >= 24);
            int pos = 23;
            // The child index is the position minus the first visible one; inside the row's first
            // child, child 0 carries the id tag, child 1 the code and child 2 the content.
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(pos - list.getFirstVisiblePosition())).getChildAt(0);
            TextView content = (TextView) row.getChildAt(2);
            TextView code = (TextView) row.getChildAt(1);
            String summary = content.getText().toString();
            String detail = json(page[2] + row.getChildAt(0).getTag()).get("introduction").getAsString();
            boolean patent = page[1].equals("lv_patent");
            // Two rounds check that a row folded once can expand again.
            for (int round = 0; round < 2; round++) {
                tap(app, list, pos);
                assertTrue(app.waitFor(() -> content.getText().toString().equals(detail), 3000));
                // Expanded means 100 max lines and both texts in the open color; folded means the
                // summary, 3 lines and both gray.
                assertEquals(List.of(100, open, open), List.of(content.getMaxLines(), content.getCurrentTextColor(), code.getCurrentTextColor()));
                // Only patent rows swap the code's left icon, compared through the drawables'
                // constant states.
                assertTrue(!patent || icon(app, R.drawable.zl_code_open) == code.getCompoundDrawables()[0].getConstantState());
                tap(app, list, pos);
                assertEquals(List.of(summary, 3, gray, gray), List.of(content.getText().toString(),
                        content.getMaxLines(), content.getCurrentTextColor(), code.getCurrentTextColor()));
                assertTrue(!patent || icon(app, R.drawable.zl_code_close) == code.getCompoundDrawables()[0].getConstantState());
            }
        }
    }

    @Test
    public void firstPagesThatDoNotParseAreAskedForTwiceMoreAtMost() throws Exception {
        AppDriver app = start(null);
        String[] firsts = {"/api/achievement?offset=0&limit=20", "/api/list/transform?offset=0", "/api/display/patent?offset=0"};
        for (String first : firsts) {
            app.fault(first, "bad");
        }
        app.click("iv_tech");
        // Selecting tab 2 makes the transfer and patent lists request their first pages too.
        tab(app, 2);
        app.settle(2000);
        for (String first : firsts) {
            // The path is the failure message, so a wrong count names its list.
            assertEquals(first, 3, AppDriver.requested(first));
        }
    }

    @Test
    public void loadMoreWithAnEmptyOrBadBodyEndsAndTheNextOneLoads() throws Exception {
        AppDriver app = start("iv_tech");
        String[][] pages = {{"lv_acheievement", "/api/achievement?offset=20"}, {"lv_transform", "/api/list/transform?offset=20"},
                {"lv_patent", "/api/display/patent?offset=20"}};
        for (int i = 0; i < 3; i++) {
            String more = pages[i][1];
            tab(app, i);
            ListView list = (ListView) app.find(pages[i][0]);
            assertTrue(app.waitFor(() -> rows(list) == 20 && list.isShown(), 5000));
            for (String kind : new String[]{"empty", "bad"}) {
                app.fault(more, kind);
                int n = AppDriver.requested(more);
                swipeUp(app, list, () -> AppDriver.requested(more) > n);
                // Settling lets the faulty load finish before the next kind is set.
                app.settle(300);
            }
            AppDriver.faults.clear();
            swipeUp(app, list, () -> rows(list) == 25);
        }
    }

    @Test
    public void aTechTabMadeAfterTheActivityIsRecreatedShowsItsOwnPages() throws Exception {
        AppDriver app = start("iv_tech");
        // Reads AppDriver's private stack field; recreating entry 0 rebuilds the first activity,
        // which shows the start dialog again.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(app, "stack");
        stack.get(0).recreate();
        app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000);
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.click("iv_tech");
        ViewGroup tabs = (ViewGroup) app.find("ly_content");
        // The last child of ly_content is taken as the tab just made, and its own pager must come
        // to hold an achievement list.
        View pager = tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.vp_list_tech);
        assertTrue(app.waitFor(() -> pager.findViewById(R.id.lv_acheievement) != null, 5000));
    }

    private static void tab(AppDriver app, int i) throws Exception {
        // The TabLayout's first child holds the tab views, indexed by i.
        tapView(app, ((ViewGroup) ((ViewGroup) app.find("tablayout_tech")).getChildAt(0)).getChildAt(i));
    }

    private static Object icon(AppDriver app, int id) {
        // Returns the resource's constant state, which callers compare by identity with the code
        // view's left drawable.
        return app.top().getDrawable(id).getConstantState();
    }

    /** Starts the app, closes the update and agreement dialogs and opens a bottom tab. */
    static AppDriver start(String tab) throws Exception {
        AppDriver app = new AppDriver().start();
        app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000);
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle(200);
        app.click("tv_dialog_ok");
        if (tab != null) {
            app.click(tab);
        }
        return app;
    }

    static int rows(ListView list) {
        // Footer views are subtracted from getCount, and the result is clamped at zero.
        return Math.max(0, list.getCount() - list.getFooterViewsCount());
    }

    /** Drags the list up, a finger's swipe at a time, until done. */
    static void swipeUp(AppDriver app, ListView list, BooleanSupplier done) throws Exception {
        int[] at = at(list);
        // The condition is checked before each swipe, from 60 above the list's bottom to 60 below
        // its top, for at most 15 swipes; waitFor must then see it hold.
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            app.swipe(at[0], at[1] + list.getHeight() - 60, at[0], at[1] + 60);
        }
        assertTrue(app.waitFor(done, 5000));
    }

    /** Drags the list down to its top, then pulls: the refresh header shows, then hides when done. */
    static void pullDown(AppDriver app, ListView list, String refreshable, BooleanSupplier done) throws Exception {
        View header = ((ViewGroup) app.find(refreshable)).getChildAt(0);
        // The refresh runs on another thread, so a temporary default handler collects anything
        // thrown there, and finally restores the previous one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        int[] at = at(list);
        try {
            // A header bottom of zero or less means it is hidden above; the loop swipes down and
            // stops after the first swipe that began with the list already at its top, since that
            // swipe is the pull.
            for (int i = 0; i < 15 && header.getBottom() <= 0; i++) {
                boolean top = !list.canScrollVertically(-1);
                app.swipe(at[0], at[1] + 60, at[0], at[1] + list.getHeight() - 60);
                if (top) {
                    break;
                }
            }
            assertTrue("the header shows while refreshing", header.getBottom() > 0);
            // The header must hide again and the caller's condition hold within the wait.
            assertTrue(app.waitFor(() -> header.getBottom() <= 0 && done.getAsBoolean(), 8000));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("the refresh thread ran through", List.of(), thrown);
    }

    static void tap(AppDriver app, ListView list, int pos) throws Exception {
        // The child index is the adapter position minus the first visible position.
        tapView(app, list.getChildAt(pos - list.getFirstVisiblePosition()));
    }

    static void tapView(AppDriver app, View v) throws Exception {
        int[] p = at(v);
        // Taps half the height below the top edge, but no more than 40, so tall views are tapped
        // near their top.
        app.tap(p[0], p[1] + Math.min(v.getHeight() / 2f, 40));
    }

    /** The middle of the view across, its top edge down. */
    private static int[] at(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        // x is the view's horizontal center and y its top edge in window coordinates.
        return new int[]{p[0] + v.getWidth() / 2, p[1]};
    }

    static JsonObject json(String path) throws Exception {
        // try-with-resources closes the response once its body has been parsed as a JSON object.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(AppDriver.startBackend() + path).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }
}
