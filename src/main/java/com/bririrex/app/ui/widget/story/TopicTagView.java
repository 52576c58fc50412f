/*
 * Renders a story's topic chips plus an optional location chip in a flow layout, and each chip
 * opens a topic detail screen when tapped. updateTopics rebuilds all chips from scratch on every
 * call, so repeated calls never accumulate stale chips. init must run first to bind the flow
 * layout.
 */
package com.bririrex.app.ui.widget.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.TopicSimpleBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.onroad.utils.OnRoadStartHelper;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.FlowLayout;

import java.util.List;

public class TopicTagView extends FrameLayout {
    private final Context context;
    private FlowLayout topicLayout;

    public TopicTagView(Context context) {
        this(context, null);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        VViewInflate.inflate(R.layout.story_topic_view, this);
        topicLayout = findViewById(R.id.fl_story_topic);
    }

    public void updateTopics(List<TopicSimpleBean> topicList, String tag, @OnRoadStartHelper.Interfrom int from){
        // Clearing first stops chips from an earlier call from piling up alongside the new ones.
        topicLayout.removeAllViews();
        boolean hasTopic = !CollectionUtils.isNullOrEmpty(topicList);
        boolean hasTag = !StringUtils.isEmpty(tag);
        // The whole view is gone only when the topic list is null or empty and the tag is also
        // empty.
        ViewUtils.fillVisibleOrGone(hasTopic || hasTag,this);
        if (hasTopic) {
            // Topic chips are added in list order, and the location chip, if any, always comes
            // after them.
            CollectionUtils.foreach(topicList, topic -> {
                // The chip is inflated with no parent, so layout attributes on the item layout's
                // root are not applied as layout params.
                TextView topicTag = (TextView) View.inflate(context, R.layout.item_story_topic_tag, null);
                // Selected state is set so the selector-based drawable and styling show their
                // selected variant.
                topicTag.setSelected(true);
                topicTag.setText(topic.topicName);
                DrawableUtils.updateLeftDrawable(context,topicTag, R.drawable.ic_topic_selector);
                topicTag.setOnClickListener(v -> OnRoadStartHelper.routeToTopicDetail(context,topic.topicId,from));
                topicLayout.addView(topicTag);
            });
        }
        if (hasTag) {
            TextView topicTag = (TextView) View.inflate(context, R.layout.item_story_topic_tag, null);
            topicTag.setSelected(true);
            topicTag.setText(context.getText(R.string.same_city_label));
            DrawableUtils.updateLeftDrawable(context,topicTag, R.drawable.ic_topic_location_selector);
            // Unlike topic chips, this chip passes the tag string itself instead of a topic id.
            // Its label is a fixed string rather than the tag.
            topicTag.setOnClickListener(v -> OnRoadStartHelper.routeToTopicDetail(context, tag, from));
            topicLayout.addView(topicTag);
        }
    }
}
