/*
 * Serializable holder of one row as ProductSQLlite reads it back; bitmapUri holds a file path that
 * the reader writes, not a column of the table.
 */
package com.sysazo.hotscalp.database;

import java.io.Serializable;

/**
 * A salon product. Type is the detect type it serves: 0 water and oil, 1 pores, 2 sensitivity,
 * 3 damage, 4 density. BitmapUri is the path of a file holding its photo.
 */
public class Product implements Serializable {
	private int _id;
	private String name;
	/**
	 * Kept in the table's INTEGER type column; price and effect stay strings.
	 */
	private int type;
	private String price;
	private String effect;
	private String bitmapUri;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getBitmapUri() {
		return bitmapUri;
	}

	public void setBitmapUri(String bitmapUri) {
		this.bitmapUri = bitmapUri;
	}
}
