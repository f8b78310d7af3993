/*
 * Binds products to the product_hitem layout, reusing a recycled row when one is passed in and
 * otherwise inflating a new one.
 */
package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Product;

import java.util.List;

/**
 * Products side by side: each one's photo, decoded from its path, over its name.
 */
public class HorizontalListViewAdapter extends ArrayAdapter<Product> {

	public HorizontalListViewAdapter(Context context, List<Product> list) {
		super(context, R.layout.product_hitem, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_hitem, parent, false);
		// The photo is decoded from its file path again on every getView, at full size; a path
		// that cannot be decoded gives a null bitmap, which leaves the image empty.
		Product product = getItem(position);
		((ImageView) convertView.findViewById(R.id.hitem_photo))
				.setImageBitmap(BitmapFactory.decodeFile(product.getBitmapUri()));
		((TextView) convertView.findViewById(R.id.hitem_name)).setText(product.getName());
		return convertView;
	}
}
