/*
 * Checks the main screen right after start and the effect of BACK on a tab. The first test finds
 * five tabs, each a LinearLayout whose second child is its label, with home selected and its label
 * coloured differently from the tech label. The second closes the start-up dialogs, switches to
 * the tech tab and expects BACK to close the app.
 */
package cn.rendanor.sckjy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanor.sckjy.AppDriver;
import cn.rendanor.sckjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFiveLabelledTabsAndHomeSelected() throws Exception {
        AppDriver app = new AppDriver().start();
        MainActivity main = (MainActivity) app.top();
        int[] tabs = {R.id.iv_home, R.id.iv_tech, R.id.iv_expert, R.id.iv_team, R.id.iv_user};
        int[] labels = {R.string.home, R.string.tech, R.string.expert, R.string.user, R.string.team};
        for (int i = 0; i < tabs.length; i++) {
            LinearLayout tab = main.findViewById(tabs[i]);
            assertEquals(main.getString(labels[i]), ((TextView) tab.getChildAt(1)).getText().toString());
        }
        assertTrue(main.findViewById(R.id.iv_home).isSelected());
        TextView home = (TextView) ((LinearLayout) main.findViewById(R.id.iv_home)).getChildAt(1);
        TextView tech = (TextView) ((LinearLayout) main.findViewById(R.id.iv_tech)).getChildAt(1);
        // A selected tab's label must not share the colour of an unselected one.
        assertTrue(home.getCurrentTextColor() != tech.getCurrentTextColor());
    }

    @Test
    public void backOnATabLeavesTheApp() throws Exception {
        AppDriver app = new AppDriver().start();
        // The update dialog is closed first, then the next dialog is confirmed with tv_dialog_ok
        // before any tab can be clicked.
        StartAndAgreementTest.closeUpdateDialog(app);
        app.click("tv_dialog_ok");
        app.click("iv_tech");
        app.key("BACK");
        // BACK on a tab other than home closes the app instead of switching back to home.
        assertTrue(app.isClosed());
    }
}
