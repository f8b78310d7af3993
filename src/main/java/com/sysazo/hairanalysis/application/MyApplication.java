/*
 * Keeps the application context in a static field set in onCreate, so getContext returns null
 * until the Application exists; the open Person and the login flag live on the instance for
 * callers to set.
 */
package com.sysazo.hairanalysis.application;

import android.app.Application;
import android.content.Context;

import com.sysazo.hotscalp.database.Person;

/**
 * Keeps the application context for screens that have none at hand, and the member being
 * examined while a detection or a saved report is open.
 */
public class MyApplication extends Application {
	private static Context mContext;
	private Person mPerson;
	public boolean m_bLogined = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}

	public Person getPerson() {
		return mPerson;
	}

	public void setPerson(Person person) {
		mPerson = person;
	}
}
