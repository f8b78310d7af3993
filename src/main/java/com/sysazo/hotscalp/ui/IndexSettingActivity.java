/*
 * Shows a full screen settings menu with the screen kept on, whose two buttons open
 * ProductsActivity and SettingActivity, while onBack runs the normal back handling.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sysazo.hairanalysis.R;

public class IndexSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_index_setting);
	}
	
	/**
	 * 产品详情 
	 * @param v
	 */
	public void pressBtnProducts(View v) {
		 
		startActivity(new Intent(this, ProductsActivity.class));
	}
	
	/**
	 * 系统设置 
	 * @param v
	 */
	public void pressBtnSettings(View v) {
		 
		startActivity(new Intent(this, SettingActivity.class));
	}
	
	public void onBack(View view)
	{
		onBackPressed();
	}
}
