/*
 * Shows the scope's live picture next to four stored photos. onCreate binds the four image views
 * to ReportActivity.m_BitmapSrc slots 0 to 3. onResume registers mjpgListener with HotUAV2, and
 * each frame it receives is decoded on the UI thread into the static bmpDevice and shown. onClick
 * opens RealtimeActivity only after a frame has arrived, and shows a popup only for slots that
 * hold a photo.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sysazo.hairanalysis.R;

import hot.com.uavsdk2.HotUAV2;

/**
 * The scope's live frame beside the four photos taken so far. A tap on the live frame opens it
 * in RealtimeActivity (mode 1), and a tap on a photo shows it in a popup.
 */
public class Compare4PicActivity extends Activity implements View.OnClickListener {
	/**
	 * The last frame from the scope, which RealtimeActivity mode 1 shows.
	 */
	public static Bitmap bmpDevice = null;
	private ImageView imgDevice = null;
	private final ImageView[] imgPics = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_compare_4pic);
		imgDevice = findViewById(R.id.img_device);
		imgDevice.setOnClickListener(this);
		int[] ids = {R.id.img_pic1, R.id.img_pic2, R.id.img_pic3, R.id.img_pic4};
		for (int i = 0; i < 4; i++) {
			imgPics[i] = findViewById(ids[i]);
			imgPics[i].setOnClickListener(this);
			// The photos are read here in onCreate, so a slot filled later appears only when the
			// activity is created again.
			imgPics[i].setImageBitmap(ReportActivity.m_BitmapSrc[i]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HotUAV2.getInstance().setJpegListener(mjpgListener);
		// The scope's button would press the preview's shutter behind this screen.
		HotUAV2.getInstance().setMsgMcuListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == imgDevice) {
			if (bmpDevice != null) {
				Intent intent = new Intent(this, RealtimeActivity.class);
				// SINGLE_TOP reuses a RealtimeActivity already at the top of the task instead of
				// stacking another one; mode 1 makes it show bmpDevice.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("mode", 1);
				startActivity(intent);
			}
			return;
		}
		for (int i = 0; i < 4; i++) {
			if (v == imgPics[i] && ReportActivity.m_BitmapSrc[i] != null) {
				LoadingDialog.showCompareImg(this, ReportActivity.m_BitmapSrc[i]);
			}
		}
	}

	private HotUAV2.JpegListener mjpgListener = new HotUAV2.JpegListener() {
		@Override
		public void showJpeg(final byte[] pic, long seq, byte quality) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A frame that does not decode is skipped.
					Bitmap frame = BitmapFactory.decodeByteArray(pic, 0, pic.length);
					if (frame == null)
						return;
					// A mutable ARGB_8888 copy is stored, so bmpDevice is a separate bitmap from
					// the decoded frame.
					bmpDevice = frame.copy(Bitmap.Config.ARGB_8888, true);
					imgDevice.setImageBitmap(bmpDevice);
				}
			});
		}
	};

	public void onBack(View view) {
		onBackPressed();
	}
}
