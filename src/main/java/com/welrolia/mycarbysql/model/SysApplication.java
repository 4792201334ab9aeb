/*
 * Process-wide singleton that collects every activity passed to addActivity, so exit() can finish
 * all of them at once.
 */
package com.welrolia.mycarbysql.model;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

//保存所有打开的Activity，退出时全部关闭
public class SysApplication {

    private static SysApplication instance;
    private final List<Activity> activities = new LinkedList<>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    //关闭所有Activity
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is emptied after finishing, so a second exit() does not finish the same
        // activities again.
        activities.clear();
    }
}
