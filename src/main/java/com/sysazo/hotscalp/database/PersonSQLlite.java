/*
 * Wraps the person table in SQLite: it creates the table on first open and maps Person objects to
 * and from rows through toValues and query. Each write opens a writable database on the call. All
 * reads go through query, which returns rows ordered by _id. onUpgrade is empty, so a version
 * change leaves the table as it is.
 */
package com.sysazo.hotscalp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The members table.
 */
public class PersonSQLlite extends SQLiteOpenHelper {
	private static final String TABLE = "person";

	public PersonSQLlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, age TEXT, sex TEXT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addPerson(Person person) {
		// toValues leaves out _id, so the database picks a new key and the object's own id is
		// ignored.
		getWritableDatabase().insert(TABLE, null, toValues(person));
	}

	public List<Person> queryAllPerson() {
		return query(null, null);
	}

	/**
	 * Members whose name contains the text.
	 */
	public List<Person> queryPerson(String name) {
		// The text is bound as a parameter and wrapped in % signs, so "an" matches "Anna" and
		// "Dan", since SQLite's LIKE ignores ASCII case. An empty string matches every row.
		return query("name LIKE ?", new String[]{"%" + name + "%"});
	}

	public void updatePerson(Person person) {
		getWritableDatabase().update(TABLE, toValues(person), "_id = ?",
				new String[]{String.valueOf(person.get_id())});
	}

	public void deletePerson(int id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
	}

	private ContentValues toValues(Person person) {
		ContentValues values = new ContentValues();
		values.put("name", person.getName());
		values.put("age", person.getAge());
		values.put("sex", person.getSex());
		values.put("phone", person.getPhone());
		return values;
	}

	private List<Person> query(String selection, String[] args) {
		List<Person> list = new ArrayList<>();
		// try-with-resources closes the cursor even if a column lookup throws.
		try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id")) {
			while (c.moveToNext()) {
				Person person = new Person();
				person.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
				person.setName(c.getString(c.getColumnIndexOrThrow("name")));
				person.setAge(c.getString(c.getColumnIndexOrThrow("age")));
				person.setSex(c.getString(c.getColumnIndexOrThrow("sex")));
				person.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
				list.add(person);
			}
		}
		return list;
	}
}
