/*
 * Robolectric tests that check the two article lists against the backend's JSON for the same
 * category and limit, on the home pager and on the full "more news" screen. Each test drives the
 * app through AppDriver and compares every row's title and day with the records from get. It then
 * taps a row and checks the opened screen's title, full timestamp and web content, and goes back.
 * list and text look up views, while assertRows and assertArticle hold the checks both tests
 * share.
 */
package cn.rendanor.sckjy.fragment;

import static cn.rendanor.sckjy.fragment.HomeTest.get;
import static cn.rendanor.sckjy.fragment.HomeTest.home;
import static cn.rendanor.sckjy.fragment.HomeTest.json;
import static cn.rendanor.sckjy.fragment.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.CasedetailActivity;
import cn.rendanor.sckjy.activity.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsAndPolicyTest {

    @Test
    public void homePagerShowsFiveNewsAndFivePoliciesAndARowOpensTheArticle() throws Exception {
        AppDriver app = home();
        ViewPager pager = (ViewPager) app.find("vp_list");
        // assertRows queries with limit 5, so the expected records are exactly the five rows each
        // home page shows.
        assertRows(pager, "5");
        JsonArray news = get("/api/article?category_id=1&offset=0&limit=5");
        // Row 3 is the fourth news item; getChildAt indexes laid-out children, which line up with
        // adapter positions only while the list starts at its first row.
        tap(app, list(pager, 0).getChildAt(3));
        assertArticle(app, news.get(3).getAsJsonObject());
        // back_btn on the detail screen must return to MainActivity.
        app.click("back_btn");
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void moreNewsShowsBothFullListsOpensAnArticleAndGoesBackHome() throws Exception {
        AppDriver app = home();
        tap(app, app.find("tv_more_news"));
        ViewPager pager = (ViewPager) app.find("vp_np");
        // The policy page fills on its own, so the test waits until page 1 has rows before
        // comparing either list.
        assertTrue(app.waitFor(() -> list(pager, 1).getCount() > 0, 5000));
        // Limit 9999 asks for every record, so the counts compare the full lists.
        assertRows(pager, "9999");
        JsonArray news = get("/api/article?category_id=1&offset=0&limit=9999");
        // The last news row is reached through getChildAt, so it has to be among the list's
        // laid-out children.
        tap(app, list(pager, 0).getChildAt(news.size() - 1));
        assertArticle(app, news.get(news.size() - 1).getAsJsonObject());
        // System back returns from the detail to the pager, and back_btn then leaves that screen
        // for home.
        app.back();
        assertTrue(pager.isShown());
        app.click("back_btn");
        assertTrue(app.find("home_scroll_view").isShown());
    }

    private static ListView list(ViewPager pager, int page) {
        // Reads lv_news from the view of the fragment the adapter returns for the page; the chain
        // fails with a null pointer if that fragment has no view yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_news);
    }

    /** Page 0 lists the news (category 1), page 1 the policies (category 2): title and day. */
    private static void assertRows(ViewPager pager, String limit) throws Exception {
        // Counts must match exactly, and row i must show record i's title and only the part of
        // created_at before its first space, so a value of the form "day time" shows as "day".
        for (int page = 0; page < 2; page++) {
            JsonArray records = get("/api/article?category_id=" + (page + 1) + "&offset=0&limit=" + limit);
            ListView lv = list(pager, page);
            assertEquals(records.size(), lv.getCount());
            for (int i = 0; i < records.size(); i++) {
                JsonObject r = records.get(i).getAsJsonObject();
                assertEquals(r.get("title").getAsString(), text(lv.getChildAt(i), R.id.tv_article_title));
                assertEquals(r.get("created_at").getAsString().split(" ")[0], text(lv.getChildAt(i), R.id.tv_article_date));
            }
        }
    }

    private static void assertArticle(AppDriver app, JsonObject r) throws Exception {
        // The tap must have put CasedetailActivity on top.
        assertTrue(app.top() instanceof CasedetailActivity);
        View root = app.top().getWindow().getDecorView();
        // The title arrives asynchronously, so waitFor polls until it matches; the date is then
        // compared with the whole created_at, not just the day.
        assertTrue(app.waitFor(() -> r.get("title").getAsString().equals(text(root, R.id.tv_case_detail_title)), 5000));
        assertEquals(r.get("created_at").getAsString(), text(root, R.id.tv_case_detail_date));
        // The shadow records the data of the last loadDataWithBaseURL call; it must contain the
        // content field of the article fetched again by its id.
        String html = shadowOf((WebView) root.findViewById(R.id.wv_case_detail_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(json("/api/article/" + r.get("id")).getAsJsonObject().get("content").getAsString()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
