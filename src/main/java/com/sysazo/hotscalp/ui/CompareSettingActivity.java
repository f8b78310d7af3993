/*
 * Edits the per-category properties files through ConfigUtil. The file suffix is chosen once from
 * the locale. Choosing a spinner category builds the file name, reads its counts entry and lists
 * each result[i][0]. Choosing a list row loads result[i][1] and result[i][2] into the two text
 * boxes. Saving writes those two keys back for the current row. fileName and curEntry carry the
 * state between these steps, so a save always uses the file and row that were loaded last.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hotscalp.adapter.CompareListAdapter;
import com.sysazo.hotscalp.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Editor of the compare files that CompareActivity reads for the current language: pick a
 * category and one of its entries, edit its reason and suggestion, and save them.
 */
public class CompareSettingActivity extends Activity {
	// Spinner positions 0 to 4, in CompareActivity's order.
	private static final String[] CATEGORY_FILES = {"maonang", "toupi", "fazhi", "pizhixian", "guomin"};
	private ConfigUtil config = null;
	private CompareListAdapter listAdapter = null;
	private EditText editReason = null;
	private EditText editSuggestion = null;
	private String fileSuffix = "_en.properties";
	/**
	 * Null until the spinner's first onItemSelected, which Android delivers for the initial
	 * position once the spinner is laid out.
	 */
	private String fileName = null;
	private int curEntry = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_compare_setting);
		config = new ConfigUtil(this);
		// The same choice of files as CompareActivity: Chinese, Japanese, else English.
		String language = MyApplication.getContext().getResources().getConfiguration().locale.getLanguage();
		// Only the language part is compared, so zh-TW also gets the Chinese files.
		if (language.equals(Locale.CHINA.getLanguage())) {
			fileSuffix = "_ch.properties";
		} else if (language.equals(Locale.JAPAN.getLanguage())) {
			fileSuffix = "_ja.properties";
		}

		editReason = findViewById(R.id.edit_reason);
		editSuggestion = findViewById(R.id.edit_suggestion);
		Spinner spCategory = findViewById(R.id.sp_category);
		ArrayAdapter<CharSequence> categories = ArrayAdapter.createFromResource(this,
				R.array.compare_categories, android.R.layout.simple_spinner_item);
		categories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categories);
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectCategory(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listAdapter = new CompareListAdapter(new ArrayList<String>(), this);
		ListView listEntries = findViewById(R.id.list_entries);
		listEntries.setAdapter(listAdapter);
		listEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectEntry(position);
			}
		});
	}

	/**
	 * Lists the category's entries from "counts" and result[i][0], and opens the first.
	 */
	private void selectCategory(int position) {
		// The spinner position indexes CATEGORY_FILES directly, so the compare_categories array
		// has to list its items in the same order; position 2 under a Japanese locale gives
		// fazhi_ja.properties.
		fileName = CATEGORY_FILES[position] + fileSuffix;
		// parseInt throws NumberFormatException when the value is null or not a whole number.
		int counts = Integer.parseInt(config.getConfigProperties(fileName, "counts"));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < counts; i++) {
			names.add(config.getConfigProperties(fileName, "result[" + i + "][0]"));
		}
		listAdapter.setList(names);
		// Entry 0 is opened on every category change, so the boxes show the first entry of the new
		// file.
		selectEntry(0);
	}

	private void selectEntry(int index) {
		curEntry = index;
		// The adapter is given the index and then refreshed so the highlighted row follows the
		// selection.
		listAdapter.setSelectIndex(index);
		listAdapter.notifyDataSetChanged();
		editReason.setText(config.getConfigProperties(fileName, "result[" + index + "][1]"));
		editSuggestion.setText(config.getConfigProperties(fileName, "result[" + index + "][2]"));
	}

	public void OnbtnSaveCompare(View view) {
		// Only the reason and suggestion keys are written; the entry's name result[i][0] and
		// counts are left as they are.
		config.writeDataToLocalFile(fileName, "result[" + curEntry + "][1]", editReason.getText().toString());
		config.writeDataToLocalFile(fileName, "result[" + curEntry + "][2]", editSuggestion.getText().toString());
		Toast.makeText(this, R.string.str_save_done, Toast.LENGTH_SHORT).show();
	}

	public void onBack(View view) {
		onBackPressed();
	}
}
