/*
 * Opens TopicDetailActivity for either a topic id or a city name, and tags the intent with the
 * entry source. The two short overloads feed the three-argument one. That method leaves out a null
 * topic id and a null or empty city name, and always sets the entry type.
 */
package com.bririrex.app.ui.onroad.utils;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.ui.onroad.activity.TopicDetailActivity;

public class OnRoadStartHelper {
    public static final int ENTER_FROM_STORY_TAB = 1;
    public static final int ENTER_FROM_TOPIC_LIST = 2;

    /**
     * Boxes the id so the shared method can tell a given id apart from the city-name case, where
     * the id is null.
     */
    public static void routeToTopicDetail(Context context, long topicId, @Interfrom int entryType) {
        routeToTopicDetail(context, Long.valueOf(topicId), null, entryType);
    }

    public static void routeToTopicDetail(Context context, String cityName, @Interfrom int entryType) {
        routeToTopicDetail(context, null, cityName, entryType);
    }

    public static void routeToTopicDetail(Context context, Long topicId, String cityName, @Interfrom int entryType) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // Android requires this flag when startActivity is called from a non-Activity context, so
        // callers may pass any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (topicId != null) {
            intent.putExtra("topic_id", topicId);
        }
        if (cityName != null && !cityName.isEmpty()) {
            intent.putExtra("cityName", cityName);
        }
        // Attached even when neither topic_id nor cityName was put, so the detail screen always
        // receives an entry type.
        intent.putExtra("key_entry_type_intent", entryType);
        context.startActivity(intent);
    }

    public @interface Interfrom {
    }
}
