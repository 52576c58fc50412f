/*
 * Intent extra keys for the on-road screens. OnRoadIntents puts the topic id and the same-city,
 * topic, video-share and edit-page flags on the sharing routes. RouterHelper puts the story id,
 * city code and description on the report route.
 */
package com.bririrex.app.ui.router.onroad;

public class OnRoadExtras {

    public static final String KEY_SAME_CITY_INTENT = "key_same_city_intent";
    public static final String KEY_TOPIC_INTENT = "key_topic_intent";
    public static final String KEY_ENTRY_TYPE_INTENT = "key_entry_type_intent";
    public static final String KEY_EXTRA_VIDEO_SHARE = "extra_video_share";

    public static final String KEY_SELECT_INTER_EDIT_PAGE = "select_inter_edit_page";

    public static final String KEY_TOPIC_ID = "topic_id";


    public static final String KEY_STORY_ID = "story_id";
    public static final String KEY_CITY_CODE = "city_code";
    public static final String KEY_REPORT_DES = "report_des";

    public static final String KEY_CITY_NAME = "cityName";
}
