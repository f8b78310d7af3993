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
 * A list of titles with the selected one marked.
 */
public class ListAdapter extends BaseAdapter {
	private List<String> mList;
	private final Context mContext;
	private int mSelectIndex = -1;

	public ListAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	public void setList(List<String> list) {
		mList = list;
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.title_item, parent, false);
		TextView text = (TextView) convertView;
		text.setText(mList.get(position));
		text.setSelected(position == mSelectIndex);
		return convertView;
	}
}
