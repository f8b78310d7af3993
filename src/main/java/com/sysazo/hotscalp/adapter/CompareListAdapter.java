/*
 * Reuses ListAdapter unchanged: the same title rows, with the row at the selected index activated.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;

import java.util.List;

/**
 * The entries of one compare category, the selected one marked.
 */
public class CompareListAdapter extends ListAdapter {

	public CompareListAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
