/*
 * A static list holds registered activities without duplicates until they are removed or cleared,
 * so it keeps strong references to them until then.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一组页面，便于一起关闭
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void removeAllActivity() {
        // The loop runs over a copy because finishing an activity may call removeActivity and
        // modify the list mid-iteration. Activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
