/*
 * Keeps a process-wide list of registered Activities so they can all be finished at once.
 * getInstance creates the single instance lazily under a lock. addActivity appends, and exit
 * finishes every registered Activity in order, then empties the list.
 */
package com.evritec.mall.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录一组界面，需要时一起关闭
 */
public class ExitApplication {

	private static ExitApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// The list keeps a reference to each Activity until exit runs, and the same Activity can
		// be added more than once.
		activities.add(activity);
	}

	/** 关闭登记过的界面 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
