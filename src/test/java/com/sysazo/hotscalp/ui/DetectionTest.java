/*
 * Runs a detection from end to end: a member is added to the database, its detail screen starts
 * ReportActivity, which starts PreviewActivity for a result, and the scope replays generated
 * frames into the preview. Each frame set has its own width (SHARP 640, HAIR 600, FLAT 320), so
 * the width of any shown, captured, saved or gallery picture tells which frames it came from. The
 * tests press the shutter through the four photo slots of ReportActivity.m_BitmapSrc, wait on the
 * static bAnalysisFinished, and then check the report folder, the gallery rows and the scores.
 */
package com.sysazo.hotscalp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.BubbleDialogControl.BubbleDialog;
import com.sysazo.hotscalp.database.*;
import com.sysazo.hotscalp.imagepro.HotImgProc;
import com.sysazo.hotscalp.util.*;

import hot.com.uavsdk2.HotUAV2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {
    /**
     * All the frames are 480 high; only the width tells them apart.
     */
    private static final int SHARP = 640, HAIR = 600, FLAT = 320;
    private ReportActivity report;
    private Intent previewIntent;
    private int memberId;
    private File frames;

    /**
     * Has the same signature as HotImgProc's measures, so proc::GetWaterOilvalue and the others
     * can be passed to score.
     */
    interface Measure { int of(long src, long dst, boolean debug); }

    @Before
    public void reset() {
        // show and awaitAnalysis poll these statics, so values left from another test would end
        // their waits early.
        ReportActivity.bAnalysisFinished = false;
        PreviewActivity.mbmpSrc = null;
    }

    @After
    public void stopScope() {
        HotUAV2.getInstance().nativeStop();
        System.clearProperty("hotuav2.frames");
        // Restores the default zone that the first test changes.
        TimeZone.setDefault(null);
    }

    /** Start, live view with a corrupt frame skipped, four captures with a retake, lights, analysis, report saved under a 24-hour time, the summary shown. */
    @Test
    public void captureAnalyseAndShowReport() throws Exception {
        PreviewActivity p = startPreview();
        show(SHARP);
        ImageView preview = p.findViewById(R.id.previewSurfaceView);
        assertSame(PreviewActivity.mbmpSrc, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        preview.performClick();
        Intent live = shadowOf(p).getNextStartedActivity();
        assertEquals(RealtimeActivity.class, shadowOf(live).getIntentClass());
        // The preview opens the live view in mode 0; CompareTest covers modes 1 and 2.
        assertEquals(0, live.getIntExtra("mode", -1));

        // Advances the main looper's clock by 1.5 s, running the tasks scheduled within that time.
        looper().idleFor(Duration.ofMillis(1500));
        View shutter = p.findViewById(R.id.btn_shutter);
        press(shutter);
        show(HAIR);
        // Slot 1 takes a HAIR frame; text_previous then clears it, and the next press retakes it.
        press(shutter);
        p.findViewById(R.id.text_previous).performClick();
        assertNull(ReportActivity.m_BitmapSrc[1]);
        press(shutter);
        // Slot 2 gets SHARP and slot 3 gets HAIR.
        show(SHARP);
        press(shutter);
        show(HAIR);
        press(shutter);
        StringBuilder lights = new StringBuilder();
        // The ninth characters of the HotUAV2 log lines, in order, must read 132321 across the
        // whole run so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HotUAV2")) lights.append(item.msg.charAt(8));
        assertEquals("132321", lights.toString());

        // A zone where it is about 18:00 now: a 12-hour clock would name the folder 06.
        int utc = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset makes the local hour 18 whatever the UTC hour: at 10 UTC, (30 - 10) % 24 - 12
        // = 8, and 10 + 8 = 18; at 20 UTC it gives -2, again 18.
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours((30 - utc) % 24 - 12)));
        // The fifth press starts the analysis of the four slots.
        press(shutter);
        awaitAnalysis();
        ReportData[] data = {ReportActivity.data_water, ReportActivity.data_maokong,
                ReportActivity.data_sensitive, ReportActivity.data_damaged, ReportActivity.data_density};
        // In the order of data: data_water and data_sensitive use SHARP pictures, data_maokong,
        // data_damaged and data_density use HAIR pictures.
        int[] width = {SHARP, HAIR, SHARP, HAIR, HAIR};
        File[] folders = new File(Environment.getExternalStorageDirectory(), "hairanalysis/report/" + memberId).listFiles();
        assertEquals(1, folders.length);
        // The name must end in a space and six digits starting with hour 18, or 19 if the hour
        // rolls over before the press.
        assertTrue(folders[0].getName(), folders[0].getName().matches(".* 1[89]\\d{4}"));
        ReportFileRW saved = new ReportFileRW(p, folders[0].getPath());
        // File stems in the order of data, each saved twice, as stem.jpg_ and stem_0.jpg_.
        String[] names = {"yf", "mk", "yz", "ss", "md"};
        for (int i = 0; i < 5; i++) {
            assertTrue(data[i].score >= 0 && data[i].score <= 100);
            // Each score is saved under its index 0 to 4 as the key.
            assertEquals(data[i].score, saved.getConfigProperties(String.valueOf(i)));
            assertEquals(width[i], BitmapFactory.decodeFile(folders[0] + "/" + names[i] + ".jpg_").getWidth());
            assertEquals(width[i], BitmapFactory.decodeFile(folders[0] + "/" + names[i] + "_0.jpg_").getWidth());
        }
        // Ten pictures plus report.properties.
        assertEquals(11, folders[0].list().length);
        // Three gallery rows for slots 0, 1 and 2, whose widths are SHARP, HAIR and SHARP.
        assertEquals(3, ProductTest.Gallery.saved.size());
        for (int i = 0; i < 3; i++) {
            File photo = new File(ProductTest.Gallery.saved.get(i).getAsString(MediaStore.Images.ImageColumns.DATA));
            assertTrue(photo.getParent().endsWith("/DCIM/hairanalysis"));
            assertEquals(width[i == 1 ? 1 : 0], BitmapFactory.decodeFile(photo.getPath()).getWidth());
        }
        HotImgProc proc = new HotImgProc();
        Bitmap[] slot = ReportActivity.m_BitmapSrc;
        // Recomputing a measure on one slot shows which photo each score used: water from slot 0,
        // density from slot 3, and not the other way round.
        assertEquals(score(proc::GetWaterOilvalue, slot[0]), data[0].score);
        assertNotEquals(score(proc::GetWaterOilvalue, slot[3]), data[0].score);
        assertEquals(score(proc::GetDensity, slot[3]), data[4].score);
        assertNotEquals(score(proc::GetDensity, slot[0]), data[4].score);

        // After 4.5 s the preview has finished with result 0x15, which is 21; the result is then
        // delivered to ReportActivity by hand.
        looper().idleFor(Duration.ofMillis(4500));
        assertTrue(p.isFinishing());
        assertEquals(0x15, shadowOf(p).getResultCode());
        shadowOf(report).receiveResult(previewIntent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        looper().idle();
        assertFalse(report.isFinishing());
        assertTrue(((TextView) report.findViewById(R.id.result_string)).getText().length() > 0);
    }

    /** A flat second photo gets its warning and bubble; the scope's button takes no photo behind the 4-picture screen; the analysing press asks first. */
    @Test
    public void blurredPhotoWarnsAndAsksBeforeAnalysis() throws Exception {
        PreviewActivity p = startPreview();
        View shutter = p.findViewById(R.id.btn_shutter);
        show(SHARP);
        press(shutter);
        show(FLAT);
        press(shutter);
        // The FLAT second photo gets a warning icon and a showing BubbleDialog.
        assertEquals(View.VISIBLE, p.findViewById(R.id.img_warn2).getVisibility());
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble instanceof BubbleDialog && bubble.isShowing());
        show(SHARP);
        press(shutter);
        p.findViewById(R.id.text_compare_4pic).performClick();
        // Builds the 4-picture screen from the started intent, then sends the scope button while
        // that screen is up.
        Robolectric.buildActivity(Compare4PicActivity.class, shadowOf(p).getNextStartedActivity()).setup();
        Thread.sleep(1050);
        CompareTest.scopeButton();
        assertNull(ReportActivity.m_BitmapSrc[3]);
        press(shutter);
        // A SHARP fourth photo gets no warning.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.img_warn4).getVisibility());

        // Posted before the press, this runs in the idle after the click, once the click has
        // opened its dialog, and accepts it.
        new Handler(Looper.getMainLooper()).post(() ->
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        press(shutter);
        assertEquals(p.getString(R.string.str_dialog_too_vague), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shutter.isEnabled());
        awaitAnalysis();
    }

    private PreviewActivity startPreview() throws Exception {
        // Each width gets its own subfolder holding f.jpg, so show switches frame sets by pointing
        // the property at another folder.
        frames = Files.createTempDirectory("frames").toFile();
        // The fixed seed makes the noise, and so the scores, the same on every run.
        Random random = new Random(7);
        for (int w : new int[]{SHARP, HAIR, FLAT}) {
            int[] px = new int[w * 480];
            for (int i = 0; i < px.length; i++) {
                int n = random.nextInt(120);
                // FLAT is one gray at 128; SHARP is gray noise from 135 to 254; HAIR repeats 8
                // pixels: 2 dark ones from 10 to 29, then 6 at red 160, green 90, blue 80, each
                // plus up to 59.
                px[i] = w == FLAT ? 0xff808080 : w == SHARP ? 0xff878787 + n * 0x010101
                        : i % 8 < 2 ? 0xff0a0a0a + n / 6 * 0x010101 : 0xffa05a50 + n / 2 * 0x010101;
            }
            File dir = new File(frames, String.valueOf(w));
            dir.mkdir();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "f.jpg"))) {
                Bitmap.createBitmap(px, w, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        // A corrupt frame after the sharp one, which decodes to null as on a device.
        Files.write(new File(frames, SHARP + "/g.jpg").toPath(), "not a picture".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ProductTest.Gallery.saved.clear();
        // Registers ProductTest's gallery provider under the media authority, so saved photos are
        // recorded in its list.
        Robolectric.setupContentProvider(ProductTest.Gallery.class, "media");
        PersonSQLlite db = new PersonSQLlite(RuntimeEnvironment.getApplication(), "scalp_person.db", null, 1);
        Person person = new Person();
        person.setSex("1");
        db.addPerson(person);
        // Read back from the database to get the id it assigned.
        person = db.queryAllPerson().get(0);
        memberId = person.get_id();
        mem_detail_activity member = Robolectric.buildActivity(mem_detail_activity.class,
                new Intent().putExtra("person", person)).setup().get();
        // The detect button starts ReportActivity, which in turn starts PreviewActivity for a
        // result.
        member.findViewById(R.id.btn_startdetect).performClick();
        report = Robolectric.buildActivity(ReportActivity.class, shadowOf(member).getNextStartedActivity()).setup().get();
        previewIntent = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class, shadowOf(previewIntent).getIntentClass());
        return Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
    }

    private void show(int width) throws Exception {
        System.setProperty("hotuav2.frames", new File(frames, String.valueOf(width)).getPath());
        // Up to 200 rounds of 20 ms until the preview's static bitmap has this width; the assert
        // below reports a timeout.
        for (int i = 0; i < 200 && (PreviewActivity.mbmpSrc == null || PreviewActivity.mbmpSrc.getWidth() != width); i++) {
            Thread.sleep(20);
            looper().idle();
        }
        assertEquals(width, PreviewActivity.mbmpSrc.getWidth());
    }

    private static void press(View shutter) throws Exception {
        // Waits 1050 ms of real time before each click, so consecutive presses are more than a
        // second apart.
        Thread.sleep(1050);
        shutter.performClick();
        looper().idle();
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private static void awaitAnalysis() throws Exception {
        // Up to 600 rounds of 50 ms, 30 seconds.
        for (int i = 0; i < 600 && !ReportActivity.bAnalysisFinished; i++) Thread.sleep(50);
        assertTrue(ReportActivity.bAnalysisFinished);
    }

    private static int score(Measure measure, Bitmap bitmap) {
        Mat src = new Mat(), dst = new Mat();
        // bitmapToMat gives the four-channel Mat the measures take; dst is left empty for the
        // measure to fill.
        Utils.bitmapToMat(bitmap, src);
        return measure.of(src.getNativeObjAddr(), dst.getNativeObjAddr(), false);
    }
}
