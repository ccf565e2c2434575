/*
 * Application class that enables MultiDex and, on each process start, clears the eim_login_set
 * preferences before exposing itself through getInstance.
 */
package com.galbevel.EMBAGOLF.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class LMApplication extends MultiDexApplication {

	private static LMApplication instance;
	protected SharedPreferences preferences;

	public static LMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		// Assigned last, so getInstance returns null until onCreate has run.
		instance = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
