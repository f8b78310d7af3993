/*
 * Shows a live preview in a floating window. A background thread posts a message every 50 ms, and
 * a handler on the main thread copies one static bitmap into the image view. The "mode" extra
 * picks the source: 0 reads PreviewActivity, 1 reads Compare4PicActivity and 2 reads
 * CompareActivity; any other value never updates the view. The loop stops once onDestroy sets
 * bstop. The window closes from the close icon or from a touch outside it.
 */
package com.sysazo.hotscalp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.controls.MyImageView;

/**
 * A dialog-like window, 4:3 wide at full screen height, that repaints a bitmap held by another
 * activity every 50 ms until the activity is destroyed.
 */
public class RealtimeActivity extends FragmentActivity {
    final int MSG_SHOW_IMG = 1;
    /**
     * Read by the polling thread on every pass; only onDestroy sets it.
     */
    boolean bstop = false;
    int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bitmapshow_realtime_layout);

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = w.getAttributes();

        // Falls back to mode 0, the preview source, when the extra is missing.
        mode = getIntent().getIntExtra("mode", 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is height times 1.33. For example, 1080 px high gives a window 1436 px wide.
        //设置窗口大小和透明度
        lp.height = dm.heightPixels;
        lp.width = (int) (dm.heightPixels * 1.33);
        lp.alpha = 1.0f;
        w.setAttributes(lp);
        // Works together with onTouchEvent, which also finishes on a touch outside the window.
        this.setFinishOnTouchOutside(true);

        final MyImageView imgshow =  findViewById(R.id.videoView);
        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built on the main thread in onCreate, so handleMessage runs on the UI thread, where
        // setImageBitmap may be called.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_SHOW_IMG) {
                    if (mode == 0) {
                        if (PreviewActivity.mbmpSrc != null)
                            imgshow.setImageBitmap(PreviewActivity.mbmpSrc);
                    } else if (mode == 1) {
                        if (Compare4PicActivity.bmpDevice != null)
                            imgshow.setImageBitmap(Compare4PicActivity.bmpDevice);
                    } else if (mode == 2) {
                        if (CompareActivity.bmpDevice != null)
                            imgshow.setImageBitmap(CompareActivity.bmpDevice);
                    }
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls about 20 times a second until onDestroy sets bstop. A null source bitmap
                // skips the update and leaves the previous frame shown.
                while (!bstop) {
                    handler.sendEmptyMessage(MSG_SHOW_IMG);

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //线程退出
        bstop = true;
    }

    //点击窗口外关闭窗口
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives for a touch that lands outside this window.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
