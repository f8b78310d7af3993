/*
 * Fills the four-column list_row layout for each Person, reusing a recycled row when given.
 * setList replaces all entries through clear and addAll, and each of these notifies attached
 * views.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Person;

import java.util.List;

/**
 * One row a member, under the list's titles: name, age, sex as a word, phone.
 */
public class MemberListAdapter extends ArrayAdapter<Person> {

	public MemberListAdapter(List<Person> list, Context context) {
		super(context, R.layout.list_row, list);
	}

	public void setList(List<Person> list) {
		clear();
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
		Person person = getItem(position);
		((TextView) convertView.findViewById(R.id.row_text_1)).setText(person.getName());
		((TextView) convertView.findViewById(R.id.row_text_2)).setText(person.getAge());
		((TextView) convertView.findViewById(R.id.row_text_3)).setText(
				"1".equals(person.getSex()) ? R.string.str_woman : R.string.str_man);
		((TextView) convertView.findViewById(R.id.row_text_4)).setText(person.getPhone());
		return convertView;
	}
}
