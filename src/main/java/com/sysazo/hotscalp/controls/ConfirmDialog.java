/*
 * Builds one AlertDialog whose buttons and cancel listener only record an answer in mResult.
 * showDialog shows it and pumps the calling thread's message queue until that field changes, then
 * returns it. It must run on a thread with a Looper, and the same instance can be shown again.
 */
package com.sysazo.hotscalp.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A question with two answers that its caller, on the UI thread, reads in line: showDialog()
 * returns only once the user has answered.
 */
public class ConfirmDialog {
	public static final int DIALOG_OK = 1;
	public static final int DIALOG_CANCEL = 0;
	private static final int DIALOG_NONE = -1;
	private final AlertDialog mDialog;
	private int mResult = DIALOG_NONE;

	public ConfirmDialog(Context context, String message, String okText, String cancelText) {
		mDialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mResult = DIALOG_OK;
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mResult = DIALOG_CANCEL;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mResult = DIALOG_CANCEL;
					}
				})
				.create();
	}

	/**
	 * Shows the question and runs the thread's message queue here until it is answered, so that
	 * taps on the dialog are handled while the caller waits. MessageQueue.next() has no public
	 * form, and Looper.loop() cannot be left on the main thread.
	 */
	public int showDialog() {
		// DIALOG_NONE is the loop's stop condition, so it must be reset before showing; otherwise
		// a second call would return the previous answer at once.
		mResult = DIALOG_NONE;
		mDialog.show();
		try {
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			MessageQueue queue = Looper.myQueue();
			while (mResult == DIALOG_NONE) {
				Message msg = (Message) next.invoke(queue);
				// A null message means the queue is quitting; the loop stops and returns
				// DIALOG_NONE, which is -1.
				if (msg == null)
					break;
				msg.getTarget().dispatchMessage(msg);
			}
		} catch (ReflectiveOperationException e) {
			Log.e("ConfirmDialog", "message queue not reachable", e);
			// Any reflection failure, including an exception thrown inside next() and wrapped by
			// invoke, ends the wait as a cancel.
			mResult = DIALOG_CANCEL;
		}
		return mResult;
	}
}
