/*
 * Edits one product on a form: onCreate fills name, effect, price, type spinner and photo from the
 * Product in the "product" extra, and onClick reads the form back into that same object. Choosing
 * a photo starts the system picker with request 1004, and onActivityResult puts the picked file's
 * path into the product and its picture on screen, so a later modify carries the new photo. The
 * held product is the only state the callbacks share.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Product;

/**
 * Shows the product passed in the "product" extra for editing. Modify returns result 3 with the
 * edited product in "product", delete returns result 2 with its id in "_id", cancel just
 * finishes. Nothing is stored here.
 */
public class product_detail_activity extends Activity implements View.OnClickListener {
	/**
	 * The caller tells modify and delete apart by these codes; cancel sets none, so the caller
	 * gets the platform default RESULT_CANCELED.
	 */
	private static final int DELETE_RESULTCODE = 2;
	private static final int UPDATE_RESULTCODE = 3;
	private EditText nameView;
	private EditText effectView;
	private EditText priceView;
	private Spinner TypeView;
	private ImageView image_photo;
	/**
	 * Set in onCreate and changed only by modify and by a photo pick; its _id is never changed
	 * here.
	 */
	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen requests come before setContentView, because requesting a
		// window feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_detail_product);

		findViewById(R.id.btn_modify).setOnClickListener(this);
		findViewById(R.id.detail_product_delete).setOnClickListener(this);
		findViewById(R.id.detail_product_cancel).setOnClickListener(this);
		findViewById(R.id.btn_choose).setOnClickListener(this);
		nameView = findViewById(R.id.insert_edit_product_name);
		effectView = findViewById(R.id.insert_edit_product_effect);
		priceView = findViewById(R.id.insert_edit_product_price);
		image_photo = findViewById(R.id.image_phpto);
		// The spinner positions are the type codes, as in product_add_activity.
		TypeView = findViewById(R.id.spinner_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.detect_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TypeView.setAdapter(adapter);

		// The extra must be present: without it product is null and the getters below throw.
		product = (Product) getIntent().getSerializableExtra("product");
		nameView.setText(product.getName());
		effectView.setText(product.getEffect());
		priceView.setText(product.getPrice());
		// The stored type is used directly as a spinner position, e.g. type 2 selects the third
		// entry of detect_types.
		TypeView.setSelection(product.getType());
		// A path that does not decode gives a null bitmap, which leaves the image view empty.
		image_photo.setImageBitmap(BitmapFactory.decodeFile(product.getBitmapUri()));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btn_modify:
				// The Editable text is turned into plain strings; the price stays a string,
				// exactly as typed.
				product.setName(String.valueOf(nameView.getText()));
				product.setEffect(String.valueOf(effectView.getText()));
				product.setPrice(String.valueOf(priceView.getText()));
				product.setType(TypeView.getSelectedItemPosition());
				// The whole product goes back, with its unchanged _id and any newly picked photo
				// path.
				intent.putExtra("product", product);
				setResult(UPDATE_RESULTCODE, intent);
				finish();
				break;
			case R.id.detail_product_delete:
				// Only the id goes back; anything typed into the form is not read.
				intent.putExtra("_id", product.get_id());
				setResult(DELETE_RESULTCODE, intent);
				finish();
				break;
			case R.id.detail_product_cancel:
				finish();
				break;
			case R.id.btn_choose:
				// 1004 is the request code that onActivityResult checks to recognise this pick.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1004);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked photo's file path, read through the MediaStore DATA column, replaces the
		// product's photo path. A pick that does not decode keeps the current photo.
		if (resultCode == RESULT_OK && requestCode == 1004) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			String path;
			// try-with-resources closes the cursor even when reading the column throws.
			try (Cursor c = getContentResolver().query(uri, filePathColumn, null, null, null)) {
				c.moveToFirst();
				// The DATA column holds a file path, the same kind of value that getBitmapUri
				// gives and decodeFile takes.
				path = c.getString(c.getColumnIndex(filePathColumn[0]));
			}
			Bitmap bm = BitmapFactory.decodeFile(path);
			if (bm != null) {
				product.setBitmapUri(path);
				image_photo.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
