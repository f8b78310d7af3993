/*
 * Replacement for OpenCV's Android LoaderCallbackInterface (the real AAR cannot load on the JVM):
 * the callback that OpenCVLoader.initAsync reports to, with the status codes it may pass.
 */
package org.opencv.android;

/**
 * Unlike OpenCV's, defines only SUCCESS and INIT_FAILED.
 */
public interface LoaderCallbackInterface {
    /** The native OpenCV library is loaded and usable. */
    int SUCCESS = 0;
    /** Loading the native OpenCV library failed. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
