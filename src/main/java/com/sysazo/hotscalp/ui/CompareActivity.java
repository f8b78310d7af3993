/*
 * Shows a comparison screen that pairs a live device frame with stored reference results for one
 * of five detection categories. onCreate picks locale-specific properties file names, loadData
 * reads each file's entry names into five lists, and the spinner swaps the matching list into the
 * ListView. Picking a spinner item or a list row calls getData, which fills the reason, the
 * suggestion and two images from that file's result[index][n] keys. Frames from the HotUAV2
 * listener are drawn on the SurfaceView and kept in bmpDevice unless paused, and a type 1 device
 * message toggles the pause. The whole window can be captured and sent as an image to a WeChat
 * chat.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hotscalp.adapter.CompareListAdapter;
import com.sysazo.hotscalp.util.ConfigUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hot.com.uavsdk2.HotUAV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompareActivity extends Activity {

	ConfigUtil mConfig = null;
	String resultstr;
	TextView txtReason = null;
	TextView txtSuggestion = null;
	ImageView imgDetectType = null;
	SurfaceView imgSrcview = null;
	private SurfaceHolder imgDeviceholder = null;
	/**
	 * Static, so the last undecoded-free frame outlives this activity instance; it stays null
	 * until the first frame arrives, and the surface click does nothing until then.
	 */
	public static Bitmap bmpDevice = null;
	ImageView imgProduct = null;
	ListView listDetecttype = null;
	CompareListAdapter listAdapter = null;
	ArrayList<String> arrMaonang = null;
	ArrayList<String> arrToupi = null;
	ArrayList<String> arrFazhi = null;
	ArrayList<String> arrPizhixian = null;
	ArrayList<String> arrGuomin = null;
	private List<String> data_list;
	private ArrayAdapter<String> arr_adapter;

	private String FolderName = "HotScalp";
	private String SETTING_FOLDER = "settings";

	Spinner spDetecttype = null;
	/**
	 * Image loaded by the last getData call; null when its file is missing or does not decode, in
	 * which case tapping the image shows no dialog.
	 */
	Bitmap bmptoShow = null;

	/**
	 * Name of the selected list entry, used by getData as the image file name, so it must be set
	 * before getData is called.
	 */
	private String curSelectedItem = null;

	private String APPNAME = "HotScalp";
	private IWXAPI wxApi;

	private String APP_ID = "YOUR_WECHAT_APP_ID";

	private Handler mWifiHandler = null;

	/**
	 * Flipped by mWifiHandler and read by the frame runnable, both on the main thread, so no
	 * synchronization is needed.
	 */
	private boolean mbPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_compare);

		mConfig = new ConfigUtil(this);

		// Only the language is compared, not the country, so any "zh" locale, for example zh_TW,
		// also gets the _ch files, and an unmatched language falls back to the same files as
		// English.
		Configuration config = MyApplication.getContext().getResources().getConfiguration();

		if (config.locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
			strMaonangfile = "maonang_ch.properties";
			strToupifile = "toupi_ch.properties";
			strFazhifile = "fazhi_ch.properties";
			strPizhixianfile = "pizhixian_ch.properties";
			strGuominfile = "guomin_ch.properties";
		} else if ((config.locale.getLanguage()
				.equals(new Locale("ja", "JP").getLanguage()))) {
			strMaonangfile = "maonang_ja.properties";
			strToupifile = "toupi_ja.properties";
			strFazhifile = "fazhi_ja.properties";
			strPizhixianfile = "pizhixian_ja.properties";
			strGuominfile = "guomin_ja.properties";
		} else if (config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			strMaonangfile = "maonang_en.properties";
			strToupifile = "toupi_en.properties";
			strFazhifile = "fazhi_en.properties";
			strPizhixianfile = "pizhixian_en.properties";
			strGuominfile = "guomin_en.properties";
		} else { // 其它语言环境 
			strMaonangfile = "maonang_en.properties";
			strToupifile = "toupi_en.properties";
			strFazhifile = "fazhi_en.properties";
			strPizhixianfile = "pizhixian_en.properties";
			strGuominfile = "guomin_en.properties";
		}

		// The order here fixes the spinner positions 0 to 4 that onItemSelected and getData switch
		// on, so the three must stay in step.
		data_list = new ArrayList<String>();
		data_list.add(getString(R.string.str_detect_maonang));
		data_list.add(getString(R.string.str_detect_toupidusu));
		data_list.add(getString(R.string.str_detect_fazhijiance));
		data_list.add(getString(R.string.str_detect_pizhixian));
		data_list.add(getString(R.string.str_detect_guominxing));

		arr_adapter = new ArrayAdapter<String>(CompareActivity.this,
				R.layout.spinner_list, data_list) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// A fresh row is inflated for every call and convertView is ignored; the selected
				// row is drawn white and every other row gets the tint 0xffece4f6.
				View view = View.inflate(getContext(),
						R.layout.spinner_list_item, null);

				final TextView spinner_label = view
						.findViewById(R.id.spinner_item_label);
				spinner_label.setGravity(Gravity.CENTER);
				spinner_label.setText(data_list.get(position));

				if (spDetecttype.getSelectedItemPosition() == position) {
					view.setBackgroundColor(Color.WHITE);
				} else {
					view.setBackgroundColor(0xffece4f6);
				}
				return view;
			}
		};
		arr_adapter.setDropDownViewResource(R.layout.spinner_list_item);

		listAdapter = new CompareListAdapter(new ArrayList<String>(),
				CompareActivity.this);
		// initView needs arr_adapter and listAdapter already built, and loadData must fill the
		// five lists before the spinner reports a selection, because onItemSelected reads them
		// without a null check.
		initView();

		loadData();

		// Created without a Looper argument on the main thread, so handleMessage runs there too.
		mWifiHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 3: 切换实时画面的暂停状态
				if (msg.what == 3) {
					mbPaused = !mbPaused;
				}
			};
		};

		wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		wxApi.registerApp(APP_ID);
	}

	private void initView() {

		txtReason = findViewById(R.id.compare_reasons);
		txtSuggestion = findViewById(R.id.compare_suggestions);
		spDetecttype = findViewById(R.id.sp_detecttype);
		imgDetectType = findViewById(R.id.img_detecttype);
		imgProduct = findViewById(R.id.img_product);
		imgSrcview = findViewById(R.id.img_src);
		imgDeviceholder = imgSrcview.getHolder();
		imgSrcview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmpDevice != null) {
					Intent intentItem = new Intent();
					intentItem.setClass(CompareActivity.this,
							RealtimeActivity.class);

					// With SINGLE_TOP an existing RealtimeActivity at the top of the stack is
					// reused instead of a second one being stacked.
					intentItem.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentItem.putExtra("mode", 2);
					startActivity(intentItem);
				}
			}
		});
		imgDetectType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmptoShow != null) {
					LoadingDialog.showImageDialog(CompareActivity.this,
							bmptoShow);
				}
			}
		});
		// 为下拉列表配置适配器
		spDetecttype.setAdapter(arr_adapter);

		spDetecttype
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// An empty category changes nothing, so the previous category's list and
						// texts stay on screen; otherwise the first row is selected and its result
						// 0 is shown.
						switch (position) {
						case 0:
							if (arrMaonang.size() > 0) {
								listAdapter.setList(arrMaonang);
								listAdapter.notifyDataSetChanged();
								listAdapter.setSelectIndex(0);
								curSelectedItem = listAdapter.getItem(0)
										.toString();
								getData(0);

							}
							break;
						case 1:
							if (arrToupi.size() > 0) {
								listAdapter.setList(arrToupi);
								listAdapter.notifyDataSetChanged();
								listAdapter.setSelectIndex(0);
								curSelectedItem = listAdapter.getItem(0)
										.toString();
								getData(0);
							}
							break;
						case 2:
							if (arrFazhi.size() > 0) {
								listAdapter.setList(arrFazhi);
								listAdapter.notifyDataSetChanged();
								listAdapter.setSelectIndex(0);
								curSelectedItem = listAdapter.getItem(0)
										.toString();
								getData(0);
							}
							break;
						case 3:
							if (arrPizhixian.size() > 0) {
								listAdapter.setList(arrPizhixian);
								listAdapter.notifyDataSetChanged();
								listAdapter.setSelectIndex(0);
								curSelectedItem = listAdapter.getItem(0)
										.toString();
								getData(0);
							}
							break;
						case 4:
							if (arrGuomin.size() > 0) {
								listAdapter.setList(arrGuomin);
								listAdapter.notifyDataSetChanged();
								listAdapter.setSelectIndex(0);
								curSelectedItem = listAdapter.getItem(0)
										.toString();
								getData(0);
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		listDetecttype = findViewById(R.id.list_detecttype);
		listDetecttype.setAdapter(listAdapter);

		// Sets the selection and curSelectedItem before getData, which needs the name for the
		// image path.
		listDetecttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				listAdapter.setSelectIndex(position);
				curSelectedItem = listAdapter.getItem(position).toString();

				listAdapter.notifyDataSetChanged();
				getData(position);
			}
		});
	}

	// 结果文件名
	String strMaonangfile = "";
	String strToupifile = "";
	String strFazhifile = "";
	String strPizhixianfile = "";
	String strGuominfile = "";

	/**
	 * The file is chosen from the spinner's current position rather than passed in, and a position
	 * outside 0 to 4 returns without touching the views.
	 */
	private void getData(int index) {
		String strresultfile = "";
		switch (spDetecttype.getSelectedItemPosition()) {
		case 0:
			strresultfile = strMaonangfile;
			break;
		case 1:
			strresultfile = strToupifile;
			break;
		case 2:
			strresultfile = strFazhifile;
			break;
		case 3:
			strresultfile = strPizhixianfile;
			break;
		case 4:
			strresultfile = strGuominfile;
			break;
		default:
			return;
		}
		// Column 0 of each row holds the entry name read by loadData; here, for index 2 in the
		// second category, the keys read are "result[2][1]" for the reason, "result[2][2]" for the
		// suggestion and "result[2][3]" for the product image path, all from strToupifile.
		String strReason = mConfig.getConfigProperties(strresultfile,
				"result[" + Integer.toString(index) + "][1]");
		String strSuggestion = mConfig.getConfigProperties(strresultfile,
				"result[" + Integer.toString(index) + "][2]");
		String strImg = mConfig.getConfigProperties(strresultfile,
				"result[" + Integer.toString(index) + "][3]");

		this.txtReason.setText(strReason);
		this.txtSuggestion.setText(strSuggestion);

		// For a selected entry named "A" this reads filesDir/settings/A.jpg; decodeFile returns
		// null when it cannot decode the file, which clears the view.
		String strfilepath = getFilesDir() + "/" + SETTING_FOLDER + "/"
				+ curSelectedItem + ".jpg";
		bmptoShow = BitmapFactory.decodeFile(strfilepath);
		imgDetectType.setImageBitmap(bmptoShow);


		// The value of column 3 is treated as a full file path, not as a name under filesDir.
		Bitmap bmp = BitmapFactory.decodeFile(strImg);
		imgProduct.setImageBitmap(bmp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set on the shared HotUAV2 instance at every resume, after the views and
		// mWifiHandler exist.
		HotUAV2.getInstance().setJpegListener(mjpgListener);
		HotUAV2.getInstance().setMsgMcuListener(mMsgListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each of the five files must hold a "counts" key parsable as an int, or Integer.parseInt
	 * throws and onCreate fails; a count of 0 gives an empty list, which the spinner then skips.
	 */
	private void loadData() {
		int counts = 0;

		counts = Integer.parseInt(mConfig.getConfigProperties(strMaonangfile,
				"counts"));
		arrMaonang = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {
			String detectname = mConfig.getConfigProperties(strMaonangfile,
					"result[" + Integer.toString(i) + "][0]");
			arrMaonang.add(detectname);
		}

		counts = Integer.parseInt(mConfig.getConfigProperties(strToupifile,
				"counts"));
		arrToupi = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {
			String detectname = mConfig.getConfigProperties(strToupifile,
					"result[" + Integer.toString(i) + "][0]");
			arrToupi.add(detectname);
		}

		counts = Integer.parseInt(mConfig.getConfigProperties(strFazhifile,
				"counts"));
		arrFazhi = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {
			String detectname = mConfig.getConfigProperties(strFazhifile,
					"result[" + Integer.toString(i) + "][0]");
			arrFazhi.add(detectname);
		}

		counts = Integer.parseInt(mConfig.getConfigProperties(strPizhixianfile,
				"counts"));
		arrPizhixian = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {
			String detectname = mConfig.getConfigProperties(strPizhixianfile,
					"result[" + Integer.toString(i) + "][0]");
			arrPizhixian.add(detectname);
		}

		counts = Integer.parseInt(mConfig.getConfigProperties(strGuominfile,
				"counts"));
		arrGuomin = new ArrayList<String>();
		for (int i = 0; i < counts; i++) {
			String detectname = mConfig.getConfigProperties(strGuominfile,
					"result[" + Integer.toString(i) + "][0]");
			arrGuomin.add(detectname);
		}
	}

	private HotUAV2.JpegListener mjpgListener = new HotUAV2.JpegListener() {
		@Override
		public void showJpeg(byte[] arr, long arg1, byte length) {
			// Decoding and drawing move to the UI thread. While paused, frames are still decoded
			// but not stored or drawn, so bmpDevice keeps the last shown frame; so does a frame
			// that does not decode.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bitmap localBitmap = BitmapFactory.decodeByteArray(
							arr, 0, arr.length);
					if (localBitmap == null)
						return;
					if (!mbPaused) {
						// A mutable ARGB_8888 copy is kept so bmpDevice does not share the decoded
						// bitmap.
						bmpDevice = localBitmap.copy(Bitmap.Config.ARGB_8888, true);

						// lockCanvas returns null while the surface is not ready; then the frame
						// is stored in bmpDevice but not drawn.
						Canvas c = imgDeviceholder.lockCanvas();
						if (c != null) {
							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// The frame is stretched to the view's full size without keeping its
							// aspect ratio, so a 640x480 frame on a 1000x500 surface is drawn
							// 1000x500.
							c.drawBitmap(
									bmpDevice,
									null,
									new Rect(0, 0, imgSrcview.getWidth(),
											imgSrcview.getHeight()), null);
						}
						if (c != null)
							imgDeviceholder.unlockCanvasAndPost(c);
					}
				}
			});
		}
	};

	private HotUAV2.MsgFromMcuListener mMsgListener = new HotUAV2.MsgFromMcuListener() {
		@Override
		public void receiveMsg(final int type, int msgtype, int arg2) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only type 1 counts; msgtype and arg2 are ignored, and each type 1 message
					// flips the pause once, so a second one resumes drawing.
					if (type == 1)
					{
						mWifiHandler.sendEmptyMessage(3);
					}
				}
			});
		}
	};

	/**
	 * Public and taking a View, the form a layout's android:onClick handler needs; onBack runs the
	 * normal back handling while OnClose finishes directly.
	 */
	public void onBack(View view)
	{
		onBackPressed();
	}
	
	public void Sharetowx(View view)
	{
		ShareToFriends(SendMessageToWX.Req.WXSceneSession);
	}
	
	public void OnClose(View view)
	{
		finish();
	}
	/**
	 * Sends a capture of the whole window as the image, with flags used as the scene; Sharetowx
	 * passes WXSceneSession.
	 */
	public void ShareToFriends(int flags) {
		Bitmap drawingCache = getViewBp(getWindow().getDecorView());   
		//初始化WXImageObject和WXMediaMessage对象
		WXImageObject imageObject = new WXImageObject(drawingCache);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		
		//设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(drawingCache, 240, 180, true);
		msg.setThumbImage(thumbBmp);
		
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = flags;
		
		//调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
	
	/**
	 * Re-measures the view at its current size, lays it out at its current position and draws it
	 * into a new bitmap of that size, so a 1080x1920 decor view gives a 1080x1920 image; returns
	 * null only for a null view or a null bitmap.
	 */
	public static Bitmap getViewBp(View v) {
        if (null == v) {
            return null;
        }

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();

        // Warning: The result might be null,
        // largely depending on the attributes and context of the View.
        Bitmap bitmap = null; 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(v.getWidth(),View.MeasureSpec.EXACTLY),  
                    View.MeasureSpec.makeMeasureSpec(v.getHeight(),View.MeasureSpec.EXACTLY));

            v.layout((int)v.getX(), (int)v.getY(),(int)v.getX() + v.getMeasuredWidth(), (int)v.getY() + v.getMeasuredHeight());
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            v.measure(
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),  
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

            v.layout(0, 0,v.getMeasuredWidth(), v.getMeasuredHeight());
            // On older releases the view is measured with UNSPECIFIED specs, so its width comes
            // from its own content while the height is still the current one.
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (null == bitmap) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);

        // Filled white first so transparent parts of the window come out white in the image.
        canvas.drawColor(Color.WHITE);
        
        v.draw(canvas);
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();
        return bitmap;
    }
}
