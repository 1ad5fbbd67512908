/*
 * Robolectric tests of the services tab, where MidFragment is the screen shown. They cover its
 * banner, the first institution and case rows, the tiles that open the alliance, case and server
 * screens, paging and pull-to-refresh on two lists, and retries of a first page that does not
 * parse. servicesTab brings each test to the tab, rows counts items without footers, screen finds
 * the visible fragment, and tapRow and pull turn rows and positions into taps and swipes.
 * app.fault sets a fault for a request path, and AppDriver.requested gives a count that the checks
 * compare against.
 */
package cn.rendanor.sckjy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTabTest {

    /** The app past its two start dialogs, on the services tab with its first members and cases. */
    public static AppDriver servicesTab() throws Exception {
        AppDriver app = new AppDriver().start();
        // The first start dialog is an AlertDialog closed with its negative button; the second is
        // closed with tv_dialog_ok.
        app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000);
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle(300);
        app.click("tv_dialog_ok");
        app.click("iv_team");
        // The wait's result is not asserted, so a tab whose lists never reach three rows still
        // returns and fails later in the caller's checks.
        app.waitFor(() -> rows(app, "ll_case") == 3 && rows(app, "ll_institution") == 3, 5000);
        return app;
    }

    static int rows(AppDriver app, String list) {
        ListView l = (ListView) app.find(list);
        // Footer views are counted by getCount, so they are subtracted: 20 items plus one footer
        // give 20.
        return l.getCount() - l.getFooterViewsCount();
    }

    /** The screen of the content area: the one fragment shown. */
    static Fragment screen(AppDriver app) {
        // Returns the first fragment, in the manager's order, whose view is shown, or null when
        // none is.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().isShown()) {
                return f;
            }
        }
        return null;
    }

    private static void tapRow(AppDriver app, String list, int row) throws Exception {
        int[] at = new int[2];
        ((ListView) app.find(list)).getChildAt(row).getLocationInWindow(at);
        // The tap lands 300 right of and 60 below the row's top-left corner, inside the row.
        app.tap(at[0] + 300, at[1] + 60);
    }

    private static void pull(AppDriver app, String list, int fromY, int toY, int rows) throws Exception {
        int i = 0;
        // Swipes at least once and at most ten times, stopping as soon as the count matches, then
        // waits and asserts the count; for example, swiping 1100 to 150 on 20 rows should end at
        // 25.
        do {
            app.swipe(360, fromY, 360, toY);
        } while (++i < 10 && rows(app, list) != rows);
        app.waitFor(() -> rows(app, list) == rows, 8000);
        assertEquals(rows, rows(app, list));
    }

    @Test
    public void tabShowsBannerTilesAndOpensTheFirstMembersAndCases() throws Exception {
        AppDriver app = servicesTab();
        ViewGroup pager = (ViewGroup) ((ViewGroup) app.find("mid_banner")).getChildAt(0);
        // The banner's first child is taken as its pager, and the test waits until the first
        // page's image has a drawable.
        assertTrue(app.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null, 5000));
        TextView first = ((ListView) app.find("ll_institution")).getChildAt(0).findViewById(R.id.tv_alliance_name);
        assertEquals("星辰生物科技有限公司", first.getText().toString());
        tapRow(app, "ll_institution", 1);
        // The second institution row must open a detail whose intent carries id "1002".
        assertEquals("1002", app.top().getIntent().getStringExtra("id"));   // the detail on top
        app.back();
        ListView cases = (ListView) app.find("ll_case");
        // An item click on case row 1 must open the case with id "6".
        cases.performItemClick(cases.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("6", app.top().getIntent().getStringExtra("id"));
        app.back();
        String[] tiles = {"ll_more_one", "tv_more_server", "ll_more_three", "tv_more_case", "ll_more_four"};
        Class<?>[] screens = {AllianceFragment.class, AllianceFragment.class, CaseFragment.class,
                CaseFragment.class, ServerFragment.class};
        // Tile i must show screens[i]; two tiles lead to each list screen, and iv_team must bring
        // MidFragment back after each.
        for (int i = 0; i < tiles.length; i++) {
            app.click(tiles[i]);
            assertEquals(screens[i], screen(app).getClass());
            app.click("iv_team");
            assertTrue(screen(app) instanceof MidFragment);
        }
    }

    @Test
    public void firstPagesThatDoNotParseAreAskedForTwiceMore() throws Exception {
        AppDriver app = servicesTab();
        String[] firsts = {"/api/display/alliance?offset=0&limit=20", "/api/article?category_id=4&offset=0&limit=20"};
        for (String first : firsts) {
            // With "bad" set on both first pages, a count of 3 means the first request plus two
            // retries, and 2000 of settling gives them time.
            app.fault(first, "bad");
        }
        app.click("ll_more_one");
        app.click("tv_more_case");
        app.settle(2000);
        for (String first : firsts) {
            assertEquals(3, AppDriver.requested(first));
        }
    }

    @Test
    public void anEmptyOrBadMorePageEndsTheLoad() throws Exception {
        AppDriver app = servicesTab();
        app.click("ll_more_one");
        // The fault at offset 20 only applies once the first 20 alliance rows are in.
        app.waitFor(() -> rows(app, "lv_alliance") == 20, 5000);
        TeamListTest.badMorePages(app, (ListView) app.find("lv_alliance"), "/api/display/alliance?offset=20");
        app.click("tv_more_case");
        // The case list's first page holds 8 rows.
        app.waitFor(() -> rows(app, "lv_case") == 8, 5000);
        String more = "/api/article?category_id=4&offset=20";
        app.fault(more, "empty");
        // The empty page at offset 20 only has to be requested for the swipe to end.
        TechListsTest.swipeUp(app, (ListView) app.find("lv_case"), () -> AppDriver.requested(more) > 0);
    }

    @Test
    public void allianceListPagesRefreshesAndGoesBack() throws Exception {
        AppDriver app = servicesTab();
        app.click("ll_more_one");
        app.waitFor(() -> rows(app, "lv_alliance") == 20, 5000);
        // The upward swipe loads 5 more rows for 25; the downward pull refreshes back to the first
        // 20.
        pull(app, "lv_alliance", 1100, 150, 25);
        pull(app, "lv_alliance", 250, 1100, 20);
        // A refresh stores a key updated_at11 in the refreshable_view preferences; the case list
        // uses updated_at12.
        assertTrue(app.top().getSharedPreferences("refreshable_view", 0).contains("updated_at11"));
        app.click("back_btn");
        assertTrue(screen(app) instanceof MidFragment);
        // The screen tv_more_server opens must close to MidFragment on system back.
        app.click("tv_more_server");
        app.back();
        assertTrue(screen(app) instanceof MidFragment);
    }

    @Test
    public void caseListRefreshesOpensTheCaseAndGoesBack() throws Exception {
        AppDriver app = servicesTab();
        app.click("tv_more_case");
        app.waitFor(() -> rows(app, "lv_case") == 8, 5000);
        // A refresh reloads the same first page, so the count stays at 8.
        pull(app, "lv_case", 250, 1100, 8);
        assertTrue(app.waitFor(() -> app.top().getSharedPreferences("refreshable_view", 0).contains("updated_at12"), 8000));
        tapRow(app, "lv_case", 0);
        assertTrue(app.waitFor(() -> ((TextView) app.find("tv_case_detail_title")).getText().toString()
                .equals("水稻新品种在平原县推广三万亩"), 5000));
        assertTrue(shadowOf((WebView) app.find("wv_case_detail_content")).getLastLoadDataWithBaseURL().data
                .contains("本案例由科技服务平台发布"));
        app.back();
        assertTrue(screen(app) instanceof CaseFragment);
        // The first back closes the detail to CaseFragment, and the second returns to MidFragment.
        app.back();
        assertTrue(screen(app) instanceof MidFragment);
    }
}
