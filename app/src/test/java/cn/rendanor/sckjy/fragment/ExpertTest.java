/*
 * Exercises the expert tab: paged loading, pull-to-refresh, the detail dialog, retries after a bad
 * first page and the filter panel. start, rows, swipeUp, pullDown, tap, tapView and json come from
 * TechListsTest through a static import. The expected pages hold 20 rows first and 25 after one
 * load-more. checked walks the four radio groups recursively and reports the entry names of
 * checked buttons, so the filter test compares exact id lists.
 */
package cn.rendanor.sckjy.fragment;

import static cn.rendanor.sckjy.fragment.TechListsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.view.MyExpertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpertTest {

    @Test
    public void expertsLoadMoreRefreshAndATapShowsTheDetailDialog() throws Exception {
        AppDriver app = start("iv_expert");
        ListView list = (ListView) app.find("lv_expert");
        // One load-more adds five rows, to 25, and a refresh drops the list back to the first 20.
        assertTrue(app.waitFor(() -> rows(list) == 20, 5000));
        swipeUp(app, list, () -> rows(list) == 25);
        pullDown(app, list, "refreshable_view_expert", () -> rows(list) == 20);

        // Row 1 is the second row; its expected record is fetched from /api/display/expert/2.
        tap(app, list, 1);
        assertTrue(app.waitFor(() -> app.dialog() instanceof MyExpertDialog, 3000));
        JsonObject e = json("/api/display/expert/2");
        // Title, realm and unit appear with their labels in front, while name and introduction
        // appear bare.
        assertEquals(List.of(e.get("name").getAsString(), "职务职称：" + e.get("title").getAsString(),
                "研究领域：" + e.get("realm").getAsString(), "工作单位：" + e.get("unit").getAsString(),
                e.get("introduction").getAsString()), List.of(text(app, "name"), text(app, "title"),
                text(app, "realm"), text(app, "unit"), text(app, "introduction")));
        app.click("dialog_close");
        assertNull(app.dialog());
    }

    @Test
    public void aFirstPageThatIsNotJsonIsAskedForTwiceMoreAtMost() throws Exception {
        AppDriver app = start(null).fault("/api/display/expert?offset=0", "bad");
        // Requests are cleared after the fault is set and before the tab opens, so only the tab's
        // own requests are counted.
        AppDriver.requests.clear();
        app.click("iv_expert");
        app.settle(2000);
        // One request plus at most two retries gives three; settle(2000) leaves time for all of
        // them.
        assertEquals(3, AppDriver.requested("/api/display/expert?offset=0"));
    }

    @Test
    public void filterPanelKeepsOneChoicePerGroupCleansAndClosesOnSureOrATouchBelow() throws Exception {
        AppDriver app = start("iv_expert");
        ListView list = (ListView) app.find("lv_expert");
        View panel = app.find("ll_include_more");
        assertTrue(app.waitFor(() -> rows(list) == 20, 5000));
        app.click("tv_more_top");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open the list is disabled.
        assertFalse("rows can't be tapped through the panel", list.isEnabled());

        // rb_filter_1_1 and rb_filter_1_5 share group 1, so the later tap replaces the earlier one
        // and each group keeps a single choice.
        for (String id : List.of("rb_filter_1_1", "rb_filter_1_5", "rb_filter_2_4", "rb_filter_4_3")) {
            tapView(app, app.find(id));
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(List.of("rb_filter_1_5", "rb_filter_2_4", "rb_filter_4_3"), checked(app));
        // clean_all_btn unchecks every group but leaves the panel open.
        app.click("clean_all_btn");
        assertEquals(List.of(), checked(app));
        tapView(app, app.find("rb_filter_3_2"));
        assertEquals(List.of("rb_filter_3_2"), checked(app));

        app.click("btn_sure");
        // Sure closes the panel and enables the list again.
        assertEquals(List.of(View.GONE, true), List.of(panel.getVisibility(), list.isEnabled()));

        app.click("tv_more_top");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // the middle of the strip of list left below the panel
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // x is 100 px in from the list's left. y is halfway between the panel's bottom and the
        // list's bottom, measured from the list's top: a 600 px panel over a 1000 px list gives a
        // tap 800 px down.
        app.tap(at[0] + 100, at[1] + (panel.getHeight() + list.getHeight()) / 2f);
        assertEquals(List.of(View.GONE, true), List.of(panel.getVisibility(), list.isEnabled()));
    }

    /** The checked buttons of the four groups. */
    private static List<String> checked(AppDriver app) {
        List<String> ids = new ArrayList<>();
        for (int g = 1; g <= 4; g++) {
            collect(app.find("radio_group_" + g), ids);
        }
        return ids;
    }

    private static void collect(View v, List<String> ids) {
        if (v instanceof RadioButton && ((RadioButton) v).isChecked()) {
            // getResourceEntryName gives the id's name as written in the layout, for example
            // rb_filter_3_2.
            ids.add(v.getResources().getResourceEntryName(v.getId()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), ids);
            }
        }
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find("dialog_expert_" + id)).getText().toString();
    }
}
