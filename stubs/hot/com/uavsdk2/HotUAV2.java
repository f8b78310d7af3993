/*
 * Stand-in for the Wi-Fi scalp scope's SDK (hot.com.uavsdk2.HotUAV2). The scope is a device that is
 * not here, so no device is contacted and no connection is made: nativeStart(ip) ignores the
 * address and, on the calling thread, replays the *.jpg files (sorted by name) found in the folder
 * named by the system property "hotuav2.frames" to the current JpegListener, one every 50 ms
 * (about 20 a second), round after round, until nativeStop(). The folder is re-read each round so
 * frames can be replaced; with no folder or no files it just waits. Commands meant for the
 * scope's light are only logged.
 */
package hot.com.uavsdk2;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public final class HotUAV2 {
    private static final String TAG = "HotUAV2";
    private static final long FRAME_INTERVAL_MS = 50;
    private static final HotUAV2 INSTANCE = new HotUAV2();

    public interface JpegListener {
        void showJpeg(byte[] jpeg, long seq, byte quality);
    }

    public interface MsgFromMcuListener {
        void receiveMsg(int value, int arg1, int arg2);
    }

    private volatile JpegListener mJpegListener;
    private volatile MsgFromMcuListener mMsgListener;   // kept for the API; no device sends messages
    private volatile boolean mRunning;
    private volatile int mSession;                      // bumped by start/stop so an old loop ends

    private HotUAV2() {
    }

    public static HotUAV2 getInstance() {
        return INSTANCE;
    }

    public void setJpegListener(JpegListener l) {
        mJpegListener = l;
    }

    public void setMsgMcuListener(MsgFromMcuListener l) {
        mMsgListener = l;
    }

    public boolean nativeInstanceRun() {
        return mRunning;
    }

    /** Blocks the calling thread, replaying frames until nativeStop(); returns at once if already running. */
    public void nativeStart(String ip) {
        final int session;
        synchronized (this) {
            if (mRunning) return;
            mRunning = true;
            session = ++mSession;
        }
        long seq = 0;
        try {
            while (mSession == session) {
                File[] frames = listFrames();
                if (frames.length == 0) {
                    if (!pause(session)) break;
                    continue;
                }
                for (File f : frames) {
                    if (mSession != session) break;
                    byte[] jpeg;
                    try {
                        jpeg = Files.readAllBytes(f.toPath());
                    } catch (IOException e) {
                        continue;                       // replaced or removed meanwhile
                    }
                    JpegListener l = mJpegListener;
                    if (l != null && mSession == session) l.showJpeg(jpeg, seq++, (byte) 100);
                    if (!pause(session)) break;
                }
            }
        } finally {
            synchronized (this) {
                if (mSession == session) mRunning = false;
            }
        }
    }

    public void nativeStop() {
        synchronized (this) {
            mRunning = false;
            mSession++;
        }
    }

    /** Logs the command bytes (all of cmd when len is not a valid count, as the app passes 0). */
    public void nativeSendCommand(byte[] cmd, int len) {
        if (cmd == null) return;
        int n = (len > 0 && len <= cmd.length) ? len : cmd.length;
        StringBuilder sb = new StringBuilder("command");
        for (int i = 0; i < n; i++) sb.append(' ').append(cmd[i] & 0xff);
        Log.i(TAG, sb.toString());
    }

    private static File[] listFrames() {
        String dir = System.getProperty("hotuav2.frames");
        if (dir == null || dir.isEmpty()) return new File[0];
        File[] files = new File(dir).listFiles(
                f -> f.isFile() && f.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".jpg"));
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    /** Sleeps one frame interval; false when this session was stopped or the thread interrupted. */
    private boolean pause(int session) {
        try {
            Thread.sleep(FRAME_INTERVAL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return mSession == session;
    }
}
