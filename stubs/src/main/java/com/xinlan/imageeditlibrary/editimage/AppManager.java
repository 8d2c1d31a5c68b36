/*
 * Stand-in for com.xinlan.imageeditlibrary.editimage.AppManager (xinlan image-edit library): a
 * stack of the activities added to it, which it can finish one by one or all together.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Takes the activity off the stack and finishes it if it is not finishing already. */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
