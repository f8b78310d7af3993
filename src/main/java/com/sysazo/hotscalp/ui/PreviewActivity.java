/*
 * Shows the live JPEG frames that the HotUAV2 device sends, captures up to four of them into the
 * shared ReportActivity.m_BitmapSrc slots in index order, and flags blurry captures. The frame
 * listener publishes each decoded frame through the static mbmpSrc, and the capture, retake and
 * preview paths read it. After each capture or retake, UpdateView refreshes the thumbnails and
 * SetDevlight sends the device a command chosen by the next empty slot. Once all four slots are
 * filled, the next shutter press runs DoAnalysisImageProc and then SaveReport on a worker thread,
 * and a timer returns a result to the caller and finishes the activity. onCreate must build the
 * views, the handler and the image processor before onResume registers the device listeners that
 * use them.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hairanalysis.utils.DevTypeIpAddr;
import com.sysazo.hotscalp.BubbleDialogControl.BubbleDialog;
import com.sysazo.hotscalp.controls.CircleImageView;
import com.sysazo.hotscalp.controls.ConfirmDialog;
import com.sysazo.hotscalp.imagepro.HotImgProc;
import com.sysazo.hotscalp.util.ReportData;
import com.sysazo.hotscalp.util.ReportFileRW;

import hot.com.uavsdk2.HotUAV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class PreviewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PreviewActivity";
    /**
     * The pool is created in onCreate and released in onDestroy. curStreamID keeps the last
     * started stream so each prompt can stop the one before it and onStop can silence it.
     */
    SoundPool mSoundpool = null;
    private int curStreamID = 0;
	/**
	 * Keys 1 to 5 map to the sample IDs returned by load() in onCreate. The capture path looks up
	 * key 1 and the first resume prompt looks up key 2.
	 */
	private HashMap<Integer, Integer> soundID = new HashMap();
    Button mbtnShutter = null;
    /**
     * Set to true only for a zh language with a CN country in onCreate. It gates the voice
     * prompts, but the shutter sound in MSG_CAPTURE plays whatever its value.
     */
    private boolean bPlaySound = false;
    private Button text_retake = null;
    private Button text_compare = null;
    private Button text_4pic = null;
	private TextView text_describe = null;
	
    public ImageView mPreviewView = null;
    private Handler mWifiHandler = null;
    private final int MSG_WIFITAKEPICTURE = 4097;
    /**
     * Sent after a capture is shown, so the handler makes the retake button visible.
     */
    private final int TAKE_ONESHOT_DONE = 0x16;
    /**
     * Passed to setResult as the result code, not sent through the handler.
     */
    private final int MSG_ANALYSIS_DONE = 0x15;
    /**
     * Handled by copying the current live frame into the next empty capture slot.
     */
    private final int MSG_CAPTURE = 0x12;

    /**
     * Gallery folder where SaveBitmapToFile writes each raw capture. It is built once, when the
     * class loads.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM" + "/hairanalysis";
    /**
     * Latest live frame, and null until the first frame decodes. The shutter, retake, preview tap
     * and UpdateView all return early while it is null.
     */
    public static Bitmap mbmpSrc = null;
    private String APPNAME = "hairanalysis";
    private HotImgProc m_pImgProc = null;
	/**
	 * Set true when the analysis dialog opens and back to false when the delayed finish runs.
	 */
	private boolean mbAnalysising = false;
	
	private String IMAGES_FOLDER="Images";
	/**
	 * Per-person folder under the app's files directory, assigned at the end of onCreate's folder
	 * setup.
	 */
	File mImageFolder = null;

    public static long _seq;
    public static byte _quality;
    public static byte[] picture;

    CircleImageView imageview1;
    CircleImageView imageview2;
    CircleImageView imageview3;
    CircleImageView imageview4;
    ImageView imageWarn1;
    ImageView imageWarn2;
    ImageView imageWarn3;
    ImageView imageWarn4;
	private BubbleDialog mBubbleDialogVague;
	/**
	 * One blur flag per capture slot, written by UpdateView. If any flag is true, the shutter asks
	 * for confirmation before it starts analysis.
	 */
	private boolean[] mbVagueExist = new boolean[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake and hides the status bar while the user holds the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_preview);
		
		//音频初始化
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频流的最大数量
            builder.setMaxStreams(11);
            mSoundpool = builder.build();
        } 
        else 
        {
            mSoundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
		// load() is asynchronous, so a sample played very soon after this may not be ready yet.
		soundID.put(1, mSoundpool.load(this, R.raw.camerasnap, 1));
		soundID.put(2, mSoundpool.load(this, R.raw.scalp, 1));
		soundID.put(3, mSoundpool.load(this, R.raw.hair, 1));
		soundID.put(4, mSoundpool.load(this, R.raw.wait, 1));
		soundID.put(5, mSoundpool.load(this, R.raw.finish, 1));
		
		//获取语音播报开关
        String language;
        String country;
        // The country always comes from the legacy locale field. On N and above the language comes
        // from the first entry of the locale list.
        country = getResources().getConfiguration().locale.getCountry();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        else {
            language = getResources().getConfiguration().locale.getLanguage();
        }
        if(language.equals("zh") && country.equals("CN")) {
            bPlaySound = true;
        }

        // Turns Wi-Fi on when its state is anything other than enabled, before onResume starts the
        // connection to a fixed device IP address.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            wifiManager.setWifiEnabled(true);
        }
        // A failed mkdirs is only logged, so later gallery writes fail with FileNotFoundException,
        // which SaveBitmapToFile catches.
        File file = new File(CAMERA_IMAGE_BUCKET_NAME);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(TAG, "Create directory failed!");
            }
        }
        // External app folder. SaveReport creates its report tree inside it using mkdir, so this
        // folder must already exist.
        File myExternalFile = new File(Environment.getExternalStorageDirectory(), APPNAME);
        if (!myExternalFile.exists()) {
            myExternalFile.mkdir();
        }
		// Resulting path is filesDir/Images/<person id>. getPerson() must return a person here, or
		// onCreate throws.
		File cacheDirectory = new File(getFilesDir() + "/" + IMAGES_FOLDER);
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
		//获取用户ID
		int result = ((MyApplication) this.getApplication()).getPerson().get_id();
		String idString = Integer.toString(result);
		File personFolder  = new File(cacheDirectory, idString);
		if (!personFolder.exists()) {
			personFolder.mkdir();
		}
		mImageFolder = personFolder;
		// Must run before the handler and onResume, because both read the view fields that this
		// call assigns.
		initView();
        // Created on the UI thread with no Looper argument, so every message below runs on the
        // main thread and may touch views.
        mWifiHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
					case 3: {//设备上线
						Log.i(TAG, "Constant.HANDLER_DEVICE_UP");
						// performClick goes through onClick's one-second debounce and slot logic,
						// so a device-up message acts exactly like a shutter press. It is ignored
						// while the shutter is disabled during analysis and after an analysis has
						// finished.
						if(mbtnShutter.isEnabled() && !ReportActivity.bAnalysisFinished){
							mbtnShutter.performClick();
						}
						break;
					}
                    // onClick sends this only while slot 3 is empty, so the loop always finds a
                    // free slot. The frame is copied because mbmpSrc is replaced by every new
                    // frame.
                    case MSG_CAPTURE: {//自动获取图片
                        if (PreviewActivity.mbmpSrc != null) {
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(soundID.get(1), 1, 1, 0, 0, 1);
							// Slots fill in ascending order. For example, with slots 0 and 1
							// filled the frame goes into slot 2.
							for(int i = 0; i < 4; i++)
								if(ReportActivity.m_BitmapSrc[i] == null)
								{
									ReportActivity.m_BitmapSrc[i] = mbmpSrc.copy(Bitmap.Config.ARGB_8888, true);
									break;
								}
							UpdateView();
							SetDevlight();
						}
                        break;
                    }
                    case TAKE_ONESHOT_DONE: {
						text_retake.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        };
        // The processor must exist before UpdateView runs blur detection and before the analysis
        // thread uses it.
        m_pImgProc = new HotImgProc();
		m_pImgProc.CreateContrastMap(180);
		// A single bubble is shared by all four warning icons; UpdateView moves it to the clicked
		// icon before each show. mPosition is a field initializer, so it is already set when this
		// runs, even though it is declared further down.
		mBubbleDialogVague = new BubbleDialog(this)
                .addContentView(LayoutInflater.from(this).inflate(R.layout.dialog_view_vague, null))
                .setPosition(mPosition)
                .autoPosition(null)
                .setThroughEvent(false, true);
    }
	public void initView(){
		imageview1 = findViewById(R.id.image_type1);
        imageview1.setOnClickListener(this);
        imageview2 = findViewById(R.id.image_type2);
        imageview2.setOnClickListener(this);
        imageview3 = findViewById(R.id.image_type3);
        imageview3.setOnClickListener(this);
        imageview4 = findViewById(R.id.image_type4);
        imageview4.setOnClickListener(this);
        imageWarn1 = findViewById(R.id.img_warn1);
        imageWarn2 = findViewById(R.id.img_warn2);
        imageWarn3 = findViewById(R.id.img_warn3);
        imageWarn4 = findViewById(R.id.img_warn4);

        // The shutter starts invisible and onResume makes it visible. The retake button stays
        // hidden until a TAKE_ONESHOT_DONE message.
        mbtnShutter = findViewById(R.id.btn_shutter);
        mbtnShutter.setVisibility(View.INVISIBLE);
        mbtnShutter.setOnClickListener(this);
        text_retake = findViewById(R.id.text_previous);
        text_retake.setOnClickListener(this);
        text_retake.setVisibility(View.INVISIBLE);
        text_compare = findViewById(R.id.text_compare);
        text_compare.setOnClickListener(this);
        text_4pic = findViewById(R.id.text_compare_4pic);
        text_4pic.setOnClickListener(this);
        text_describe = findViewById(R.id.text_describe);

        mPreviewView = findViewById(R.id.previewSurfaceView);
        mPreviewView.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        if (v == text_compare) {
            startActivity(new Intent(this, CompareActivity.class));
        }
        else if (v == mbtnShutter) {
			// Presses within 1000 ms of the previous press are dropped, and exitTime is updated
			// even for a dropped press. For example, presses at t=5000, 5800 and 6500 give 5000
			// accepted, 5800 dropped (800 ms), and 6500 dropped (700 ms after 5800).
			if (System.currentTimeMillis() - exitTime <= 1000) {
				exitTime = System.currentTimeMillis();
			} 
			else {
				exitTime = System.currentTimeMillis();
                if(mbmpSrc == null) return;
				// While fewer than four frames are captured, the shutter captures. Once slot 3 is
				// filled, the next accepted press starts analysis instead.
				if(ReportActivity.m_BitmapSrc[3] == null) {//拍摄
					mWifiHandler.sendEmptyMessage(MSG_CAPTURE);
					return;
				}
				// Any slot flagged blurry asks the user first. Analysis goes on only if
				// ShowConfirmDialog returns true.
				if(mbVagueExist[0] || mbVagueExist[1] || mbVagueExist[2] || mbVagueExist[3]){
					if(!ShowConfirmDialog(getString(R.string.str_dialog_too_vague), getString(R.string.str_continue_analysis), getString(R.string.str_previous))){
						return;
					}
				}
				if(bPlaySound){
					mSoundpool.stop(curStreamID);
					curStreamID = mSoundpool.play(4, 1, 1, 0, 0, 1);
				}
				// Disabling the shutter also blocks the device-up message path, which checks
				// isEnabled before it clicks.
				mbtnShutter.setEnabled(false);
                text_describe.setText(getString(R.string.str_analysising));
				mbAnalysising = true;
				final Dialog mDialog =  LoadingDialog.showWaitDialog(this, getString(R.string.str_analysising));
				// After 4500 ms the caller receives result code MSG_ANALYSIS_DONE with a "data"
				// extra of true, and the activity finishes. This timer does not wait for the
				// analysis thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("data", true);
						setResult(MSG_ANALYSIS_DONE, intent);
						LoadingDialog.closeDialog(mDialog);
						mbAnalysising = false;
						finish();
					}
				}, 4500);
				// Analysis and file writing run off the UI thread. bAnalysisFinished is set only
				// after both return, and it is what stops further device-triggered presses.
				new Thread(new Runnable(){
					public void run(){
						DoAnalysisImageProc();
						SaveReport();
						ReportActivity.bAnalysisFinished = true;
					}
				}).start();
			}
		}
        else if(v == text_retake){
			if(mbmpSrc == null) return;
			// Clears the highest filled slot, so each retake undoes the most recent capture. With
			// slots 0 to 2 filled, slot 2 becomes null and the light is set back for that slot.
			for(int i = 3; i >= 0; i--){
				if(ReportActivity.m_BitmapSrc[i] != null){
					ReportActivity.m_BitmapSrc[i] = null;
					break;
				}
			}
			UpdateView();
			SetDevlight();
        }
		else if(v == text_4pic){
			startActivity(new Intent(this, Compare4PicActivity.class));
        }
		else if(v == mPreviewView){
			if(mbmpSrc == null) return;
			Intent intent = new Intent();
			intent.setClass(this, RealtimeActivity.class);
			// Opens RealtimeActivity in mode 0. FLAG_ACTIVITY_SINGLE_TOP reuses that activity if
			// it is already at the top of the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("mode", 0);
			startActivity(intent);
        }
    }

    /**
     * Logs a successful OpenCV load and passes any other status to the base class for its default
     * handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this)
    {
        @Override
        public void onManagerConnected(int status) {
            switch(status)
            {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully");
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * Registered in onResume and cleared in onDestroy. The device calls it off the UI thread, so
     * the work is posted with runOnUiThread.
     */
    private HotUAV2.JpegListener mjpgListener = new HotUAV2.JpegListener(){

        @Override
        public void showJpeg(final byte[] pic, long seq, byte quality) {
            PreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Runs on the UI thread because it sets the ImageView. The decoded frame is
                    // copied into a mutable ARGB_8888 bitmap and published through the static
                    // mbmpSrc that capture reads. A frame that does not decode is skipped.
                    Bitmap frame = BitmapFactory.decodeByteArray(pic, 0, pic.length);
                    if (frame == null) return;
                    mbmpSrc = frame.copy(Bitmap.Config.ARGB_8888,true);

                    PreviewActivity.this.mPreviewView.setImageBitmap(mbmpSrc);
                }
            });

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

		// Tries the OpenCV library packaged with the app first and falls back to the async
		// manager. OpenCV must be loaded before UpdateView and the analysis create Mat objects.
		if(!OpenCVLoader.initDebug())
		{
			Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
			OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
		}
		else
		{
			Log.d(TAG, "OpenCV library found inside package. Using it!");
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
		
		mbtnShutter.setVisibility( View.VISIBLE );

        Log.d(TAG, "setJpegListener:" + "mjpgListener");
		// Runs 1.5 s after each resume. If nothing has been captured yet it plays the first prompt
		// and shows the scalp instruction, then it sends the light command for the current slot.
		mWifiHandler.postDelayed(new Runnable() {
			public void run() {
				if(ReportActivity.m_BitmapSrc[0] == null){
					if(bPlaySound){
						curStreamID =  mSoundpool.play(soundID.get(2), 1, 1, 0, 0, 1);
					}
					text_describe.setText(getString(R.string.str_put_on_scalp));
				}
				SetDevlight();
			}
		}, 1500);
		// Both listeners are registered again on every resume and cleared only in onDestroy.
		HotUAV2.getInstance().setJpegListener(mjpgListener);
		HotUAV2.getInstance().setMsgMcuListener(mMsgListener);
        // Starts the native session only if one is not already running. The start runs on a new
        // thread so onResume returns without waiting for it.
        if(!(HotUAV2.getInstance().nativeInstanceRun())) {
			String finalServerIP = DevTypeIpAddr.IP_BW37;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HotUAV2.getInstance().nativeStart(finalServerIP);
                }
            }).start();
        }
    }

    /**
     * Rebuilds the strip from the top down. Empty slots above the highest filled one are reset to
     * placeholders, and only that highest filled slot gets a thumbnail and a blur check. For
     * example, with slots 0 and 1 filled, slots 3 and 2 are reset and slot 1 is checked, while
     * slot 0 and its flag are left as they are.
     */
    public void UpdateView(){
		if(mbmpSrc == null) return;
		if(ReportActivity.m_BitmapSrc[3] != null){
            imageview4.setImageBitmap(ReportActivity.m_BitmapSrc[3]);
			Mat point = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[3], point);
			// A score below 1.0 marks the capture as blurry. The warning icon then shows, the
			// bubble opens for 2 s, and the slot's flag is set; a higher score hides the icon and
			// clears the flag.
			double fm = m_pImgProc.videoBlurDetect(point.getNativeObjAddr());
			Log.i(TAG, "videoBlurDetect = " + fm);
			if(fm < 1.0){
				imageWarn4.setVisibility( View.VISIBLE );
				imageWarn4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBubbleDialogVague.setClickedView(imageWarn4);
						mBubbleDialogVague.show();
					}
				});
				mBubbleDialogVague.setClickedView(imageWarn4);
				mBubbleDialogVague.show();
				mbVagueExist[3] = true;
				mWifiHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
						mBubbleDialogVague.dismiss();
					}
				}, 2000);
			}
			else{
				imageWarn4.setVisibility( View.INVISIBLE );
				mbVagueExist[3] = false;
			}
			// After the fourth capture the shutter image changes to the start button. One second
			// later the finish prompt plays and the text tells the user to start analysis.
			mbtnShutter.setBackgroundResource(R.drawable.preview_btn_start);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(bPlaySound){
						mSoundpool.stop(curStreamID);
						curStreamID = mSoundpool.play(5, 1, 1, 0, 0, 1);
					}
					text_describe.setText(R.string.str_finish_to_analysis);
				}
			}, 1000);
			// Every branch that shows a capture sends this message, so the retake button appears
			// as soon as any slot is filled.
			mWifiHandler.sendEmptyMessage(TAKE_ONESHOT_DONE);
		}
		else{
			// Slot 3 is empty here, so its thumbnail, warning icon and shutter image are reset
			// before the lower slots are examined.
			imageview4.setImageResource(R.drawable.type3);
			mbtnShutter.setBackgroundResource(R.drawable.btn_preivew_shutter_selector);
			imageWarn4.setVisibility( View.INVISIBLE );
		
			if(ReportActivity.m_BitmapSrc[2] != null){
				imageview3.setImageBitmap(ReportActivity.m_BitmapSrc[2]);
				Mat point = new Mat();
				Utils.bitmapToMat(ReportActivity.m_BitmapSrc[2], point);
				double fm = m_pImgProc.videoBlurDetect(point.getNativeObjAddr());
				Log.i(TAG, "videoBlurDetect = " + fm);
				if(fm < 1.0){
					imageWarn3.setVisibility( View.VISIBLE );
					imageWarn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mBubbleDialogVague.setClickedView(imageWarn3);
							mBubbleDialogVague.show();
						}
					});
					mBubbleDialogVague.setClickedView(imageWarn3);
					mBubbleDialogVague.show();
					mbVagueExist[2] = true;
					mWifiHandler.postDelayed(new Runnable(){
						@Override
						public void run(){
							mBubbleDialogVague.dismiss();
						}
					}, 2000);
				}
				else{
					imageWarn3.setVisibility( View.INVISIBLE );
					mbVagueExist[2] = false;
				}
				// Queues the hair prompt one second after the third capture, which tells the user
				// what to photograph next.
				if(ReportActivity.m_BitmapSrc[3] == null) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if(bPlaySound){
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(3, 1, 1, 0, 0, 1);
							}
							text_describe.setText(getString(R.string.str_put_on_hair));
						}
					}, 1000);
				}
				mWifiHandler.sendEmptyMessage(TAKE_ONESHOT_DONE);
			}
			else{
				imageview3.setImageResource(R.drawable.type2);
				imageWarn3.setVisibility( View.INVISIBLE );
				
				if(ReportActivity.m_BitmapSrc[1] != null){
					imageview2.setImageBitmap(ReportActivity.m_BitmapSrc[1]);
					Mat point = new Mat();
					Utils.bitmapToMat(ReportActivity.m_BitmapSrc[1], point);
					double fm = m_pImgProc.videoBlurDetect(point.getNativeObjAddr());
					Log.i(TAG, "videoBlurDetect = " + fm);
					if(fm < 1.0){
						imageWarn2.setVisibility( View.VISIBLE );
						imageWarn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mBubbleDialogVague.setClickedView(imageWarn2);
								mBubbleDialogVague.show();
							}
						});
						mBubbleDialogVague.setClickedView(imageWarn2);
						mBubbleDialogVague.show();
						mbVagueExist[1] = true;
						mWifiHandler.postDelayed(new Runnable(){
							@Override
							public void run(){
								mBubbleDialogVague.dismiss();
							}
						}, 2000);
					}
					else{
						imageWarn2.setVisibility( View.INVISIBLE );
						mbVagueExist[1] = false;
					}
					mWifiHandler.sendEmptyMessage(TAKE_ONESHOT_DONE);
				}
				else{
					imageview2.setImageResource(R.drawable.type2);
					imageWarn2.setVisibility( View.INVISIBLE );
					if(ReportActivity.m_BitmapSrc[0] != null){
						imageview1.setImageBitmap(ReportActivity.m_BitmapSrc[0]);
						Mat point = new Mat();
						Utils.bitmapToMat(ReportActivity.m_BitmapSrc[0], point);
						double fm = m_pImgProc.videoBlurDetect(point.getNativeObjAddr());
						Log.i(TAG, "videoBlurDetect = " + fm);
						if(fm < 1.0){
							imageWarn1.setVisibility( View.VISIBLE );
							imageWarn1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mBubbleDialogVague.setClickedView(imageWarn1);
									mBubbleDialogVague.show();
								}
							});
							mBubbleDialogVague.setClickedView(imageWarn1);
							mBubbleDialogVague.show();
							mbVagueExist[0] = true;
							mWifiHandler.postDelayed(new Runnable(){
								@Override
								public void run(){
									mBubbleDialogVague.dismiss();
								}
							}, 2000);
						}
						else{
							imageWarn1.setVisibility( View.INVISIBLE );
							mbVagueExist[0] = false;
						}
						if(ReportActivity.m_BitmapSrc[1] == null) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
								}
							}, 1000);
						}
						mWifiHandler.sendEmptyMessage(TAKE_ONESHOT_DONE);
					}
					else{
						imageview1.setImageResource(R.drawable.type1);
						imageWarn1.setVisibility( View.INVISIBLE );
						// No slot is filled, so there is nothing to retake and the button is
						// hidden.
						text_retake.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
    }

	/**
	 * Sends a one-byte command chosen by the first empty slot: slot 0 empty sends 1, slot 1 sends
	 * 3, slot 2 sends 2 and slot 3 sends 1. When all four slots are filled, no command is sent.
	 */
	private void SetDevlight(){
		if(ReportActivity.m_BitmapSrc[0] == null){
			byte[] bStartCommand = new byte[1];
			bStartCommand[0] = 1;
			HotUAV2.getInstance().nativeSendCommand(bStartCommand, 0);
		}
		else if(ReportActivity.m_BitmapSrc[0] != null && ReportActivity.m_BitmapSrc[1] == null){
			byte[] bStartCommand = new byte[1];
			bStartCommand[0] = 3;
			HotUAV2.getInstance().nativeSendCommand(bStartCommand, 0);
		}
		else if(ReportActivity.m_BitmapSrc[1] != null && ReportActivity.m_BitmapSrc[2] == null){
			byte[] bStartCommand = new byte[1];
			bStartCommand[0] = 2;
			HotUAV2.getInstance().nativeSendCommand(bStartCommand, 0);
		}
		else if(ReportActivity.m_BitmapSrc[2] != null && ReportActivity.m_BitmapSrc[3] == null){
			byte[] bStartCommand = new byte[1];
			bStartCommand[0] = 1;
			HotUAV2.getInstance().nativeSendCommand(bStartCommand, 0);
		}
	}
	
    /**
     * Needs all four slots to be non-null; a null slot throws on copy(). Slot 0 feeds data_water,
     * slot 1 feeds data_maokong, slot 2 feeds data_sensitive, and slot 3 feeds both data_density
     * and data_damaged.
     */
    public void DoAnalysisImageProc(){
		//油分
        if(ReportActivity.data_water == null)
            ReportActivity.data_water = new ReportData();
        ReportActivity.data_water.detecttype = 0;
        // Each category follows the same steps: copy the source, convert it to a Mat, and let the
        // native call fill mat2 and return the score. mat2 is then drawn into a new ARGB_8888
        // bitmap the size of the source. An existing ReportData object is reused and its fields
        // are overwritten.
        ReportActivity.data_water.bmpSrc = ReportActivity.m_BitmapSrc[0].copy(Bitmap.Config.ARGB_8888, true);
        Mat mat1 = new Mat();
        Mat mat2 = new Mat();
        Utils.bitmapToMat(ReportActivity.data_water.bmpSrc, mat1);
        ReportActivity.data_water.score = m_pImgProc.GetWaterOilvalue(mat1.getNativeObjAddr(), mat2.getNativeObjAddr(), false);
        ReportActivity.data_water.bmpProcessed = Bitmap.createBitmap(ReportActivity.m_BitmapSrc[0].getWidth(), ReportActivity.m_BitmapSrc[0].getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, ReportActivity.data_water.bmpProcessed);
		//毛孔
        if(ReportActivity.data_maokong == null)
            ReportActivity.data_maokong = new ReportData();
        ReportActivity.data_maokong.detecttype = 1;
        ReportActivity.data_maokong.bmpSrc = ReportActivity.m_BitmapSrc[1].copy(Bitmap.Config.ARGB_8888, true);
        mat1 = new Mat();
        mat2 = new Mat();
        Utils.bitmapToMat(ReportActivity.data_maokong.bmpSrc, mat1);
        ReportActivity.data_maokong.score = m_pImgProc.GetMaokongValue(mat1.getNativeObjAddr(), mat2.getNativeObjAddr(), false);
        ReportActivity.data_maokong.bmpProcessed = Bitmap.createBitmap(ReportActivity.m_BitmapSrc[1].getWidth(), ReportActivity.m_BitmapSrc[1].getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, ReportActivity.data_maokong.bmpProcessed);
		//密度
		if(ReportActivity.data_density == null)
            ReportActivity.data_density = new ReportData();
        ReportActivity.data_density.detecttype = 4;
        ReportActivity.data_density.bmpSrc = ReportActivity.m_BitmapSrc[3].copy(Bitmap.Config.ARGB_8888, true);
        mat1 = new Mat();
        mat2 = new Mat();
        Utils.bitmapToMat(ReportActivity.data_density.bmpSrc, mat1);
        ReportActivity.data_density.score = m_pImgProc.GetDensity(mat1.getNativeObjAddr(), mat2.getNativeObjAddr(), false);
        ReportActivity.data_density.bmpProcessed = Bitmap.createBitmap(ReportActivity.m_BitmapSrc[3].getWidth(), ReportActivity.m_BitmapSrc[3].getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, ReportActivity.data_density.bmpProcessed);
		//敏感度
		if(ReportActivity.data_sensitive == null)
            ReportActivity.data_sensitive = new ReportData();
        ReportActivity.data_sensitive.detecttype = 2;
        ReportActivity.data_sensitive.bmpSrc = ReportActivity.m_BitmapSrc[2].copy(Bitmap.Config.ARGB_8888, true);
        mat1 = new Mat();
        mat2 = new Mat();
        Utils.bitmapToMat(ReportActivity.data_sensitive.bmpSrc, mat1);
        ReportActivity.data_sensitive.score = m_pImgProc.GetYanzhengValue(mat1.getNativeObjAddr(), mat2.getNativeObjAddr(), false);
        ReportActivity.data_sensitive.bmpProcessed = Bitmap.createBitmap(ReportActivity.m_BitmapSrc[2].getWidth(), ReportActivity.m_BitmapSrc[2].getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, ReportActivity.data_sensitive.bmpProcessed);
		//损伤度
		if(ReportActivity.data_damaged == null)
            ReportActivity.data_damaged = new ReportData();
        ReportActivity.data_damaged.detecttype = 3;
        ReportActivity.data_damaged.bmpSrc = ReportActivity.m_BitmapSrc[3].copy(Bitmap.Config.ARGB_8888, true);
        mat1 = new Mat();
        mat2 = new Mat();
        Utils.bitmapToMat(ReportActivity.data_damaged.bmpSrc, mat1);
        ReportActivity.data_damaged.score = m_pImgProc.GetDamaged(mat1.getNativeObjAddr(), mat2.getNativeObjAddr(), false);
        ReportActivity.data_damaged.bmpProcessed = Bitmap.createBitmap(ReportActivity.m_BitmapSrc[3].getWidth(), ReportActivity.m_BitmapSrc[3].getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, ReportActivity.data_damaged.bmpProcessed);
    }

    public void SaveReport(){
        //保存原始图片
		for(int i = 0; i < 3; i++){
			if(ReportActivity.m_BitmapSrc[i] != null){
				SaveBitmapToFile(ReportActivity.m_BitmapSrc[i]);
			}
		}
        // Resulting path is <external>/hairanalysis/report/<person id>/<yyyy-MM-dd HHmmss>. mkdir
        // creates one level at a time, so each parent must already exist.
        File rootfile = new File(Environment.getExternalStorageDirectory() + "/" + APPNAME, "report");
		if(!rootfile.exists())
			rootfile.mkdir();
        int result = ((MyApplication) this.getApplication()).getPerson().get_id();
        File personDir = new File(rootfile, Integer.toString(result));
        if(!personDir.exists())
            personDir.mkdir();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        // The folder name changes only once per second, so two reports saved within the same
        // second share a folder and overwrite each other's files.
        File reportfile = new File(personDir, df.format(new Date()));
		if(!reportfile.exists())
			reportfile.mkdir();
		// Each image has its own try block, so one failed write does not stop the rest. Sources
		// and processed images use JPEG quality 90, except md.jpg_, which uses 100.
		try {
			File f = new File(reportfile, "yf.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_water.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "yf_0.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_water.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "mk.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_maokong.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "mk_0.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_maokong.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "yz.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_sensitive.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "yz_0.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_sensitive.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "ss.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_damaged.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "ss_0.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_damaged.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "md.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_density.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			File f = new File(reportfile, "md_0.jpg_");
			FileOutputStream fos = new FileOutputStream(f);
			ReportActivity.data_density.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        // The score keys "0" to "4" match the detecttype values set in DoAnalysisImageProc: 0
        // water, 1 maokong, 2 sensitive, 3 damaged, 4 density.
        ReportFileRW report = new ReportFileRW(this, reportfile.getAbsolutePath());
        report.writeDataToLocalFile("0", String.valueOf(ReportActivity.data_water.score));
        report.writeDataToLocalFile("1", String.valueOf(ReportActivity.data_maokong.score));
        report.writeDataToLocalFile("2", String.valueOf(ReportActivity.data_sensitive.score));
        report.writeDataToLocalFile("3", String.valueOf(ReportActivity.data_damaged.score));
		report.writeDataToLocalFile("4", String.valueOf(ReportActivity.data_density.score));
    }

    /**
     * 销毁*/
    protected void onDestroy() {
        // Stops the device session and clears both listeners so no callbacks reach the destroyed
        // activity. The sound pool is released last and must not be used after this.
        super.onDestroy();
        HotUAV2.getInstance().nativeStop();
        HotUAV2.getInstance().setJpegListener(null);
        HotUAV2.getInstance().setMsgMcuListener(null);
        mSoundpool.release();
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {//关闭播放
        super.onStop();
		// Stops only the most recent stream started through curStreamID.
		mSoundpool.stop(curStreamID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onBack(View view) {
        onBackPressed();
    }
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named from a millisecond timestamp, then inserts a
	 * MediaStore row with the file path so the gallery lists it. If the write throws, the insert
	 * is skipped and only the stack trace is printed.
	 */
	private void SaveBitmapToFile(Bitmap bitmap) {
        long dateTaken;
        int orientation;
        try {
            orientation = 0;
            dateTaken = System.currentTimeMillis();
            SimpleDateFormat imageDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String title = imageDateFormat.format(new Date());
            String filename = imageDateFormat.format(new Date()) + ".jpg";
            File imageFile = new File(CAMERA_IMAGE_BUCKET_NAME, filename);
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The size is read after the stream is closed, so the stored SIZE is the size of the
            // finished file.
            long fileSize = imageFile.length();
            final String CAMERA_IMAGE_MIME_TYPE = "image/jpeg";
            final ContentValues source = new ContentValues(9);
            source.put(MediaStore.Images.ImageColumns.TITLE, title);
            source.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            source.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
            source.put(MediaStore.Images.ImageColumns.MIME_TYPE, CAMERA_IMAGE_MIME_TYPE);
            source.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
            source.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
            source.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, source);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Side of the warning icon where the shared blur bubble opens.
     */
    private BubbleDialog.Position mPosition = BubbleDialog.Position.RIGHT;
	/**
	 * Only value 1 is acted on: it is forwarded as handler message 3, which can press the shutter.
	 * All other values and both extra arguments are ignored.
	 */
	private HotUAV2.MsgFromMcuListener mMsgListener= new HotUAV2.MsgFromMcuListener(){
			public void receiveMsg(final int value, int arg1, int arg2) {
				PreviewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// value 1 from the device: forward as the device-up message
						if(value == 1){
							mWifiHandler.sendEmptyMessage(3);
						}
					}
				});
			}
	};
	
	/**
	 * Time of the last shutter press, accepted or dropped. Starting at 0 lets the first press
	 * through.
	 */
	private long			exitTime=0;
	/**
	 * onClick uses the result directly: only DIALOG_OK returns true, and any other result is
	 * treated as a cancel.
	 */
	private boolean ShowConfirmDialog(String message, String ok, String no)
	{
		ConfirmDialog dialog = new ConfirmDialog(this, message, ok, no);
		return ( dialog.showDialog() == ConfirmDialog.DIALOG_OK);
	}
}
