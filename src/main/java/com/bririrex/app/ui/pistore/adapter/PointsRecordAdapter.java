/*
 * Lists points records, one row per PointsRecordBean, showing its description, a formatted time
 * and a signed points amount.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.PointsRecordBean;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class PointsRecordAdapter extends BaseRecyclerAdapter<PointsRecordBean> {

    public PointsRecordAdapter(Context context) {
        // Rows do not use the 0 layout id, because onCreateViewHolder inflates item_points_record
        // itself for every view type.
        super(context, 0);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, PointsRecordBean item) {
        // onCreateViewHolder only builds PointsRecordHolder, so this check passes for every row
        // created here.
        if (holder instanceof PointsRecordHolder) {
            PointsRecordHolder pointsRecordHolder = (PointsRecordHolder) holder;
            pointsRecordHolder.tvDes.setText(item.getDes());
            pointsRecordHolder.tvTime.setText(TimeUtils.formatDateDesc(item.getTime()));
            // The sign comes from isAdd, not from the stored number: isAdd true with 20 points
            // shows +20, and false shows -20.
            pointsRecordHolder.tvPoint.setText("" + (item.isAdd() ? "+" : "-") + item.getPoints());
        }
    }

    @Override
    public @NonNull
    BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointsRecordHolder(mInflater.inflate(R.layout.item_points_record, parent, false));
    }

    private static class PointsRecordHolder extends BaseRecyclerViewHolder {
        private final TextView tvDes;
        private final TextView tvTime;
        private final TextView tvPoint;

        /**
         * The three text views are looked up once per holder, so convert only has to set their
         * text.
         */
        private PointsRecordHolder(View view) {
            super(view);
            tvDes   = view.findViewById(R.id.tv_des);
            tvTime  = view.findViewById(R.id.tv_time);
            tvPoint = view.findViewById(R.id.tv_points);
        }
    }
}
