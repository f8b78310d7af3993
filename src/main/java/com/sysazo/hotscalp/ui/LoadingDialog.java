/*
 * Builds, shows and hides three kinds of custom dialog on the given context. Each show method
 * inflates a layout, takes an inner view as the dialog content, applies a dialog style and places
 * the window through its gravity and layout parameters. It then shows the dialog and returns it,
 * so the caller can later pass it to closeDialog or dismiss it. The two image dialogs close on an
 * outside touch, and also on a tap on a close icon or on the image itself.
 */
package com.sysazo.hotscalp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.controls.MyImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class LoadingDialog {
    private static String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI wxApi ;

    /**
     * Shows a centered dialog built from the loading layout; hand the returned dialog to
     * closeDialog to hide it.
     */
    public static Dialog showWaitDialog(Context context, String sCaption) {

        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,
                null);// 得到加载view
        LinearLayout layout = view.findViewById(R.id.dialog_view);// 加载布局

        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.TransDialogStyle);
        loadingDialog.setContentView(layout);// 设置布局
        // The back key can cancel the dialog, but touches outside it are ignored, so a stray tap
        // never hides it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

         Window window = loadingDialog.getWindow();
          window.setGravity(Gravity.CENTER);

        loadingDialog.show();
        return loadingDialog;

    }

    /**
     * Tolerates null: a null dialog or one already hidden is left alone, so calling this twice
     * does no harm.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null) {
            if(dialog.isShowing())
                dialog.dismiss();

        }
    }

    /**
     * Straight-line distance in pixels between the first two touch pointers; the event needs at
     * least two pointers for getX(1) and getY(1).
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Shows the bitmap in a dialog sized to the whole display; an outside touch or the close icon
     * dismisses it.
     */
    public static Dialog showImageDialog(final Context context, Bitmap bmp) {
        View view = LayoutInflater.from(context).inflate(R.layout.imageviewer_layout,
                null);// 得到加载view
        RelativeLayout layout = view.findViewById(R.id.imageview_layout);// 加载布局


        MyImageView img = view.findViewById(R.id.image_show);// 加载布局
        img.setImageBitmap(bmp);

        DisplayMetrics metric =  context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）

        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(context, R.style.TransDialogStyle);
        loadingDialog.setContentView(layout);// 设置布局
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        ImageView imgclose = view.findViewById(R.id.img_close);// 加载布局
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        Window window = loadingDialog.getWindow();
        // Offsets are zero and the size is the display's pixel size, so with center gravity the
        // dialog covers the screen; for example, a 1080x1920 display gives a 1080x1920 window.
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.x = 0;
        p.y = 0;
        p.width = width;
        p.height = height;
        window.setAttributes(p);     //设置生效
        window.setGravity(Gravity.CENTER);

        loadingDialog.show();
        return loadingDialog;
    }





    /**
     * Shows the bitmap in a smaller dialog at a fixed spot on screen; tapping the image or the
     * area outside it dismisses the dialog.
     */
    public static Dialog showCompareImg(final Context context, Bitmap bmp) {
        View view = LayoutInflater.from(context).inflate(R.layout.imageviewer_layout,
                null);// 得到加载view
        RelativeLayout layout = view.findViewById(R.id.imageview_layout);// 加载布局
        ImageView img = view.findViewById(R.id.image_show);// 加载布局
        img.setImageBitmap(bmp);


        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(context, R.style.CompareDialogStyle);
        loadingDialog.setContentView(layout);// 设置布局
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        img.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        Window window = loadingDialog.getWindow();

        // Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner rather
        // than from its center.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics metric =  context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）

        // Every value is a fraction of the current display, and the height is taken from the width
        // in both branches, so the box is 4:3. In landscape at 1920x1080 this gives x=374, y=135,
        // width=600 and height=450.
        if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
        {

            lp.x = (int) (0.195 * width); // 新位置X坐标
            lp.y = (int) (0.125 * height); // 新位置Y坐标
            lp.width = (int) (0.3125 * width); // 宽度
            lp.height = (int) (0.2344 * width); // 高度
            lp.alpha = 1.0f;


        }else {
            // In portrait at 1080x1920 this gives x=43, y=429, width=432 and height=324.
            lp.x = (int) (0.04 * width); // 新位置X坐标
            lp.y = (int) (0.2234375 * height); // 新位置Y坐标
            lp.width = (int) (0.4 * width); // 宽度
            lp.height = (int) (0.3 * width); // 高度
            lp.alpha = 1.0f;
        }

        window.setAttributes(lp);

        loadingDialog.show();
        return loadingDialog;
    }

}
