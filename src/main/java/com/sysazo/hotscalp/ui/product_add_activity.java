/*
 * Builds a new Product from a form: name, effect, price, a type chosen in a spinner, and a photo
 * picked from the gallery. Nothing is stored here. confirm packs the Product into the result
 * intent under "product" with result code 1, and the caller receives it. The photo path is set by
 * onActivityResult when the picker launched from onClick returns, and confirm will not finish
 * until a photo has been decoded.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Product;
import com.sysazo.hotscalp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class product_add_activity extends Activity implements View.OnClickListener {
	private Button btnAdd;
	private Button btnCancel;
	private Button btnSelect;
	private EditText nameView;
	private EditText effectView;
	private EditText priceView;
	private Spinner TypeView;
	private ImageView image_photo;
	private List<String> data_list;
	private ArrayAdapter<String> arr_adapter;
	private final static int INSERT_RESULTCODE = 1;
	private PreferenceUtil preferenceUtil;
	/**
	 * Both fields are set together when a picture is chosen. bmpPhoto gates confirm, and bmpUri is
	 * the file path sent with the product.
	 */
	private Bitmap bmpPhoto = null;
	private String bmpUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_add_product);
		preferenceUtil = new PreferenceUtil(getApplicationContext());
		// The spinner position becomes the product type, so the order of these five entries
		// defines type values 0 to 4.
		data_list = new ArrayList<>();
		data_list.add(getString(R.string.str_wateroil));
		data_list.add(getString(R.string.str_maokong));
		data_list.add(getString(R.string.str_sensitive));
		data_list.add(getString(R.string.str_damaged));
		data_list.add(getString(R.string.str_density));
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		initView();
	}

	public void initView() {
		btnAdd = findViewById(R.id.insert_product_confirm);
		btnAdd.setOnClickListener(this);

		btnCancel = findViewById(R.id.insert_product_cancel);
		btnCancel.setOnClickListener(this);
		btnSelect = findViewById(R.id.btn_choose);
		btnSelect.setOnClickListener(this);

		nameView = findViewById(R.id.insert_edit_product_name);
		effectView = findViewById(R.id.insert_edit_product_effect);
		priceView = findViewById(R.id.insert_edit_product_price);
		TypeView = findViewById(R.id.spinner_type);
		image_photo = findViewById(R.id.image_phpto);
		TypeView.setAdapter(arr_adapter);
		TypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected item's view is restyled each time a choice is made, with larger,
				// right-aligned text.
				TextView tv = (TextView) view;
				tv.setTextSize(20.0f);
				tv.setGravity(Gravity.RIGHT);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.insert_product_confirm:
				confirm();
				break;
			case R.id.insert_product_cancel:
				cancel();
				break;
			case R.id.btn_choose:
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1004 is the value that onActivityResult checks before reading the
				// picked image.
				startActivityForResult(i, 1004);
				break;
			default:
				break;
		}
	}

	private void confirm() {
		String name = String.valueOf(nameView.getText());
		String effect = String.valueOf(effectView.getText());
		String price = String.valueOf(priceView.getText());
		// Returns the 0-based position in data_list, which is stored as the type.
		int type = TypeView.getSelectedItemPosition();
		if (name.equals("")) {
			Toast.makeText(product_add_activity.this,
					R.string.str_name_not_empty, Toast.LENGTH_SHORT).show();
		} else if (bmpPhoto == null) {
			Toast.makeText(product_add_activity.this,
					R.string.str_please_choose_pic, Toast.LENGTH_SHORT).show();
		} else {
			Product product = new Product();
			product.setName(name);
			product.setType(type);
			product.setPrice(price);
			product.setEffect(effect);
			// The millisecond clock is cast to int, which keeps only its low 32 bits, so the id
			// can be negative. Two products made in the same millisecond get the same id.
			product.set_id((int) System.currentTimeMillis());
			product.setBitmapUri(bmpUri);
			Intent intent = new Intent();
			intent.putExtra("product", product);
			// The caller gets the Product under "product". cancel uses the same code 1 but without
			// a data intent, so the two outcomes differ only in whether that extra is present.
			setResult(INSERT_RESULTCODE, intent);
			finish();

		}
	}

	private void cancel() {
		setResult(INSERT_RESULTCODE);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1004) {
			Uri uri = data.getData();
			// The gallery URI is turned into a file path by reading the MediaStore DATA column of
			// the first row of the query.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor c = this.getContentResolver().query(uri, filePathColumn, null,
					null, null);
			c.moveToFirst();
			String imgPath = c.getString(c.getColumnIndex(filePathColumn[0]));
			c.close();
			bmpUri = imgPath;
			displayImage(imgPath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void displayImage(String imagePath) {
		// decodeFile loads the whole image at full size. It returns null when the file cannot be
		// decoded, and in that case confirm keeps asking for a picture.
		bmpPhoto = BitmapFactory.decodeFile(imagePath);
		image_photo.setImageBitmap(bmpPhoto);
	}

}
