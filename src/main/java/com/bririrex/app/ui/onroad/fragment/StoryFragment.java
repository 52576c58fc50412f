/*
 * Wraps an OnRoadCategoryView in a lazily created fragment. The newInstance overloads all feed the
 * four-argument version, which packs the arguments into a Bundle. onLazyCreateView reads them
 * back, with defaults request type 3 and LOAD_MORE, and builds the view hidden. onLazyViewCreated
 * then shows the view and initialises it. Resume, pause and destroy are forwarded to the view.
 */
package com.bririrex.app.ui.onroad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.ui.fragment.lazy.LazyFragment;
import com.bririrex.app.ui.handlerview.OnRoadCategoryView;
import com.bririrex.app.ui.onroad.constants.OnRoadRequest;

public class StoryFragment extends LazyFragment {
    private OnRoadCategoryView onRoadView;
    private int requestType = 3;
    private int mode = Mode.LOAD_MORE;
    public static final String KEY_MODE = "mode";
    public static final String KEY_TOPIC_ID = "topicId";
    private Long topicId;
    private String cityName;

    @Override
    public View onLazyCreateView(LayoutInflater inflater, ViewGroup container) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            requestType = arguments.getInt("request_type", 3);
            mode = arguments.getInt(KEY_MODE, Mode.LOAD_MORE);
            // newInstance stores no topic id when it is null, and Bundle.getLong then returns 0,
            // so the view receives 0 rather than null.
            topicId = arguments.getLong("topic_id");
            cityName = arguments.getString("cityName");
        }
        //页面view
        onRoadView = new OnRoadCategoryView(getActivity(), this,
                requestType, mode, topicId, cityName);
        // Kept hidden until onLazyViewCreated shows and initialises it.
        onRoadView.setVisibility(View.GONE);
        return onRoadView;
    }

    @Override
    public void onLazyViewCreated() {
        onRoadView.setVisibility(View.VISIBLE);
        onRoadView.initView();
    }

    public static StoryFragment newInstance(@OnRoadRequest.Type int requestType) {
        return newInstance(requestType, Mode.LOAD_MORE);
    }

    public static StoryFragment newInstance(@OnRoadRequest.Type int requestType, @Mode int mode) {
        return newInstance(requestType, mode, null);
    }

    public static StoryFragment newInstance(@OnRoadRequest.Type int requestType,
                                            @Mode int mode,
                                            Long topicId) {
        return newInstance(requestType, mode, topicId, null);
    }

    /**
     * Null topicId and cityName are left out of the bundle rather than stored.
     */
    public static StoryFragment newInstance(@OnRoadRequest.Type int requestType,
                                            @Mode int mode,
                                            Long topicId,
                                            String cityName) {
        StoryFragment fragment = new StoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        bundle.putInt(KEY_MODE, mode);
        if (topicId != null) {
            bundle.putLong("topic_id", topicId);
        }
        if (cityName != null) {
            bundle.putString("cityName", cityName);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Plain int constants passed as the mode argument; BOTH is 0, REFRESH is 1 and LOAD_MORE, the
     * default, is 2.
     */
    public @interface Mode {
        int BOTH = 0;
        int LOAD_MORE = 2;
        int REFRESH = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onRoadView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onRoadView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRoadView.onResume();
    }
}
