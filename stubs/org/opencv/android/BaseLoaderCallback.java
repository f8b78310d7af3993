/*
 * Replacement for OpenCV's Android BaseLoaderCallback (the real AAR cannot load on the JVM): a
 * LoaderCallbackInterface bound to a Context whose default onManagerConnected only logs a status
 * that is not SUCCESS; activities override it and call super for the other cases.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "OpenCVLoader/BaseLoaderCallback";
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        // Only logs failure; OpenCV's Android class shows an error dialog.
        if (status != SUCCESS) {
            Log.e(TAG, "OpenCV loading failed, status " + status);
        }
    }
}
