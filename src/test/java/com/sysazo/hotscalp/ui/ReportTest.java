/*
 * Builds a saved report on disk for member 5 and opens it from the member's report grid. It then
 * checks the summary page, the side tab list kept in step with the pager, each of the five measure
 * pages and the products suggested from the product database. Each measure has two images whose
 * widths differ, so every page can be matched to its files. Scores go in through ReportFileRW
 * under the keys "0" to "4". A second test checks the score-to-level bands at their edges. Private
 * fields are read by reflection through field().
 */
package com.sysazo.hotscalp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.*;
import com.sysazo.hotscalp.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The result and suggestion texts on the pages are compared with this file's entries.
     */
    private static final String EN = "hotscalp_en.properties";

    /** A saved report opened from the member's grid: summary, side list and pager, measure pages, home. */
    @Test
    public void savedReportShowsSummaryPagesAndProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigUtil texts = new ConfigUtil(app);
        // Puts the settings files in place before the screens read them. With false, a file that
        // already exists is kept, as SettingTest checks.
        texts.copyImg2SD(false);
        ProductSQLlite db = new ProductSQLlite(app, "scalp_product.db", null, 1);
        // P1 gets type 4, P2 type 2, P3 and P4 type 0, P5 type 3 and P6 type 1. The expected
        // suggestion list below names P3, P2 and P5.
        int[] types = {4, 2, 0, 0, 3, 1};
        for (int i = 0; i < types.length; i++) {
            ContentValues v = new ContentValues();
            v.put("name", "P" + (i + 1));
            v.put("type", types[i]);
            v.put("photo", db.bmpToByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            db.insert(v);
        }
        // Member id 5 and report r1 match set_id(5) below, so the grid lists this folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "hairanalysis/report/5/r1");
        folder.mkdirs();
        String[] names = {"yf", "mk", "yz", "ss", "md"};
        for (int i = 0; i < 10; i++) {
            // i/2 picks the prefix. Even i gives "<prefix>.jpg_" and odd i gives
            // "<prefix>_0.jpg_". With width 10+i, measure page p has a first image 8+2p wide and a
            // second 9+2p wide, as checked later.
            try (FileOutputStream out = new FileOutputStream(new File(folder, names[i / 2] + (i % 2 == 0 ? ".jpg_" : "_0.jpg_")))) {
                Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        int[] scores = {30, 95, 45, 70, 85};
        ReportFileRW rw = new ReportFileRW(app, folder.getPath());
        for (int i = 0; i < 5; i++) rw.writeDataToLocalFile(String.valueOf(i), String.valueOf(scores[i]));
        Person person = new Person();
        person.set_id(5);
        person.setSex("0");
        mem_detail_activity member = Robolectric.buildActivity(mem_detail_activity.class,
                new Intent().putExtra("person", person)).setup().get();
        // r1 is the only report, so it is item 0.
        shadowOf((GridView) member.findViewById(R.id.report_view)).performItemClick(0);
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, shadowOf(member).getNextStartedActivity()).setup().get();

        // Page 0 is the summary and pages 1 to 5 are the measures.
        List<View> pages = (List<View>) field(r, "mViewList");
        assertEquals(r.getString(R.string.str_result_health_level_2), text(pages.get(0), R.id.result_string));
        assertEquals(0xffc6ea1c, ((TextView) pages.get(0).findViewById(R.id.result_string)).getCurrentTextColor());
        // 65 is the mean of the five scores (325/5), followed by the scores themselves.
        int[] chart = {65, 30, 95, 45, 70, 85};
        assertArrayEquals(chart, (int[]) field(pages.get(0).findViewById(R.id.zhuzhuangview), "mData"));
        assertArrayEquals(chart, (int[]) field(pages.get(0).findViewById(R.id.pathView), "mData"));
        List<String> suggested = new ArrayList<>();
        for (Product p : r.suggestion_product) suggested.add(p.getName());
        assertEquals(List.of("P3", "P2", "P5"), suggested);

        ListView tab = r.findViewById(R.id.tab);
        ViewPager vp = r.findViewById(R.id.vp);
        int[] ring = {R.drawable.circle_bad, R.drawable.circle_good, R.drawable.circle_bad, R.drawable.circle_normal, R.drawable.circle_good};
        // Measure bands 40/60/80 give the levels: 30→3, 95→0, 45→2, 70→1, 85→0. The rings use bad
        // for levels 3 and 2, normal for 1 and good for 0. The product counts fit page p listing
        // type p-1: two products have type 0, and one each has types 1 to 4.
        int[] levels = {3, 0, 2, 1, 0}, products = {2, 1, 1, 1, 1};
        for (int p = 1; p <= 5; p++) {
            shadowOf(tab).performItemClick(p);
            assertEquals(p, vp.getCurrentItem());
            // Advances the main looper clock past two seconds, so work posted with a delay has run
            // before the page is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            View page = pages.get(p);
            assertEquals(String.valueOf(scores[p - 1]), text(page, R.id.text_score));
            assertEquals(ring[p - 1], shadowOf(((ImageView) page.findViewById(R.id.img_score_bg)).getDrawable()).getCreatedFromResId());
            assertEquals(8 + 2 * p, bitmap(page.findViewById(R.id.img_src)).getWidth());
            assertEquals(9 + 2 * p, bitmap(page.findViewById(R.id.img_pro)).getWidth());
            String key = "result[" + (p - 1) + "][";
            // The result text uses key result[m][level] and the suggestion uses
            // result[m][level+5].
            assertEquals(texts.getConfigProperties(EN, key + levels[p - 1] + "]"), text(page, R.id.single_result));
            assertEquals(texts.getConfigProperties(EN, key + (levels[p - 1] + 5) + "]"), text(page, R.id.single_suggestion));
            assertEquals(products[p - 1], ((AdapterView<?>) page.findViewById(R.id.single_productlist)).getAdapter().getCount());
        }
        // Tapping the first image opens a dialog that shows the very same Bitmap object.
        pages.get(1).findViewById(R.id.img_src).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertSame(bitmap(pages.get(1).findViewById(R.id.img_src)), bitmap(viewer.findViewById(R.id.image_show)));

        vp.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows, so the first visible position is subtracted to
        // reach adapter row 2.
        View row = tab.getChildAt(2 - tab.getFirstVisiblePosition());
        // getCurrent() picks the drawable that the row background's state list uses for the row's
        // present state.
        assertEquals(r.getColor(R.color.title_selected), ((ColorDrawable) row.getBackground().getCurrent()).getColor());
        r.findViewById(R.id.btn_gotohome).performClick();
        assertTrue(r.isFinishing());
    }

    /** Score bands at their edges: summary 50/65/85, measure pages 40/60/80. */
    @Test
    public void levelBandsAtTheirEdges() {
        // The folder "none" does not exist. The screen still builds, which is enough to call the
        // band methods.
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("folder", "none")).setup().get();
        // Summary: 49→3, 50 and 64→2, 65 and 84→1, 85→0. Measures: 39→3, 40 and 59→2, 60 and 79→1,
        // 80→0.
        int[] summary = {49, 50, 64, 65, 84, 85}, single = {39, 40, 59, 60, 79, 80}, want = {3, 2, 2, 1, 1, 0};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i], r.m_mainReport.getlevelbyscore(summary[i]));
            assertEquals(want[i], r.m_waterReport.getlevelbyscore(single[i]));
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
     * setAccessible opens private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
