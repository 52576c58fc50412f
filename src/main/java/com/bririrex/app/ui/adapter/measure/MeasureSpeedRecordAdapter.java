/*
 * Lists speed-measurement records, or a single empty-state row when there are none. getItemCount
 * and getItemViewType both key off whether the list is empty, and onCreateViewHolder turns that
 * type into either the record layout or the shared empty layout. update replaces the whole list
 * and refreshes every row. Each record row shows type, start time, duration, peak acceleration and
 * peak elevation, with bold, enlarged numbers. Records whose finish type is -1 count as
 * unfinished: they are drawn in grey, show a marker icon and cannot be selected.
 */
package com.bririrex.app.ui.adapter.measure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MeasureSpeedRecordAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_EMPTY = 1;

	private onClickItemListener mListener;

	/**
	 * Owned by the adapter and only refilled by update, so later changes to the caller's list do
	 * not reach it.
	 */
	private final List<MeasureSpeedInfo> mData = new ArrayList<>();

	@Override
	public int getItemCount() {
		// An empty list still reports one item, which becomes the empty-state row.
		return mData.size() > 0 ? mData.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on whether data exists, never on position, so all rows are records
		// or the single row is the empty view.
		if (mData.size() > 0){
			return TYPE_NORMAL;
		}else {
			return TYPE_EMPTY;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MeasureSpeedRecordAdapter.RecordViewHolder){
			RecordViewHolder recordViewHolder = (RecordViewHolder)holder;
			// Only reached when the list is non-empty, because RecordViewHolder is created only
			// for TYPE_NORMAL.
			MeasureSpeedInfo speedInfo = mData.get(position);
			recordViewHolder.bind(speedInfo);
		}else if (holder instanceof MeasureSpeedRecordAdapter.EmptyViewHolder){
			//无需处理
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		if (Objects.isNull(context)) { throw new NullPointerException("Null context"); }
		// Any type other than TYPE_NORMAL inflates the empty layout.
		if (viewType != TYPE_NORMAL){
			View itemView = LayoutInflater.from(context).inflate(R.layout.comm_empty_layout, parent, false);
			return new EmptyViewHolder(itemView);
		}else {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_measure_speed_record, parent, false);
			return new RecordViewHolder(itemView);
		}
	}

	class EmptyViewHolder extends RecyclerView.ViewHolder {

		EmptyViewHolder(View itemView) {
			super(itemView);
			ImageView emptyIcon = itemView.findViewById(R.id.iv_empty);
			TextView emptyView = itemView.findViewById(R.id.empty_view);

			// The empty state shows only the no-records text; the shared layout's icon is hidden.
			emptyIcon.setVisibility(View.GONE);
			emptyView.setText(emptyView.getContext().getString(R.string.tips_no_measure_record));

		}

	}

	class RecordViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The record last bound to this row. The click listener is created once in the constructor
		 * and reads this field, so it always reports the current record; it stays null until the
		 * first bind.
		 */
		private MeasureSpeedInfo data;
		ViewGroup container;
		TextView measureType;
		TextView measureTime;
		TextView measureDuration;
		TextView acceleration;
		TextView altitude;
		ImageView noFinishIcon;
		RecordViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.cl_item_view);
			measureType = itemView.findViewById(R.id.tv_measure_type);
			measureTime = itemView.findViewById(R.id.tv_measure_time);
			measureDuration = itemView.findViewById(R.id.tv_measure_duration);
			acceleration = itemView.findViewById(R.id.tv_acceleration);
			altitude = itemView.findViewById(R.id.tv_altitude);
			noFinishIcon = itemView.findViewById(R.id.iv_no_finish);

			// finish type -1: measurement not finished, not selectable
			container.setOnClickListener(v -> {
				if (mListener != null && data != null && data.getFinishType() != -1){
					mListener.onSelectSpeedInfo(data);
				}
			});
		}

		void bind(MeasureSpeedInfo speedInfo){
			data = speedInfo;

			measureType.setText(MeasureSpeedUtils.getMeasureSpeedString(speedInfo.getMeasureType()));
			measureType.setCompoundDrawablesWithIntrinsicBounds(MeasureSpeedUtils.getMeasureSpeedResId(speedInfo.getMeasureType()), 0, 0, 0);
			measureTime.setText(TimeUtils.formatTimeDesc(speedInfo.getMeasureStartTime()));

			// Duration arrives in milliseconds and is divided by 1000 before rounding to one
			// decimal, so 5230 becomes 5.23 seconds before rounding.
			String durationStr = NumUtil.roundDecimalStr(speedInfo.getMeasureDuration()/1000d, 1);
			String spanDurationStr = durationStr + " 秒";
			// Only the number is styled, not the " 秒" unit; unfinished records get grey instead of
			// the blue accent.
			SpanOptions opt = new SpanOptions.Builder()
					.setTypeface(Typeface.DEFAULT_BOLD)
					.setSpanSize(DisplayUtils.sp2px(measureDuration.getContext(), 18))
					.setForegroundSpanColor(Color.parseColor(speedInfo.getFinishType() == -1 ? "#666666" : "#7695CF"))
					.build();
			measureDuration.setText(SpanUtils.getSpanStr(spanDurationStr, opt, durationStr));
			// Acceleration keeps two decimals and stays grey whatever the finish type.
			String accelerationStr = NumUtil.roundDecimalStr(speedInfo.getMaxAcceleration(), 2);
			String spanAccelerationStr = accelerationStr + " G";
			opt = new SpanOptions.Builder()
					.setTypeface(Typeface.DEFAULT_BOLD)
					.setSpanSize(DisplayUtils.sp2px(acceleration.getContext(), 18))
					.setForegroundSpanColor(Color.parseColor("#666666"))
					.build();
			acceleration.setText(SpanUtils.getSpanStr(spanAccelerationStr, opt, accelerationStr));
			// The elevation value and its unit label both come from LengthUtils, so the number and
			// the unit text follow the same meter-or-foot choice.
			String altitudeStr = NumUtil.roundDecimalStr(LengthUtils.getMeterOrFoot(speedInfo.getMaxElevation()), 1);
			String spanAltitudeStr = altitudeStr + " " + altitude.getContext().getString(LengthUtils.getMeterOrFootUnit());
			opt = new SpanOptions.Builder()
					.setTypeface(Typeface.DEFAULT_BOLD)
					.setSpanSize(DisplayUtils.sp2px(altitude.getContext(), 18))
					.setForegroundSpanColor(Color.parseColor(speedInfo.getFinishType() == -1 ? "#666666" : "#71C7AC"))
					.build();
			altitude.setText(SpanUtils.getSpanStr(spanAltitudeStr, opt, altitudeStr));
			// The marker icon is shown only for unfinished records and hidden otherwise, so a
			// recycled row never keeps a stale icon.
			noFinishIcon.setVisibility(speedInfo.getFinishType() == -1 ? View.VISIBLE : View.GONE);

		}
	}

	public void setOnClickItemListener(onClickItemListener clickItemListener) {
		mListener = clickItemListener;
	}
	/**
	 * Receives a record the user tapped; it is called only for records whose finish type is not
	 * -1.
	 */
	public interface onClickItemListener {

		void onSelectSpeedInfo(MeasureSpeedInfo data);
	}

	public void update(List<MeasureSpeedInfo> speedInfoList){
		// A null list is ignored and the current rows stay. An empty list clears the data, so the
		// empty-state row appears.
		if (speedInfoList == null) return;
		mData.clear();
		mData.addAll(speedInfoList);
		// A full refresh is needed because moving between empty and non-empty changes both the
		// item count and the view type.
		notifyDataSetChanged();
	}

}
