/*
 * Covers app start: the update prompt, the agreement dialog that stays until the user agrees, the
 * texts opened from its links, the bottom tabs and the network-loss toast. Each test starts an
 * AppDriver and dismisses the update AlertDialog with its negative button first, because the
 * agreement dialog sits behind it. Agreement is kept in the isFirstUse shared preference, which
 * survives a second AppDriver start within the same test. The helpers closeUpdateDialog, text and
 * configValue are package-visible and are reused by UpdateAndAboutTest.
 */
package cn.rendanor.sckjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.view.AgreementDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndAgreementTest {

    @Test
    public void agreementLinksShowTheTextsAndAgreeingIsKept() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        // The agreement dialog becomes the top dialog only once the update dialog is closed.
        assertTrue(app.dialog() instanceof AgreementDialog);
        assertEquals("温馨提示", ((TextView) app.find("tv_dialog_title")).getText().toString());
        // Each entry holds the words to tap, the title ServiceActivity must show, and the config
        // id whose value is that text's HTML.
        String[][] links = {{"《服务协议》", "服务协议", "12"}, {"《隐私政策》", "隐私政策", "13"}};
        for (String[] link : links) {
            tapWords(app, (TextView) app.find("tv_dialog_content"), link[0]);
            assertTrue(app.top() instanceof ServiceActivity);
            assertEquals(link[1], ((TextView) app.find("tv_menu")).getText().toString());
            String html = configValue(Integer.parseInt(link[2]));
            // The expected text is the config HTML rendered with Html.fromHtml in legacy mode, so
            // the comparison is on shown text without tags. The wait allows five seconds for the
            // load.
            assertTrue(app.waitFor(() -> text(app, "html_text").equals(
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()), 5000));
            app.click("back_btn");
            // Back from the text returns to the agreement dialog, which is still open.
            assertTrue(app.dialog() instanceof AgreementDialog);
        }
        app.click("tv_dialog_ok");
        assertNull(app.dialog());
        // Agreeing dismisses the dialog without closing the app.
        assertFalse(app.isClosed());

        // A second start in the same test reads the stored agreement, so after the update dialog
        // no dialog remains.
        AppDriver again = new AppDriver().start();
        closeUpdateDialog(again);
        assertNull(again.dialog());
    }

    @Test
    public void firstUseFlagStaysUntilAgreedAndRefusingClosesTheApp() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        // Back must not dismiss the dialog: the user has to press one of its buttons.
        app.back();
        assertTrue("the user must choose", app.dialog() instanceof AgreementDialog);
        app.click("tv_dialog_no");
        assertTrue(app.isClosed());
        // Refusing closes the app and leaves the flag true, so the next start asks again.
        assertTrue(firstUse());

        AppDriver again = new AppDriver().start();
        closeUpdateDialog(again);
        assertTrue(again.dialog() instanceof AgreementDialog);
        again.click("tv_dialog_ok");
        assertFalse(firstUse());
    }

    @Test
    public void tabsAreLabelledOpenTheirScreenAndMarkTheSelectedOne() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        app.click("tv_dialog_ok");
        MainActivity main = (MainActivity) app.top();
        // The three arrays are parallel: tab i's view id, its label and the fragment class it
        // shows.
        String[] tabs = {"iv_tech", "iv_expert", "iv_team", "iv_user", "iv_home"};
        String[] labels = {"科技", "专家", "服务", "我的", "首页"};
        String[] screens = {"TechFragment", "ExpertFragment", "MidFragment", "UserFragment", "HomeFragment"};
        // Colours are resolved through the activity, so they compare equal to the colours set on
        // the labels.
        int selected = main.getColor(R.color.tab_selected);
        int normal = main.getColor(R.color.tab_normal);
        for (int i = 0; i < tabs.length; i++) {
            app.click(tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                // The label is the second child of each tab's layout.
                TextView label = (TextView) ((LinearLayout) app.find(tabs[j])).getChildAt(1);
                assertEquals(labels[j], label.getText().toString());
                // Only the tab just clicked has the selected colour; each other tab has the normal
                // one.
                assertEquals(i == j ? selected : normal, label.getCurrentTextColor());
            }
            String shown = null;
            // Hidden fragments in ly_content are skipped, and the last visible one found is taken
            // as the shown screen.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.ly_content && !f.isHidden()) {
                    shown = f.getClass().getSimpleName();
                }
            }
            assertEquals(screens[i], shown);
        }
    }

    @Test
    public void theUserIsToldWhenTheNetworkGoesAway() throws Exception {
        AppDriver app = new AppDriver().start();
        closeUpdateDialog(app);
        app.newToasts();
        ConnectivityManager cm = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow ConnectivityManager report no connection, and the
        // broadcast lets the app's receiver react.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(300);
        assertTrue(app.newToasts().contains("网络已断开"));
    }

    private static boolean firstUse() {
        // The default true means a missing preference counts as first use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Context.MODE_PRIVATE)
                .getBoolean("isFirstUse", true);
    }

    static void closeUpdateDialog(AppDriver app) throws Exception {
        // The wait is needed because the update check answers asynchronously; it fails the test if
        // no AlertDialog appears within five seconds.
        assertTrue(app.waitFor(() -> app.dialog() instanceof AlertDialog, 5000));
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The short settle lets the dialog underneath come up before the caller looks for it.
        app.settle(300);
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    static String configValue(int id) throws Exception {
        File config = new File(System.getProperty("backend.data", "../stubs/data"), "config.json");
        JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), "UTF-8")).getAsJsonArray();
        // Config ids are 1-based and sit in id order without gaps, so id n is element n-1 of the
        // array.
        return all.get(id - 1).getAsJsonObject().get("value").getAsString();
    }

    /** A tap, in screen pixels, on the given words of a text view in the dialog on top. */
    private static void tapWords(AppDriver app, TextView tv, String words) throws Exception {
        // The +1 aims at the second character, so the tap falls inside the link words rather than
        // on their first edge.
        int offset = tv.getText().toString().indexOf(words) + 1;
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] loc = new int[2];
        tv.getLocationInWindow(loc);
        View screen = app.top().getWindow().getDecorView();
        View window = tv.getRootView();
        // The layout offsets are within the dialog's window. The dialog window is centred on the
        // screen, so half the size difference between the activity decor and the dialog root is
        // added to get screen pixels. The extra 4 px moves the tap off the glyph's left edge.
        app.tap(loc[0] + tv.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 4
                        + (screen.getWidth() - window.getWidth()) / 2,
                loc[1] + tv.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
                        + (screen.getHeight() - window.getHeight()) / 2);
    }
}
