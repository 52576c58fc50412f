/*
 * Renders a traffic report as a card showing a masked car plate, report text, address, time, and a
 * status seal or label. Tapping the card opens a location screen at the report's coordinates.
 * updateTrafficView fills every field from one TrafficEvent and hands plate masking and status
 * display to the two private helpers. It also replaces the click handler on each call. init must
 * bind the child views first, and a null event leaves the card unchanged.
 */
package com.bririrex.app.ui.widget.story.traffic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.LocationChooseActivity;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.VViewInflate;

/**
 * <b>类描述</b><br>
 * 
 *     显示交通消息的view
 */
public class StoryTrafficView extends FrameLayout {
    /**
     * This is the view returned by VViewInflate.inflate, and the card's click handler is set on
     * it.
     */
    private View tracfficView;
    private TextView tvCarPlate;
    private TextView tvType;
    private TextView tvSite;
    private TextView tvTime;
    private TextView tvStatus;
    private ImageView ivSeal;

    private final Context context;

    public StoryTrafficView(Context context) {
        this(context,null);
    }

    public StoryTrafficView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public StoryTrafficView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        tracfficView = VViewInflate.inflate(R.layout.story_traffic_view, this);
        tvCarPlate = findViewById(R.id.traffic_car_plate);
        tvType = findViewById(R.id.traffic_violation_type);
        tvSite = findViewById(R.id.traffic_violation_site);
        tvTime = findViewById(R.id.traffic_violation_time);
        tvStatus = findViewById(R.id.tv_violation_status);
        ivSeal = findViewById(R.id.traffic_seal_img);
    }

    public void updateTrafficView(TrafficEvent event,long playTime) {
        if(event == null) {
            return;
        }
        String content = event.wzdes;
        // When the event has no description, the text is looked up from the area code and the key
        // of the event's type code.
        if (StringUtils.isEmpty(content)) {
            content = ErrCodeStr.getErrString(ErrCodeStr.getTrafficTypeHead(event.areaCode,true,ReportTypeCode.getKeyByTypeCode(event.type)), ReportTypeCode.getKeyByTypeCode(event.type));
        }
        // A positive playTime wins; with playTime 0 or less, the commit date is shown.
        long showTime = playTime > 0 ? playTime : event.commitDate;
        // Car type 0 gets the small plate background, and any other type gets the big one.
        tvCarPlate.setBackgroundResource(event.carInfo.type == 0 ? R.drawable.traffic_car_plate_small : R.drawable.traffic_car_plate_big);
        tvCarPlate.setText(getAnonymousTrafficPlate(event.carInfo.plate));
        StringBuilder sb = new StringBuilder();
        // Indices 0 through 4 inclusive append five ideographic spaces (U+3000) ahead of the
        // content, indenting its first line.
        for (int index = 0; index <= 4; index++) {
            sb.append("\u3000");
        }
        sb.append(content);
        tvType.setText(sb.toString());
        tvSite.setText(event.getShowAdress());
        tvTime.setText(TimeUtils.formatFull(showTime,true));
        handleStatus(event.status);
        // Each call installs a new listener that replaces the previous one and captures this
        // event, so taps use the latest coordinates.
        tracfficView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setIntent = new Intent(context, LocationChooseActivity.class);
                setIntent.putExtra("dataLat", event.latitude);
                setIntent.putExtra("dataLnt", event.longitude);
                setIntent.putExtra("gpsType", event.gpsType);
                setIntent.putExtra("is_choose_location", false);
                context.startActivity(setIntent);
            }

        });
    }

    /**************   工具   *****************/

    private String getAnonymousTrafficPlate(String plate) {
        // A null or empty plate yields an empty string rather than null.
        if(StringUtils.isEmpty(plate)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String outcom = plate;
        // Plates of five or more characters have the characters at indices 3 and 4 replaced by
        // '*', so "ABC1234" becomes "ABC**34". Shorter plates are returned unchanged.
        if(plate.length()>=5) {
            for (int index = 0; index < plate.length(); index++) {
                if (index > 2 && index < 5) {
                    sb.append("*");
                } else {
                    sb.append(plate.charAt(index));
                }
            }
            outcom = sb.toString();
        }
        return outcom;
    }

    /**
     * Maps a status code to either a seal image or a colored status label, never both at once.
     */
    private void handleStatus(int header) {
        switch (header){
            case 3:
            case 8:
            case 7:
                // Codes 3, 7 and 8 share the accepted seal; in every seal case the label is
                // removed with GONE.
                ivSeal.setVisibility(VISIBLE);
                ivSeal.setImageResource(R.drawable.pic_seal_accepted);
                tvStatus.setVisibility(GONE);
                break;
            case 4:
                ivSeal.setVisibility(VISIBLE);
                ivSeal.setImageResource(R.drawable.pic_seal_not_pass);
                tvStatus.setVisibility(GONE);
                break;
            case 5:
                // INVISIBLE, unlike GONE, keeps the seal's space reserved in the layout while the
                // label shows.
                ivSeal.setVisibility(INVISIBLE);
                tvStatus.setVisibility(VISIBLE);
                tvStatus.setText(R.string.traffic_staute_1);
                tvStatus.setTextColor(Color.parseColor("#1282ED"));
                DrawableUtils.updateLeftDrawable(context,tvStatus, R.drawable.ic_traffic_exposure);
                break;
            // Codes 0, 1 and 2, and any code not listed above, share the label with the
            // ic_traffic_submiited icon.
            case 0:
            case 1:
            case 2:
            default:
                ivSeal.setVisibility(INVISIBLE);
                tvStatus.setVisibility(VISIBLE);
                tvStatus.setText(R.string.traffic_staute_2);
                tvStatus.setTextColor(Color.parseColor("#FF5505"));
                DrawableUtils.updateLeftDrawable(context,tvStatus, R.drawable.ic_traffic_submiited);
                break;
        }
    }

}
