/*
 * Opens the achievement and institution detail screens from rows of the home lists and checks
 * every field against the record read from the backend with HomeTest.json, using the id extra the
 * detail received. Each test also leaves the detail by hardware BACK or back_btn and checks that
 * tapping the same row opens it again. One test sets an "empty" answer for institution requests
 * and then delivers a normal answer to a detail that has already closed. otherBrowser is shared
 * with AllianceDetailTest, so clicked website links become recorded intents instead of opening
 * inside the app.
 */
package cn.rendanor.sckjy.activity;

import static cn.rendanor.sckjy.fragment.HomeTest.home;
import static cn.rendanor.sckjy.fragment.HomeTest.json;
import static cn.rendanor.sckjy.fragment.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.UiUtils;
import cn.rendanor.sckjy.utils.Urls;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    @Test
    public void achievementDetailShowsTheRecordAndEitherWayBackLetsTheListOpenItAgain() throws Exception {
        AppDriver app = home();
        // The third row of the achievement list on the home screen.
        View row = ((ViewGroup) app.find("ach_list_view")).getChildAt(2);
        tap(app, row);
        assertTrue(app.top() instanceof AchievementActivity);
        JsonObject r = json("/api/achievement/" + app.top().getIntent().getStringExtra("id")).getAsJsonObject();
        // The row already shows the record's name before the detail opens.
        assertEquals(r.get("name").getAsString(), text(row, R.id.tv_ach_main_name));
        assertTrue(app.waitFor(() -> r.get("name").getAsString().equals(text(app, R.id.tv_ach_name)), 5000));
        assertEquals(UiUtils.index2Menu(1), text(app, R.id.tv_menu));
        assertEquals(r.get("abstract").getAsString(), text(app, R.id.tv_ach_content));
        assertTrue(html(app, R.id.wv_ach_introduction).contains(r.get("introduction").getAsString()));
        // Both ways back are covered: hardware BACK here and back_btn below, each followed by a
        // tap that must open the detail again.
        app.key("BACK");
        assertTrue(app.top() instanceof MainActivity);
        tap(app, row);
        assertTrue(app.top() instanceof AchievementActivity);
        app.click("back_btn");
        tap(app, row);
        assertTrue(app.top() instanceof AchievementActivity);
    }

    @Test
    public void institutionDetailShowsEveryFieldAndTheWebsiteOpensABrowser() throws Exception {
        AppDriver app = home();
        View row = ((ViewGroup) app.find("team_list_view")).getChildAt(1);
        tap(app, row);
        assertTrue(app.top() instanceof OrgdetailActivity);
        JsonObject r = json("/api/display/institution/" + app.top().getIntent().getStringExtra("id")).getAsJsonObject();
        assertEquals(r.get("name").getAsString(), text(row, R.id.tv_team_name));
        assertTrue(app.waitFor(() -> r.get("name").getAsString().equals(text(app, R.id.tv_org_name)), 5000));
        assertEquals(UiUtils.index2Menu(2), text(app, R.id.tv_menu));
        // Each pair is a label string and its text view; the view must show the label immediately
        // followed by the value, taken from the record in the same order.
        int[][] fields = {{R.string.address, R.id.tv_org_address}, {R.string.zipcode, R.id.tv_org_code},
                {R.string.website, R.id.tv_org_url}, {R.string.email, R.id.tv_org_email}};
        String[] values = {r.get("address").getAsString(), r.get("zipcode").getAsString(), r.get("website").getAsString(),
                r.getAsJsonObject("contact").get("email").getAsString()};
        for (int i = 0; i < 4; i++) {
            assertEquals(app.top().getString(fields[i][0]) + values[i], text(app, fields[i][1]));
        }
        // The icon is loaded asynchronously, so the test waits for a drawable to be set.
        assertTrue(app.waitFor(() -> ((ImageView) app.find("iv_org_icon")).getDrawable() != null, 5000));
        assertTrue(html(app, R.id.wv_org_content).contains(r.get("introduction").getAsString()));
        otherBrowser(app);
        app.click("tv_org_url");
        Intent browser = app.foreignIntents.get(app.foreignIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(r.get("website").getAsString(), browser.getDataString());
        app.click("back_btn");
        tap(app, row);
        assertTrue(app.top() instanceof OrgdetailActivity);
    }

    @Test
    public void institutionDetailBearsAnEmptyAnswerAndOneThatComesAfterItClosed() throws Exception {
        AppDriver app = home();
        View row = ((ViewGroup) app.find("team_list_view")).getChildAt(1);
        // Institution requests get the "empty" answer, after which the name view must show the
        // no_team string.
        app.fault("/api/display/institution/", "empty");
        tap(app, row);
        assertTrue(app.waitFor(() -> app.top().getString(R.string.no_team).equals(text(app, R.id.tv_org_name)), 5000));
        OrgdetailActivity detail = (OrgdetailActivity) app.top();
        app.click("back_btn");
        // faults is static, so it is cleared here before the late call and before any later test.
        AppDriver.faults.clear();
        // Delivers a normal answer to the callback of a detail closed by back_btn; settle gives it
        // 2000 ms to arrive, and the test passes if nothing throws.
        OkHttpUtil.getInstance().getDataAsynFromNet(Urls.getINSTITUTION("1"), detail.callBack);
        app.settle(2000);
    }

    /** Only a browser other than the stock one is installed; an intent no activity takes now fails. */
    static void otherBrowser(AppDriver app) throws Exception {
        ComponentName browser = new ComponentName("org.example.web", "org.example.web.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity are matched with CATEGORY_DEFAULT, so the
        // filter must include it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.top().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.top().getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app.top().getApplication()).checkActivities(true);
    }

    private static String text(Object in, int id) {
        // Accepts a row View or the driver; for the driver the top activity's decor view is
        // searched.
        View root = in instanceof View ? (View) in : ((AppDriver) in).top().getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String html(AppDriver app, int id) {
        return shadowOf((WebView) app.top().findViewById(id)).getLastLoadDataWithBaseURL().data;
    }
}
