/*
 * Drives the alliance list reached from the services tab into the member detail screen and checks
 * its fields, favourites, section tabs and failure toasts. allianceList opens the list, and open
 * taps one row and waits until the detail is filled in before any assertion reads it. The
 * favourites test stores a logged-in user first, so it can check that toggling favourites leaves
 * that user's token as it was. The tab test derives each section's start offset from the
 * activity's own heights and compares the scroll position and the checked tab with it.
 */
package cn.rendanor.sckjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.UserSp;
import cn.rendanor.sckjy.fragment.ServicesTabTest;
import cn.rendanor.sckjy.utils.CommonUtils;
import cn.rendanor.sckjy.view.IdeaScrollView;

import com.sackcentury.shinebuttonlib.ShineButton;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AllianceDetailTest {

    /**
     * Gets to the list by opening the services tab and clicking its ll_more_one entry.
     */
    private static AppDriver allianceList() throws Exception {
        AppDriver app = ServicesTabTest.servicesTab();
        app.click("ll_more_one");
        return app;
    }

    /** Taps row pos of the alliance list; waits for the detail to be filled in. */
    private static AlliancedetailActivity open(AppDriver app, int pos) throws Exception {
        ListView list = (ListView) app.find("lv_alliance");
        // Rows appear only after the list's data arrives, so the tap waits until row pos is laid
        // out, for up to 5000 ms.
        app.waitFor(() -> list.getChildAt(pos) != null, 5000);
        // pos is passed both as the position and as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // Counted as filled once the top activity is the detail, its tv_more_one text is non-empty
        // and the "four" container has more than one child.
        app.waitFor(() -> app.top() instanceof AlliancedetailActivity
                && text(app, "tv_more_one").length() > 0 && ((LinearLayout) app.find("four")).getChildCount() > 1, 5000);
        return (AlliancedetailActivity) app.top();
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private static String html(AppDriver app) {
        // Reads the HTML last passed to loadDataWithBaseURL, as recorded by the WebView shadow.
        return shadowOf((WebView) app.find("wv_alliance")).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailShowsEveryFieldSetAndOpensAnotherMember() throws Exception {
        AppDriver app = allianceList();
        AlliancedetailActivity detail = open(app, 0);
        assertEquals("星辰生物科技有限公司", text(app, "tv_alliance_name"));
        assertEquals("info@member1.example", text(app, "tv_alliance_email"));
        // Row 0 has all four optional fields, so each must be visible.
        for (String id : new String[]{"tv_alliance_address", "tv_alliance_code", "tv_alliance_url", "tv_alliance_wx"}) {
            assertTrue(id, app.find(id).isShown());
        }
        assertTrue(html(app).contains("<p>主营生物科技产品研发与技术服务。</p><img"));
        assertTrue(html(app).contains("/media/file/4e3fe4d88696'"));
        LinearLayout honours = (LinearLayout) app.find("three");
        assertEquals("2018年科技型企业", ((TextView) honours.getChildAt(3)).getText().toString());
        assertFalse(app.find("tv_no_honor").isShown());
        assertEquals("检测认证", ((TextView) ((LinearLayout) app.find("four")).getChildAt(2)).getText().toString());
        // A browser outside the app is registered before the click, so the VIEW intent is recorded
        // in foreignIntents and its data must equal the URL shown.
        DetailsTest.otherBrowser(app);
        app.click("tv_alliance_url");
        assertEquals(text(app, "tv_alliance_url"), app.foreignIntents.get(app.foreignIntents.size() - 1).getDataString());

        // The tag of tv_more_two carries the other member's id, which must arrive as the "id"
        // extra of the detail that opens.
        Object otherId = app.find("tv_more_two").getTag();
        String other = text(app, "tv_more_two");
        app.click("two_ll");
        assertTrue(app.waitFor(() -> other.equals(text(app, "tv_alliance_name")), 5000));
        assertEquals(String.valueOf(otherId), app.top().getIntent().getStringExtra("id"));
        app.back();
        // Back returns to the same detail instance, so the other member was opened as a new
        // activity on top of it.
        assertEquals(detail, app.top());

        // Back to the list; rows 2, 3 and 4 each miss one part of the record.
        app.back();
        open(app, 2);   // 1003: no honours
        assertTrue(app.find("tv_no_honor").isShown());
        app.back();
        open(app, 3);   // 1004: no wechat
        assertFalse(app.find("tv_alliance_wx").isShown());
        app.back();
        open(app, 4);   // 1005: no business introduction
        assertTrue(html(app).contains("暂待上传"));
    }

    @Test
    public void favouritesAreKeptInPreferencesAndLeaveTheLoginAlone() throws Exception {
        AppDriver app = allianceList();
        CommonUtils.saveUser2SharedPreferences(app.top(), new UserSp("张三", "pw", 1, "tok"));
        // Rows 0 and 1 both start unchecked, and each is checked once.
        for (int pos : new int[]{0, 1}) {
            open(app, pos);
            assertFalse(((ShineButton) app.find("shine_btn")).isChecked());
            app.click("shine_btn");
            app.back();
        }
        open(app, 0);
        assertTrue(((ShineButton) app.find("shine_btn")).isChecked());
        // Unchecking row 0 must remove "1001" from the kept list and leave "1002".
        app.click("shine_btn");
        List<String> kept = CommonUtils.getAllianceCheckList(app.top());
        assertTrue(!kept.contains("1001") && kept.contains("1002"));
        assertEquals("tok", CommonUtils.getUserFromSharedPreferences(app.top()).getToken());
    }

    @Test
    public void sectionTabsFollowTheOffsetsOnceThePageIsIn() throws Exception {
        AppDriver app = allianceList();
        AlliancedetailActivity detail = open(app, 0);
        WebView web = detail.findViewById(R.id.wv_alliance);
        // Gives the WebView time to be measured, since h2 below depends on its height.
        app.settle(300);
        IdeaScrollView sv = detail.findViewById(R.id.idea_sv);
        RadioGroup tabs = detail.findViewById(R.id.radioGroup);
        int h1 = detail.heightOne;
        // Offsets are cumulative section starts: introduction at 0, business at h1, honours at h1
        // + h2, keywords at h1 + h2 + heightThree.
        int h2 = detail.getMeasureHeight(detail.two) + web.getMeasuredHeight();
        int[] offsets = {0, h1, h1 + h2, h1 + h2 + detail.heightThree};
        int[] ids = {R.id.rb_introduction, R.id.rb_business, R.id.rb_honor, R.id.rb_keywords};
        // Largest possible scroll: the content's height minus the viewport's height.
        int max = sv.getChildAt(0).getHeight() - sv.getHeight();
        assertTrue(h2 > 0 && offsets[2] < max);
        sv.scrollTo(0, offsets[2] / 4);
        // The tab bar's background alpha is read at a quarter of the way to the honours offset and
        // again at it; it must be non-zero and grow with scrolling.
        int faint = ((ColorDrawable) tabs.getBackground()).getAlpha();
        sv.scrollTo(0, offsets[2]);
        assertTrue(faint > 0 && faint < ((ColorDrawable) tabs.getBackground()).getAlpha());
        // Order 2, 0, 3, 1 makes each tab click scroll in the opposite direction to the one
        // before; a click lands on the section's offset clamped to max.
        for (int i : new int[]{2, 0, 3, 1}) {
            tabs.findViewById(ids[i]).performClick();
            app.settle(600);
            assertEquals(Math.min(offsets[i], max), sv.getScrollY());
            assertEquals(ids[section(offsets, sv.getScrollY(), max)], tabs.getCheckedRadioButtonId());
        }
    }

    /** The section in view at y: the last one starting at or above it; at the bottom the last one. */
    private static int section(int[] offsets, int y, int max) {
        int s = y >= max ? 3 : 0;
        while (s < 3 && offsets[s + 1] <= y) {
            s++;
        }
        return s;
    }

    @Test
    public void failedRequestsToastOnTheUiThread() throws Exception {
        AppDriver app = allianceList();
        AlliancedetailActivity detail = open(app, 0);
        // Discards the toasts shown so far, so the final check sees only those from the failures.
        app.newToasts();
        // as OkHttp calls them, on its own thread; an exception there would end the app
        Executors.newSingleThreadExecutor().submit(() -> {
            detail.netCall.failed(null, new IOException("down"));
            detail.allAllianceNetCall.failed(null, new IOException("down"));
        }).get();
        // Lets the toasts posted to the main looper be shown.
        app.settle(300);
        String fail = detail.getString(R.string.net_fail);
        assertEquals(Arrays.asList(fail, fail), app.newToasts());
    }
}
