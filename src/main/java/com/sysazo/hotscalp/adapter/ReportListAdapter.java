/*
 * Plain ArrayAdapter over folder names: report_item must be a lone TextView, and each string is
 * shown as it stands.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sysazo.hairanalysis.R;

import java.util.List;

/**
 * One grid cell a saved report, showing its folder name.
 */
public class ReportListAdapter extends ArrayAdapter<String> {

	public ReportListAdapter(Context context, List<String> list) {
		super(context, R.layout.report_item, list);
	}
}
