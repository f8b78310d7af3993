package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;

import java.util.List;

/**
 * One grid cell a saved report, showing its folder name.
 */
public class ReportListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mList;

	public ReportListAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.report_item, parent, false);
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}
}
