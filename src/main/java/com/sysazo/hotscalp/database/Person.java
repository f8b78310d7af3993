/*
 * Plain serializable holder of one row of PersonSQLlite's table; every column except the id is
 * kept as a string.
 */
package com.sysazo.hotscalp.database;

import java.io.Serializable;

/**
 * A salon member. Sex is "0" for a man and "1" for a woman.
 */
public class Person implements Serializable {
	/**
	 * Row key assigned by the database; updatePerson and deletePerson match rows on it.
	 */
	private int _id;
	private String name;
	private String age;
	private String sex;
	private String phone;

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
