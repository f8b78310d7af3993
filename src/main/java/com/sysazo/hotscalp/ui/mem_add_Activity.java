/*
 * Collects a new member's name, age, phone and sex, stores them as a Person through PersonSQLlite,
 * and then closes with result code 1. onCreate opens the database and calls initView, which binds
 * the fields and registers this activity as the click listener. onClick routes taps to confirm,
 * cancel or the sex toggle. The sex choice is kept only in mbWomanSelect and in the two images'
 * drawables, and onConfigurationChanged rebuilds the layout while carrying over the typed text and
 * that choice.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Person;
import com.sysazo.hotscalp.database.PersonSQLlite;
import com.sysazo.hotscalp.util.PreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class mem_add_Activity extends Activity implements View.OnClickListener {
	private TextView textName;
	private TextView textAge;
	private TextView textSex;
	private TextView textphone;
	private Button btnAdd;
	private Button btnCancel;
	private EditText nameView;
	private EditText ageView;
	private EditText phoneView;
	private ImageView imageWomen;
	private ImageView imageMan;
	/**
	 * Becomes true only after the woman image is tapped, so a member saved with no tap at all gets
	 * sex "0".
	 */
	private Boolean mbWomanSelect = false;
	private PersonSQLlite db;
	private final static int INSERT_RESULTCODE = 1;
	private PreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		preferenceUtil = new PreferenceUtil(getApplicationContext());
		setContentView(R.layout.activity_add_member);
		// Opens the same "scalp_person.db" file at version 1 that the member detail screen opens.
		db = new PersonSQLlite(mem_add_Activity.this, "scalp_person.db", null, 1);
		initView();
	}

	/**
	 * Must run after setContentView, because it looks up views in the current layout; it is called
	 * again after each re-inflation.
	 */
	private void initView() {
		btnAdd = findViewById(R.id.btn_confirm);
		btnAdd.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		nameView = findViewById(R.id.insert_edit_name);
		ageView = findViewById(R.id.insert_edit_age);
		phoneView = findViewById(R.id.insert_edit_phone);

		imageWomen = findViewById(R.id.sex_woman);
		 imageWomen.setOnClickListener(this);
		 imageMan = findViewById(R.id.sex_man);
		 imageMan.setOnClickListener(this);
		 
		textName = findViewById(R.id.insert_text_name);
		textAge = findViewById(R.id.insert_text_age);
		textSex = findViewById(R.id.insert_text_sex);
		textphone = findViewById(R.id.insert_text_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirm();
			break;
		case R.id.btn_cancel:
			cancel();
			break;
 		case R.id.sex_woman:
			// Both images are swapped together, so exactly one of them shows the selected
			// drawable.
			mbWomanSelect = true;
			imageWomen.setImageResource(R.drawable.women_sel);
			imageMan.setImageResource(R.drawable.man_unsel);		 
			break;
	 	case R.id.sex_man:
			mbWomanSelect = false ;
			imageWomen.setImageResource(R.drawable.women_unsel);
			imageMan.setImageResource(R.drawable.man_sel);
			break;

		default:
			break;
		}
	}

	private void confirm() {
		String name = String.valueOf(nameView.getText());		
		String age = String.valueOf(ageView.getText());
		String phone =String.valueOf(phoneView.getText());
		// Name is checked before age, so only the first empty field is reported, and phone may
		// stay empty. Text is not trimmed, so a single space passes the check.
		if (name.equals("")) {
			Toast.makeText(mem_add_Activity.this,
					R.string.str_name_not_empty, Toast.LENGTH_SHORT).show();
		} else if (age.equals("")){
			Toast.makeText(mem_add_Activity.this,
					R.string.str_age_not_empty, Toast.LENGTH_SHORT).show();
		} else {
			Person person = new Person();
			person.setName(name);			 			
			// Sex is stored as a string: "1" for woman and "0" for man.
			if (mbWomanSelect){
				person.setSex("1");
			}else{
				person.setSex("0");
			}			
			person.setAge(age);
			person.setPhone(phone);
			db.addPerson(person);
			Toast.makeText(mem_add_Activity.this, R.string.str_add_ok,
					Toast.LENGTH_SHORT).show();
			// Result code 1 tells the caller that a row was added; cancel finishes without setting
			// a result.
			setResult(INSERT_RESULTCODE);
			finish();
		}

	}

	// 校验手机号是否合法
	public boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return false;
		else if (phoneNumber.length() != 11)
			return false;
		else {
			for (int i = 0; i < 11; i++) {
				if (!PhoneNumberUtils.isISODigit(phoneNumber.charAt(i)))
					return false;
			}
			// After the length and digit checks, the pattern accepts the 11 characters only when
			// the leading three or four digits match one of the listed prefixes and the last eight
			// are digits.
			Pattern p = Pattern
					.compile("^((13[^4,\\D])|(134[^9,\\D])|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(phoneNumber);
			return m.matches();
		}
	}

	private void cancel() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_add_member);

		// setContentView has already replaced the layout, but these fields still point at the old
		// views until initView rebinds them, so the typed text is read from the old views here.
		String sname = nameView.getText().toString();
		String sage = ageView.getText().toString();
		String sphone = phoneView.getText().toString();
		initView();

		nameView.setText(sname);
		ageView.setText(sage);
		phoneView.setText(sphone);
		
		// The new layout starts with its default drawables, so the sex images are redrawn from the
		// saved flag.
		if (mbWomanSelect){
			imageWomen.setImageResource(R.drawable.women_sel);
			imageMan.setImageResource(R.drawable.man_unsel);	
		}else{
			imageWomen.setImageResource(R.drawable.women_unsel);
			imageMan.setImageResource(R.drawable.man_sel);
		}
	}
}
