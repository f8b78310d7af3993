/*
 * Fills the four-column list_row layout for each Product, reusing a recycled row when given, and
 * shows the type as the matching entry of the detect_types string array.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Product;

import java.util.List;

/**
 * One row a product, under the list's titles: name, type as its word, price, effect.
 */
public class ProductAdapter extends ArrayAdapter<Product> {

	public ProductAdapter(List<Product> list, Context context) {
		super(context, R.layout.list_row, list);
	}

	public void setList(List<Product> list) {
		clear();
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
		Product product = getItem(position);
		// The array is read from resources again for every row; product.getType() must be a valid
		// index into it, since a value outside it throws ArrayIndexOutOfBoundsException while the
		// row is built.
		String[] types = getContext().getResources().getStringArray(R.array.detect_types);
		((TextView) convertView.findViewById(R.id.row_text_1)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.row_text_2)).setText(types[product.getType()]);
		((TextView) convertView.findViewById(R.id.row_text_3)).setText(product.getPrice());
		((TextView) convertView.findViewById(R.id.row_text_4)).setText(product.getEffect());
		return convertView;
	}
}
