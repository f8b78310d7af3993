/*
 * Stores products in SQLite, with each photo held as a BLOB column. Callers build their own
 * ContentValues for insert and updateProduct, using bmpToByteArray for the photo. Every read goes
 * through query, which rebuilds Product objects and, for each row, writes the photo bytes to
 * files/products/<id>.jpg and records that path. Reading a product therefore rewrites its photo
 * file each time.
 */
package com.sysazo.hotscalp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The products table. Each photo is stored in the row; a product read back points at a copy of
 * it in the app's files/products/ folder, so that its photo can be decoded from a path.
 */
public class ProductSQLlite extends SQLiteOpenHelper {
	private static final String TABLE = "product";
	private final File mPhotoDir;

	public ProductSQLlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Only the File object is built here; query creates the folder before its first write.
		mPhotoDir = new File(context.getFilesDir(), "products");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns a key when the
		// inserted values carry none.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER,"
				+ " price TEXT, effect TEXT, photo BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(ContentValues values) {
		getWritableDatabase().insert(TABLE, null, values);
	}

	public List<Product> queryAllProduct() {
		return query(null, null);
	}

	/**
	 * Products whose name contains the text.
	 */
	public List<Product> queryProduct(String name) {
		return query("name LIKE ?", new String[]{"%" + name + "%"});
	}

	/**
	 * Returns null when there is no product with that id.
	 */
	public Product queryProductById(int id) {
		List<Product> list = query("_id = ?", new String[]{String.valueOf(id)});
		// _id is the primary key, so at most one row can match.
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteProduct(int id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
	}

	public void updateProduct(ContentValues values, String id) {
		getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{id});
	}

	public byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at the highest quality setting, so any transparency is
		// lost.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private List<Product> query(String selection, String[] args) {
		List<Product> list = new ArrayList<>();
		// Runs on every query; when the folder already exists it does nothing.
		mPhotoDir.mkdirs();
		try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, null)) {
			while (c.moveToNext()) {
				Product product = new Product();
				product.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
				product.setName(c.getString(c.getColumnIndexOrThrow("name")));
				product.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				product.setPrice(c.getString(c.getColumnIndexOrThrow("price")));
				product.setEffect(c.getString(c.getColumnIndexOrThrow("effect")));
				File photo = new File(mPhotoDir, product.get_id() + ".jpg");
				// An IOException is printed and the row is still added, with its path set as
				// usual.
				try (FileOutputStream out = new FileOutputStream(photo)) {
					out.write(c.getBlob(c.getColumnIndexOrThrow("photo")));
				} catch (IOException e) {
					e.printStackTrace();
				}
				product.setBitmapUri(photo.getAbsolutePath());
				list.add(product);
			}
		}
		return list;
	}
}
