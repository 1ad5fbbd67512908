/*
 * A Robolectric test of the services tab's six server circles. Each circle shows the total
 * Urls.getTotal gives for its index plus 3, and a tap loads the matching server page in a WebView
 * with a progress bar. System back, or a switch to another bottom tab and back, returns to the
 * circles.
 */
package cn.rendanor.sckjy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.utils.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerFragmentTest {

    @Test
    public void circlesOpenTheirPageThatBackOrATabChangeCloses() throws Exception {
        AppDriver app = ServicesTabTest.servicesTab();
        app.click("ll_more_four");
        GridLayout circles = (GridLayout) app.find("gl_server_circles");
        assertEquals(6, circles.getChildCount());
        for (int i = 0; i < 6; i++) {
            TextView total = circles.getChildAt(i).findViewById(R.id.tv_server_total);
            // Circle i shows the total for index 3 + i, cast to long, so circle 0 reads index 3
            // and circle 5 reads index 8.
            assertEquals(String.valueOf((long) Urls.getTotal(3 + i)), total.getText().toString());
        }
        WebView web = (WebView) app.find("wv_server");
        View progress = app.find("pb_server");
        // Circle 2 must load Urls.getServer(5), the same offset of 3 the totals use.
        circles.getChildAt(2).performClick();
        assertEquals(Urls.getServer(5), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown() && progress.isShown() && !circles.isShown());
        app.settle(300);
        // After settling, the progress bar is hidden, so it shows only while the page loads.
        assertFalse(progress.isShown());

        app.key("BACK");
        assertTrue(circles.isShown() && !web.isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Once the circles are back, MainActivity's onKeyDown returns false for BACK, so a second
        // back is not consumed there.
        assertFalse(((MainActivity) app.top()).onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // A tap at 540, 300 must land on a circle and show the web page again.
        app.tap(540, 300);
        assertTrue(web.isShown());
        app.click("iv_expert");
        // Leaving for the team tab and reopening the server screen must show the circles, not the
        // last page.
        app.click("iv_team");
        app.click("ll_more_four");
        assertTrue(circles.isShown() && !web.isShown());
    }
}
