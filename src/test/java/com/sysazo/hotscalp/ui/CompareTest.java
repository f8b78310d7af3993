/*
 * Drives CompareActivity, RealtimeActivity and Compare4PicActivity, with the HotUAV2 scope fed
 * JPEG files from the folder named by the "hotuav2.frames" property. The tests share state through
 * static fields of the activities, which setUp clears, and through the settings files that setUp
 * copies. Because frames come in from the thread that startFrames starts, await polls while idling
 * the main looper, and scopeButton reaches the scope's private listener by reflection. tearDown
 * stops the scope after every test.
 */
package com.sysazo.hotscalp.ui;

import static com.sysazo.hotscalp.ui.SettingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.util.ConfigUtil;

import hot.com.uavsdk2.HotUAV2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {
    @Before
    public void setUp() {
        // Cleared so that waits on bmpDevice succeed only once a frame arrives during this test.
        CompareActivity.bmpDevice = Compare4PicActivity.bmpDevice = null;
        ReportActivity.m_BitmapSrc = null;
        new ConfigUtil(RuntimeEnvironment.getApplication()).copyImg2SD(false);
    }

    @After
    public void tearDown() {
        HotUAV2.getInstance().nativeStop();
    }

    static Bitmap shown(Object r, int id) {
        // Returns null for a view with no picture; a drawable of another type would throw on the
        // cast.
        BitmapDrawable d = (BitmapDrawable) SettingTest.<ImageView>find(r, id).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    static void startFrames() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // Color.RED and Color.BLUE are negative ints, so the files are named -65536.jpg and
        // -16776961.jpg.
        for (int c : new int[] {Color.RED, Color.BLUE}) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(c);
            try (OutputStream o = new FileOutputStream(new File(dir, c + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        // A corrupt frame, replayed first, which decodes to null as on a device.
        try (OutputStream o = new FileOutputStream(new File(dir, "+bad.jpg"))) {
            o.write("not a picture".getBytes());
        }
        // With this off, BitmapFactory returns null for the corrupt bytes instead of a placeholder
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        System.setProperty("hotuav2.frames", dir.getPath());
        // nativeStart runs off the test thread, after the property is set.
        new Thread(() -> HotUAV2.getInstance().nativeStart("127.0.0.1")).start();
    }

    static void await(BooleanSupplier ok) throws InterruptedException {
        // Up to 200 rounds of 20 ms, four seconds; a timeout returns quietly, so the caller's own
        // assertion reports it.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The scope's button, sent to the listener that is set now, if any. */
    static void scopeButton() throws Exception {
        // The field is private, hence reflection; a null listener means no screen listens now and
        // nothing is sent.
        Field f = HotUAV2.class.getDeclaredField("mMsgListener");
        f.setAccessible(true);
        var l = (HotUAV2.MsgFromMcuListener) f.get(HotUAV2.getInstance());
        if (l != null) l.receiveMsg(1, 0, 0);
        idle();
    }

    /** Each category lists its entries; an entry shows its texts and picture, which opens the viewer. */
    @Test
    public void categoriesAndEntriesShowTextsAndPicture() {
        Activity c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        ConfigUtil cfg = new ConfigUtil(c);
        ListView list = c.findViewById(R.id.list_detecttype);
        // Spinner position p selects the category whose file is at index p in this list.
        for (int p = 0; p < 5; p++) {
            String f = new String[] {"maonang", "toupi", "fazhi", "pizhixian", "guomin"}[p] + "_en.properties";
            ((Spinner) c.findViewById(R.id.sp_detecttype)).setSelection(p);
            idle();
            // Expected counts and texts are read from the copied files, so edited settings still
            // match.
            int n = Integer.parseInt(cfg.getConfigProperties(f, "counts"));
            assertEquals(n, list.getAdapter().getCount());
            for (int e = 0; e < n; e++) {
                // Entry 0 is shown as soon as the category loads, so only the later entries are
                // clicked.
                if (e > 0) shadowOf(list).performItemClick(e);
                String name = cfg.getConfigProperties(f, "result[" + e + "][0]");
                assertEquals(name, list.getAdapter().getItem(e));
                assertEquals(cfg.getConfigProperties(f, "result[" + e + "][1]"), text(c, R.id.compare_reasons));
                assertEquals(cfg.getConfigProperties(f, "result[" + e + "][2]"), text(c, R.id.compare_suggestions));
                // sameAs compares pixels with the picture that copyImg2SD saved under the entry's
                // name.
                assertTrue(shown(c, R.id.img_detecttype).sameAs(
                        BitmapFactory.decodeFile(c.getFilesDir() + "/settings/" + name + ".jpg")));
            }
        }
        click(c, R.id.img_detecttype);
        // assertSame: the viewer shows the very bitmap object that the entry view holds.
        assertSame(shown(c, R.id.img_detecttype), shown(ShadowDialog.getLatestDialog(), R.id.image_show));
    }

    /** A category with no entries loads nothing; the others load even when the first has none. */
    @Test
    public void emptyCategoriesLoadNothing() {
        ConfigUtil cfg = new ConfigUtil(RuntimeEnvironment.getApplication());
        // toupi, at position 1, is emptied before the screen opens; selecting it must load nothing
        // and not fail.
        cfg.writeDataToLocalFile("toupi_en.properties", "counts", "0");
        Activity c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        ((Spinner) c.findViewById(R.id.sp_detecttype)).setSelection(1);
        idle();
        // Now maonang, the first category, is empty too; switching to fazhi must still fill in its
        // first entry's reasons.
        cfg.writeDataToLocalFile("maonang_en.properties", "counts", "0");
        c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        ((Spinner) c.findViewById(R.id.sp_detecttype)).setSelection(2);
        idle();
        assertEquals(cfg.getConfigProperties("fazhi_en.properties", "result[0][1]"), text(c, R.id.compare_reasons));
    }

    /** The scope's frames are drawn, a corrupt one skipped; its button message pauses them and a second one resumes them. */
    @Test
    public void scopeButtonPausesAndResumesFrames() throws Exception {
        Robolectric.buildActivity(CompareActivity.class).setup();
        startFrames();
        await(() -> CompareActivity.bmpDevice != null);
        // Either replayed colour passes, since which frame is current at this moment is not fixed.
        int px = CompareActivity.bmpDevice.getPixel(320, 240);
        assertTrue(Color.red(px) > 200 || Color.blue(px) > 200);
        scopeButton();
        // Kept so it can be compared by identity: while paused, no new bitmap may replace it.
        Bitmap paused = CompareActivity.bmpDevice;
        Thread.sleep(300);
        idle();
        assertSame(paused, CompareActivity.bmpDevice);
        scopeButton();
        // After the second button message, a different bitmap must appear.
        await(() -> CompareActivity.bmpDevice != paused);
        assertNotSame(paused, CompareActivity.bmpDevice);
    }

    /** Once a frame exists, a tap on the live view opens realtime (mode 2), which shows it, also after a stop and restart. */
    @Test
    public void liveViewOpensRealtime() throws Exception {
        Activity c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        click(c, R.id.img_src);
        assertNull(shadowOf(c).getNextStartedActivity());
        CompareActivity.bmpDevice = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        click(c, R.id.img_src);
        var i = started(c, RealtimeActivity.class);
        assertEquals(2, i.getIntExtra("mode", 0));
        // Builds RealtimeActivity from the intent that CompareActivity started.
        var r = Robolectric.buildActivity(RealtimeActivity.class, i).setup();
        await(() -> shown(r.get(), R.id.videoView) != null);
        assertSame(CompareActivity.bmpDevice, shown(r.get(), R.id.videoView));
        // A full stop and restart; a bitmap set after it must still reach the view.
        r.pause().stop().restart().start().resume();
        CompareActivity.bmpDevice = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        await(() -> shown(r.get(), R.id.videoView) == CompareActivity.bmpDevice);
        assertSame(CompareActivity.bmpDevice, shown(r.get(), R.id.videoView));
        r.pause().stop().destroy();
    }

    /** Share captures the screen and hands it to the WeChat SDK. */
    @Test
    public void shareHandsScreenToWeChat() {
        Activity c = Robolectric.buildActivity(CompareActivity.class).setup().get();
        // Cleared so that only log lines from this click are searched.
        ShadowLog.clear();
        click(c, R.id.btn_share);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq")));
    }

    /** Live frame and photos are shown; taps open realtime (mode 1) and the photo popup. */
    @Test
    public void compare4PicShowsFrameAndPhotos() throws Exception {
        Bitmap[] pics = ReportActivity.m_BitmapSrc = new Bitmap[4];
        // Widths 40, 41 and 42 make the three bitmaps distinct; slot 3 stays null.
        for (int i = 0; i < 3; i++) pics[i] = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
        Activity c = Robolectric.buildActivity(Compare4PicActivity.class).setup().get();
        int[] ids = {R.id.img_pic1, R.id.img_pic2, R.id.img_pic3, R.id.img_pic4};
        // For slot 3 this asserts that the view shows no bitmap.
        for (int i = 0; i < 4; i++) assertSame(pics[i], shown(c, ids[i]));
        startFrames();
        await(() -> Compare4PicActivity.bmpDevice != null);
        assertSame(Compare4PicActivity.bmpDevice, shown(c, R.id.img_device));
        click(c, R.id.img_device);
        assertEquals(1, started(c, RealtimeActivity.class).getIntExtra("mode", 0));
        click(c, R.id.img_pic4);
        assertNull(ShadowDialog.getLatestDialog());
        click(c, R.id.img_pic3);
        assertSame(pics[2], shown(ShadowDialog.getLatestDialog(), R.id.image_show));
    }
}
