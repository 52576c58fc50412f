/*
 * Renders a full measurement story card from a ResObj by parsing its extend JSON once and
 * splitting the fields between the top and bottom child views. The top view gets the mode, car
 * type and total time; the bottom view gets distance, average g-sensor value, slope minus and
 * elevation, in that order. A background image sits behind both and can be hidden.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryMeasureView extends BaseCustomView {

    private ImageView ivBg;
    private StoryMeasureTopView topView;
    private StoryMeasureBottomView bottomView;

    public StoryMeasureView(@NonNull Context context) {
        super(context);
    }

    public StoryMeasureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryMeasureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.story_measure_view;
    }

    @Override
    protected void initView() {
        ivBg = findViewById(R.id.iv_story_measure_bg);
        topView = findViewById(R.id.story_measure_top_view);
        bottomView = findViewById(R.id.story_measure_bottom_view);
    }

    /**
     * Null or empty extend leaves both children as they were. Missing keys fall back to 0 or an
     * empty car type because the opt calls never throw; only the JSONObject constructor can fail,
     * so both children update together or neither does.
     */
    public void updateView(ResObj resObj) {
        if (resObj == null) {
            return;
        }
        String extend = resObj.extend;
        if (extend == null || extend.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(resObj.extend);
            String carType = json.optString("carType", "");
            int measureType = json.optInt("speedTestType", 0);
            double minus = json.optDouble("slopeMinus", 0);
            double time = json.optDouble("totalTime", 0);
            double gSensorAvg = json.optDouble("gsensor", 0);
            double elevation = json.optDouble("elevation", 0);
            double distance = json.optDouble("distance", 0);
            topView.updateView(measureType, carType, time);
            bottomView.updateView(distance, gSensorAvg, minus, elevation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the image's space, so the card's layout does not shift.
     */
    public void hideBackground() {
        ivBg.setVisibility(View.INVISIBLE);
    }
}
