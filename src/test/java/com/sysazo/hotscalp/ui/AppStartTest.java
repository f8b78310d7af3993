/*
 * Starts HomeActivity through a launcher intent, clicks its buttons and those of
 * IndexSettingActivity, and checks which screen each click starts. It then waits for the settings
 * copy that HomeActivity runs in the background and checks that a report file and one reference
 * picture exist, the picture under both language names.
 */
package com.sysazo.hotscalp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sysazo.hairanalysis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app as the launcher starts it: HomeActivity, its menu, and the settings menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // the latest click started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensMenusAndCopiesSettings() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sysazo.hairanalysis", HomeActivity.class.getName());
        // setup runs create, start and resume, so the buttons are live before they are clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        home.findViewById(R.id.btn_member).performClick();
        assertEquals(MemberActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.btn_member_entry).performClick();
        assertEquals(mem_add_Activity.class.getName(), nextStarted(home));
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(IndexSettingActivity.class.getName(), nextStarted(home));

        IndexSettingActivity menu = Robolectric.setupActivity(IndexSettingActivity.class);
        menu.findViewById(R.id.btn_products).performClick();
        assertEquals(ProductsActivity.class.getName(), nextStarted(menu));
        menu.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(menu));

        // HomeActivity copies the settings files on a thread of its own.
        File settings = new File(home.getFilesDir(), "settings");
        File report = new File(settings, "hotscalp_en.properties");
        File picture = new File(settings, "Healthy follicle.jpg");
        // Polls up to 100 times at 50 ms, five seconds in all; on a timeout it falls through to
        // the assertions.
        for (int i = 0; i < 100 && !(report.exists() && picture.exists()); i++)
            Thread.sleep(50);
        assertTrue(report.exists());
        assertTrue(picture.exists());
        // The same asset copied under the other language's entry name, as copyImg2SD does for
        // every language file.
        assertTrue(new File(settings, "健康毛囊.jpg").exists());
    }
}
