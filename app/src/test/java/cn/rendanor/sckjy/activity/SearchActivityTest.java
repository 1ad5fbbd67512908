/*
 * Drives the search screen through AppDriver under Robolectric on a 360x640 dp screen. Each test
 * builds a fresh DAO session, opens search from Home and submits queries by typing and pressing
 * Enter. Results are read back by parsing the HTML that each row's WebView was last loaded with.
 * They are compared with names computed separately from achievements.json in the backend data
 * folder. History is checked through the search history DAO and through the history list rebuilt
 * when the screen reopens. The view helpers look up views of the activity on top, so they only
 * work after openSearch.
 */
package cn.rendanor.sckjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.sqlite.DbManager;
import cn.rendanor.sckjy.sqlite.dao.SearchHistoryDao;
import cn.rendanor.sckjy.sqlite.enitity.SearchHistory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Search with its local history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    @Test
    public void twoQueriesShowTheirPagesKeepEachInTheHistoryAndOpenTheDetail() throws Exception {
        // freshDatabase must run before anything touches DbManager, so the DAO session is built
        // for this test's application and not reused from an earlier test.
        AppDriver app = openSearch(freshDatabase(new AppDriver().start()));
        // Opening the screen is expected to give the input field focus at once.
        assertTrue(app.find("search_et_input").hasFocus());
        search(app, "技术");
        // matches scans the whole data file, so all is the full expected order, and the first page
        // is its first ten names.
        List<String> all = matches("技术");
        assertEquals(all.subList(0, 10), results(app));
        // more on scroll: the pages are inclusive index ranges 0-9, 10-19, 20-29
        for (int i = 0; i < 20 && results(app).size() < all.size(); i++) {
            more(app);
        }
        // Equality with the whole list shows no page was skipped or loaded twice.
        assertEquals(all, results(app));

        search(app, "水稻");
        // The second query's results replace the first query's rows entirely.
        assertEquals(matches("水稻"), results(app));
        View row = rows(app).get(0);
        // A tap at the centre of the first visible row opens the detail, which receives the
        // achievement id as a String extra named id.
        app.tap(center(row)[0], center(row)[1]);
        assertTrue(app.top() instanceof AchievementActivity);
        assertEquals("1", app.top().getIntent().getStringExtra("id"));
        app.back();
        assertTrue(app.top() instanceof SearchActivity);

        // Leaving and reopening rebuilds the history list from storage. The expected lists in both
        // tests are in String sort order rather than search order.
        app.click("back_btn");
        openSearch(app);
        assertEquals(Arrays.asList("技术", "水稻"), history(app));
    }

    @Test
    public void historyStoresEachTextOnceSkipsEmptyInputAndDeletesAll() throws Exception {
        AppDriver app = openSearch(freshDatabase(new AppDriver().start()));
        // The empty submission must leave no row behind, and searching 水稻 twice must still store
        // it only once.
        search(app, "");
        search(app, "水稻");
        search(app, "技术");
        search(app, "水稻");
        List<String> stored = new ArrayList<>();
        // loadAll's order is not part of the check, so the texts are sorted before comparing.
        for (SearchHistory h : dao().loadAll()) {
            stored.add(h.getText());
        }
        stored.sort(null);
        assertEquals(Arrays.asList("技术", "水稻"), stored);

        // no match: the toast; the clear icon empties the input
        app.newToasts();
        search(app, "无此成果");
        // A query with no match raises exactly one toast, the invalid_char string.
        assertEquals(Arrays.asList(app.top().getString(R.string.invalid_char)), app.newToasts());
        app.click("search_iv_delete");
        assertEquals("", ((TextView) app.find("search_et_input")).getText().toString());

        app.click("back_btn");
        openSearch(app);
        // The query that found nothing is still kept in history.
        assertEquals(Arrays.asList("技术", "无此成果", "水稻"), history(app));
        // Given the three rows above, index 2 is 水稻; tapping a history row copies its text into
        // the input.
        View row = ((ListView) app.find("search_list")).getChildAt(2);
        app.tap(center(row)[0], center(row)[1]);
        assertEquals("水稻", ((TextView) app.find("search_et_input")).getText().toString());

        // Delete-all hides the list and empties the table, and reopening shows the hidden state
        // comes from storage rather than from the old view.
        app.click("tv_delete_all_history");
        assertEquals(View.GONE, app.find("search_list").getVisibility());
        assertEquals(0, dao().count());
        app.click("back_btn");
        openSearch(app);
        assertEquals(View.GONE, app.find("search_list").getVisibility());
    }

    @Test
    public void wordsAreSentWholeAndEmptyOrBadAnswersKeepTheSearchWorking() throws Exception {
        AppDriver app = openSearch(freshDatabase(new AppDriver().start()));
        // The expected names are those containing the whole string, & included, so the query must
        // reach the backend unsplit.
        search(app, "水稻&小麦");
        assertEquals(matches("水稻&小麦"), results(app));
        // fault makes /api/search answer in its "empty" manner until AppDriver.faults is cleared;
        // the no-results label must then show.
        app.fault("/api/search", "empty");
        search(app, "技术");
        assertTrue(app.find("tv_no_search").isShown());
        // faults is static and outlives the call, so it is cleared by hand before the good search.
        AppDriver.faults.clear();
        search(app, "技术");
        assertFalse(app.find("tv_no_search").isShown());
        // load-more: a page that is not JSON, an empty page, then a good one
        app.fault("/api/search", "bad");
        more(app);
        app.fault("/api/search", "empty");
        more(app);
        AppDriver.faults.clear();
        more(app);
        assertEquals(matches("技术").subList(0, 20), results(app));
    }

    /** A swipe up from the last result row. */
    private static void more(AppDriver app) throws Exception {
        // Only rows holding the name view are used, so a footer below the last result is never the
        // swipe's start.
        List<View> rows = rows(app);
        float y = center(rows.get(rows.size() - 1))[1];
        // x=360 px is the middle of the 720 px wide screen (360 dp at xhdpi). The swipe ends 500
        // px higher but not above y=100: a row centred at 1100 swipes to 600, and one at 400
        // swipes to 100.
        app.swipe(360, y, 360, Math.max(100, y - 500));
    }

    /** From Home's search icon. */
    private static AppDriver openSearch(AppDriver app) throws Exception {
        app.click("main_search_layout");
        assertTrue(app.top() instanceof SearchActivity);
        return app;
    }

    /** The app's database of this test: DbManager's session outlives a test in the same JVM. */
    private static AppDriver freshDatabase(AppDriver app) {
        // With the static session nulled, the next getDaoSession call builds a new one.
        ReflectionHelpers.setStaticField(DbManager.class, "daoSession", null);
        return app;
    }

    private static SearchHistoryDao dao() {
        // Uses RuntimeEnvironment's application, the same context the activity's DbManager calls
        // see.
        return DbManager.getDaoSession(RuntimeEnvironment.getApplication()).getSearchHistoryDao();
    }

    private static void search(AppDriver app, String words) throws Exception {
        app.text("search_et_input", words);
        app.key("ENTER");
        // The 1500 ms settle gives the search request and list update time to finish.
        app.settle(1500);
    }

    private static List<View> rows(AppDriver app) {
        ViewGroup list = (ViewGroup) app.find("lv_search_result");
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the name view, such as a footer, are skipped.
            if (list.getChildAt(i).findViewById(R.id.tv_search_name_content) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The names the result rows show (each row's HTML starts with the name's paragraph). */
    private static List<String> results(AppDriver app) {
        ListView list = (ListView) app.find("lv_search_result");
        List<String> names = new ArrayList<>();
        // The cast relies on the list having a header or footer, which makes ListView wrap its
        // adapter; with no adapter the result is an empty list.
        ListAdapter adapter = list.getAdapter() == null ? null
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are built from the adapter rather than read with getChildAt, so results
            // scrolled out of sight are included too.
            View row = adapter.getView(i, null, list);
            String html = shadowOf((WebView) row.findViewById(R.id.tv_search_name_content))
                    .getLastLoadDataWithBaseURL().data;
            // Takes the text between the first "'>" and the first "</p>"; for "<p
            // style='a'>Rice</p>…" that gives "Rice".
            names.add(html.substring(html.indexOf("'>") + 2, html.indexOf("</p>")));
        }
        return names;
    }

    private static List<String> history(AppDriver app) {
        ListView list = (ListView) app.find("search_list");
        List<String> texts = new ArrayList<>();
        // A hidden list gives an empty list, and only attached children are read, so rows off
        // screen are not included.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    /** The achievements of the stand-in's data whose name or introduction holds the words. */
    private static List<String> matches(String words) throws Exception {
        List<String> names = new ArrayList<>();
        // The backend.data system property picks the data folder, with a default relative to the
        // module directory.
        try (FileReader in = new FileReader(new File(System.getProperty("backend.data", "../stubs/data"),
                "achievements.json"))) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                // Joining with a newline keeps a match from spanning the end of the name and the
                // start of the introduction.
                if ((a.get("name").getAsString() + "\n" + a.get("introduction").getAsString()).contains(words)) {
                    names.add(a.get("name").getAsString());
                }
            }
        }
        return names;
    }

    private static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The result is in window pixels, the same space the tap and swipe calls take.
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }
}
