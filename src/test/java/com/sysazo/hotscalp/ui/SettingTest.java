/*
 * Tests the settings screen, whose pager pages and organization box are filled from the English
 * properties file. The first test saves edits and checks that ConfigUtil reads them back and that
 * ReportActivity shows them for each level. The second checks that copyImg2SD(false) keeps a saved
 * file and that restoring defaults needs confirmation. The third follows an edit in compare
 * settings into CompareActivity. The static helpers, text() among them, are also used by
 * MemberTest and ProductTest.
 */
package com.sysazo.hotscalp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    static final String F = "hotscalp_en.properties";
    /**
     * The eight edit boxes of each page. Box index f maps to a properties key through key().
     */
    static final int[] EDITS = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4,
            R.id.edit_5, R.id.edit_6, R.id.edit_7, R.id.edit_8};
    ConfigUtil cfg;
    SettingActivity a;

    @Before
    public void setUp() {
        cfg = new ConfigUtil(RuntimeEnvironment.getApplication());
        cfg.copyImg2SD(false);
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts a View, a Dialog or an Activity. Any other object fails the cast to Activity.
     */
    static <T extends View> T find(Object r, int id) {
        return r instanceof View ? ((View) r).findViewById(id)
                : r instanceof Dialog ? ((Dialog) r).findViewById(id) : ((Activity) r).findViewById(id);
    }

    static TextView tv(Object r, int id) {
        return find(r, id);
    }

    /**
     * Gives null when the root has no view with that id.
     */
    static String text(Object r, int id) {
        return tv(r, id) == null ? null : tv(r, id).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Asks the pager to keep up to four pages on each side of the current one, so all five setting
     * pages can stay as children. The child at index t is taken as page t.
     */
    View page(int t) {
        ViewPager vp = a.findViewById(R.id.setting_vp_view);
        vp.setOffscreenPageLimit(4);
        return vp.getChildAt(t);
    }

    /**
     * Boxes 0 to 3 map to indices 0 to 3, and boxes 4 to 7 skip index 4, giving 5 to 8. For
     * example, key(3, 7) is "result[3][8]".
     */
    static String key(int t, int field) {
        return "result[" + t + "][" + (field < 4 ? field : field + 1) + "]";
    }

    /** In French, which has no file, pages show the English file's texts; saved edits reach it and the report page of each level. */
    @Test
    @Config(qualifiers = "fr")
    public void editedTextsAreSavedAndShownInReport() {
        // With the fr qualifier, the organization text still comes from the English file.
        assertEquals("Hair Analysis Salon", text(a, R.id.edit_organization));
        for (int t = 0; t < 5; t++)
            for (int f = 0; f < 8; f++) {
                assertEquals(cfg.getConfigProperties(F, key(t, f)), text(page(t), EDITS[f]));
                // Every box gets text unique to its key, so a later lookup shows which key a value
                // came from.
                tv(page(t), EDITS[f]).setText("T" + key(t, f));
            }
        tv(a, R.id.edit_organization).setText("My Salon");
        click(a, R.id.btn_save);
        assertEquals("My Salon", cfg.getConfigProperties(F, "organization"));
        for (int t = 0; t < 5; t++)
            for (int f = 0; f < 8; f++)
                assertEquals("T" + key(t, f), cfg.getConfigProperties(F, key(t, f)));

        File dir = new File(a.getFilesDir(), "r1");
        dir.mkdirs();
        // Bands 40/60/80 map 80→0, 60→1, 40→2, 39→3 and 79→1.
        int[] scores = {80, 60, 40, 39, 79}, levels = {0, 1, 2, 3, 1};
        for (int t = 0; t < 5; t++)
            new ReportFileRW(a, dir.getPath()).writeDataToLocalFile("" + t, "" + scores[t]);
        ViewPager vp = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("folder", dir.getPath())).setup().get().findViewById(R.id.vp);
        for (int t = 0; t < 5; t++) {
            vp.setCurrentItem(t + 1);
            idle();
            List<String> shown = new ArrayList<>();
            // Texts are gathered from every pager child, because the child index is not tied to
            // the current item.
            for (int i = 0; i < vp.getChildCount(); i++) {
                shown.add(text(vp.getChildAt(i), R.id.single_result));
                shown.add(text(vp.getChildAt(i), R.id.single_suggestion));
            }
            assertTrue(shown.contains("T" + key(t, levels[t])));
            // The suggestion box is field level+4, which key() turns into index level+5. For
            // example, level 1 gives "result[t][6]".
            assertTrue(shown.contains("T" + key(t, levels[t] + 4)));
        }
    }

    /** copyImg2SD(false) keeps a changed file; cancel keeps it, confirmed defaults restore the shipped texts. */
    @Test
    public void restoreDefaultsAfterConfirm() throws Exception {
        Properties shipped = new Properties();
        // The shipped values are read straight from the assets to compare against after the
        // restore.
        shipped.load(a.getAssets().open("settings/" + F));
        tv(page(3), R.id.edit_8).setText("Mine");
        tv(a, R.id.edit_organization).setText("My Salon");
        click(a, R.id.btn_save);
        // Running the copy again must not overwrite the saved file.
        cfg.copyImg2SD(false);
        assertEquals("Mine", cfg.getConfigProperties(F, "result[3][8]"));

        // The first pass presses cancel, and the edit must still read "Mine" at the next check.
        // The second pass presses OK, which restores the shipped texts.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals("Mine", text(page(3), R.id.edit_8));
            click(a, R.id.btn_default);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        String def = shipped.getProperty("result[3][8]"), org = shipped.getProperty("organization");
        assertEquals(def, cfg.getConfigProperties(F, "result[3][8]"));
        assertEquals(def, text(page(3), R.id.edit_8));
        assertEquals(org, cfg.getConfigProperties(F, "organization"));
        assertEquals(org, text(a, R.id.edit_organization));
    }

    /** A reason and suggestion edited in compare settings show in CompareActivity. */
    @Test
    public void compareSettingEditReachesCompare() {
        click(a, R.id.btn_compare_setting);
        Activity s = Robolectric.buildActivity(CompareSettingActivity.class,
                started(a, CompareSettingActivity.class)).setup().get();
        ((Spinner) s.findViewById(R.id.sp_category)).setSelection(2);
        idle();
        shadowOf((ListView) s.findViewById(R.id.list_entries)).performItemClick(1);
        // The reason box starts with the file's text for the chosen category and entry.
        assertEquals(cfg.getConfigProperties("fazhi_en.properties", "result[1][1]"), text(s, R.id.edit_reason));
        tv(s, R.id.edit_reason).setText("New reason");
        tv(s, R.id.edit_suggestion).setText("New tip");
        click(s, R.id.btn_save);

        // A fresh CompareActivity built straight away must read the saved text, with the same
        // category and entry chosen.
        Activity c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        ((Spinner) c.findViewById(R.id.sp_detecttype)).setSelection(2);
        idle();
        shadowOf((ListView) c.findViewById(R.id.list_detecttype)).performItemClick(1);
        assertEquals("New reason", text(c, R.id.compare_reasons));
        assertEquals("New tip", text(c, R.id.compare_suggestions));
    }
}
