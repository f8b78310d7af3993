/*
 * Replacement for OpenCV's Android OpenCVLoader (the real AAR's native libraries are Android's and
 * do not load on the JVM): loads the desktop native library bundled in org.openpnp:opencv through
 * nu.pattern.OpenCV.loadLocally(), once per process, and reports the outcome the way the Android
 * API does (a boolean for initDebug, a LoaderCallbackInterface status for initAsync).
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    private static volatile boolean sLoaded = false;

    /** Loads the native library once; true when it is (or already was) loaded. */
    public static boolean initDebug() {
        if (sLoaded) return true;
        synchronized (OpenCVLoader.class) {
            if (sLoaded) return true;
            try {
                nu.pattern.OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable t) {
                System.err.println("OpenCVLoader: cannot load the native OpenCV library: " + t);
            }
            return sLoaded;
        }
    }

    /** Same as initDebug; the version is ignored and cb hears SUCCESS or INIT_FAILED. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface cb) {
        // The callback runs before this returns, whereas OpenCV's Android initAsync reports later
        // through the OpenCV Manager service.
        boolean ok = initDebug();
        if (cb != null) {
            cb.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        }
        return ok;
    }
}
