/*
 * Title rows use ArrayAdapter's own view building, so title_item must be a lone TextView; the only
 * addition is marking one row activated.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sysazo.hairanalysis.R;

import java.util.List;

/**
 * A list of titles with the selected one marked.
 */
public class ListAdapter extends ArrayAdapter<String> {
	private int mSelectIndex = -1;

	public ListAdapter(List<String> list, Context context) {
		super(context, R.layout.title_item, list);
	}

	public void setList(List<String> list) {
		clear();
		addAll(list);
	}

	/**
	 * Does not notify the adapter, so visible rows change only on their next redraw or data
	 * change.
	 */
	public void setSelectIndex(int index) {
		mSelectIndex = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setActivated(position == mSelectIndex);
		return view;
	}
}
