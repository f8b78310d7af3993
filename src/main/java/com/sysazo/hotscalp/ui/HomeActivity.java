/*
 * Starts the app's home screen in full screen with the screen kept on, and in onCreate launches a
 * background thread that calls copyImg2SD(false) on a ConfigUtil, keeping that work off the main
 * thread. Its buttons open the member list, member entry and settings screens.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.util.ConfigUtil;

public class HomeActivity extends Activity {

	ConfigUtil mConfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);
		
        mConfig = new ConfigUtil(this);
        
        // The thread is not joined, so the screens opened from here may start before copying ends.
        new Thread()
        {
        	public void run() {
        		super.run();
        		mConfig.copyImg2SD(false);
        	};
        }.start();
	}
	
	/**
	 * 会员信息
	 * @param v
	 */
	public void pressBtnMember(View v) {
		 
		startActivity(new Intent(this, MemberActivity.class));
	}
	
	/**
	 * 会员录入
	 * @param v
	 */
	public void pressBtnMemberAdd(View v) {
			 
		startActivity(new Intent(this,mem_add_Activity.class));
	}
	
	/**
	 * 设置
	 * @param v
	 */
	public void pressBtnSetting(View v) {
		
		startActivity(new Intent(this, IndexSettingActivity.class));
	}
	
	public void onBack(View view)
	{
		onBackPressed();
	}
}
