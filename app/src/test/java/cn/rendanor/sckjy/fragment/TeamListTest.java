/*
 * Robolectric tests of the institution list, a TeamFragment reached through home's "more" link.
 * They cover paging by swipe, pull-to-refresh, search, the detail screen, retries of a first page
 * that does not parse, and the LoadListView contract behind load more. The gestures and counts
 * come from TechListsTest, and institutions waits for the first 20 rows and returns the fragment
 * so its list and offset field can be read. badMorePages is shared with ServicesTabTest.
 */
package cn.rendanor.sckjy.fragment;

import static cn.rendanor.sckjy.fragment.TechListsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.activity.OrgdetailActivity;
import cn.rendanor.sckjy.activity.SearchActivity;
import cn.rendanor.sckjy.view.LoadListView;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamListTest {

    @Test
    public void institutionsFromHomeLoadMoreRefreshSearchAndOpenTheDetail() throws Exception {
        AppDriver app = start(null);
        TeamFragment team = institutions(app);
        ListView list = team.mListView;
        // The first page gives 20 rows and load more adds 5 for 25; the refresh then brings the
        // list back to 20.
        swipeUp(app, list, () -> rows(list) == 25);
        pullDown(app, list, "refreshable_view_team", () -> rows(list) == 20);

        tapView(app, team.getView().findViewById(R.id.main_search_layout));
        assertTrue(app.top() instanceof SearchActivity);
        app.back();
        tap(app, list, 0);
        assertTrue(app.top() instanceof OrgdetailActivity);
        assertEquals("1", app.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void anEmptyPageKeepsTheOffsetAndEachLoadCallsOnceUntilCompleteFromAnyThread() throws Exception {
        AppDriver app = start(null);
        TeamFragment team = institutions(app);
        LoadListView list = team.mListView;
        View footer = list.findViewById(R.id.load_more_layout);
        swipeUp(app, list, () -> rows(list) == 25);
        // The offset grows by 20 per page asked for, even though the second page brought only 5
        // rows: 0, then 20, then 40.
        assertEquals(40, team.offset);
        // at the end again: the page at 40 is empty
        swipeUp(app, list, () -> list.getLastVisiblePosition() == list.getCount() - 1);
        assertEquals(List.of(View.GONE, 25, 40), List.of(footer.getVisibility(), rows(list), team.offset));

        int[] calls = {0};
        // Swapping the interface counts load requests instead of reaching the backend.
        list.setInterface(() -> calls[0]++);
        drag(app, list);
        assertEquals(1, calls[0]);
        assertEquals(View.VISIBLE, footer.getVisibility());
        drag(app, list);
        // While a load is pending, another drag to the end must not call the interface again.
        assertEquals("no second call while loading", 1, calls[0]);
        // loadComplete runs on a plain thread; the footer must still be hidden after settling, and
        // the next drag may call again.
        FutureTask<Void> network = new FutureTask<>(() -> list.loadComplete(-1), null);
        new Thread(network).start();
        network.get();
        app.settle(200);
        assertEquals(View.GONE, footer.getVisibility());
        drag(app, list);
        assertEquals(2, calls[0]);
    }

    @Test
    public void aFirstPageThatDoesNotParseIsAskedForTwiceMore() throws Exception {
        AppDriver app = start(null);
        app.fault("/api/display/institution?offset=0&limit=20", "bad");
        app.click("tv_more_teams");
        app.settle(2000);
        // 3 means the first request plus two retries.
        assertEquals(3, AppDriver.requested("/api/display/institution?offset=0&limit=20"));
    }

    @Test
    public void anEmptyOrBadMorePageEndsTheLoad() throws Exception {
        AppDriver app = start(null);
        badMorePages(app, institutions(app).mListView, "/api/display/institution?offset=20");
    }

    /** An empty, then a bad page at more: each ends the load, and then the 5 rows left come. */
    static void badMorePages(AppDriver app, ListView list, String more) throws Exception {
        // Each kind is set before a swipe that ends once a new request for more arrives; clearing
        // the faults then lets a swipe bring the 5 remaining rows for 25.
        for (String kind : new String[]{"empty", "bad"}) {
            app.fault(more, kind);
            int n = AppDriver.requested(more);
            swipeUp(app, list, () -> AppDriver.requested(more) > n);
        }
        AppDriver.faults.clear();
        swipeUp(app, list, () -> rows(list) == 25);
    }

    /** Home's "more" opens the institutions, first page shown. */
    private static TeamFragment institutions(AppDriver app) throws Exception {
        app.click("tv_more_teams");
        // Picks the TeamFragment among MainActivity's fragments; get throws if there is none.
        TeamFragment team = (TeamFragment) ((MainActivity) app.top()).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof TeamFragment).findFirst().get();
        assertTrue(app.waitFor(() -> rows(team.mListView) == 20 && team.mListView.isShown(), 5000));
        return team;
    }

    private static void drag(AppDriver app, ListView list) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Drags from 700 to 300 below the list's top edge, at x 360.
        app.swipe(360, at[1] + 700, 360, at[1] + 300);
    }
}
