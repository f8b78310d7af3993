package com.sysazo.hotscalp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Product;

import java.util.List;

/**
 * Products side by side: each one's photo, decoded from its path, over its name.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Product> mList;

	public HorizontalListViewAdapter(Context context, List<Product> list) {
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
		return mList.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_hitem, parent, false);
		Product product = mList.get(position);
		((ImageView) convertView.findViewById(R.id.hitem_photo))
				.setImageBitmap(BitmapFactory.decodeFile(product.getBitmapUri()));
		((TextView) convertView.findViewById(R.id.hitem_name)).setText(product.getName());
		return convertView;
	}
}
