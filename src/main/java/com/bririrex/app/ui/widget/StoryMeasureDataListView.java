/*
 * Shows a collapsible table of speed-measurement rows: a mode caption, four column headers with
 * units, and a RecyclerView whose rows come from either a MeasureSpeedInfo or a ResObj. Each
 * updateView entry point records the measure type, sets the mode caption through
 * MeasureSpeedUtils, relabels the headers with updateViewText, then hands the type and rows to
 * MeasureDataAdapter. The adapter formats each row by that same type, so the cells line up with
 * the headers. The expand state lives in isExpand; the toggle label flips it and setExpandEnable
 * resets it, and it only changes visibility, never the data.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.constant.MeasureSpeedType;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.util.MeasureSpeedUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryMeasureDataListView extends BaseCustomView {

    private RecyclerView rvData;
    private TextView tvExpandCollapse;
    private TextView tvMode;
    private TextView tvItemTitle1, tvItemTitle2, tvItemTitle3, tvItemTitle4;
    private TextView tvItemUnit1, tvItemUnit2, tvItemUnit3, tvItemUnit4;
    /**
     * Wraps the header row and the list; this is what the toggle shows and hides.
     */
    private View dataContainer;
    private MeasureDataAdapter adapter;
    /**
     * Last type seen by either updateView; updateViewText reads it, so it must be set before that
     * call.
     */
    @MeasureSpeedType
    private int measureType;
    /**
     * True while the data container is shown; the toggle label text mirrors it.
     */
    private boolean isExpand = false;

    public StoryMeasureDataListView(@NonNull Context context) {
        super(context);
    }

    public StoryMeasureDataListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryMeasureDataListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.story_measure_data_list_view;
    }

    @Override
    protected void initView() {
        tvMode = findViewById(R.id.tv_story_measure_data_mode);
        dataContainer = findViewById(R.id.ll_story_measure_data_list_container);
        rvData = findViewById(R.id.rv_story_measure_data_list);
        tvExpandCollapse = findViewById(R.id.tv_story_measure_data_expand_collapse);
        tvItemTitle1 = findViewById(R.id.tv_item_title_1);
        tvItemTitle2 = findViewById(R.id.tv_item_title_2);
        tvItemTitle3 = findViewById(R.id.tv_item_title_3);
        tvItemTitle4 = findViewById(R.id.tv_item_title_4);
        tvItemUnit1 = findViewById(R.id.tv_item_unit_1);
        tvItemUnit2 = findViewById(R.id.tv_item_unit_2);
        tvItemUnit3 = findViewById(R.id.tv_item_unit_3);
        tvItemUnit4 = findViewById(R.id.tv_item_unit_4);
        adapter = new MeasureDataAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvData.setLayoutManager(layoutManager);
        rvData.setAdapter(adapter);
        // Declares that adapter changes never alter the RecyclerView's own size, so row updates
        // skip a full relayout of it.
        rvData.setHasFixedSize(true);

        // Sets the initial label only; the container's starting visibility comes from the layout,
        // not from isExpand.
        tvExpandCollapse.setText(isExpand ? "收起测试数据" : "展开测试数据");
        // Each tap flips isExpand, then syncs both the container visibility and the label from the
        // new value.
        tvExpandCollapse.setOnClickListener(view -> {
            isExpand = !isExpand;
            dataContainer.setVisibility(isExpand ? View.VISIBLE : View.GONE);
            tvExpandCollapse.setText(isExpand ? "收起测试数据" : "展开测试数据");
        });

    }

    /**
     * Always collapses first, then picks a mode: with enable true the toggle is shown and the
     * container hidden until tapped; with enable false the toggle is gone and the container stays
     * visible, so it cannot be folded away.
     */
    public void setExpandEnable(boolean enable) {
        isExpand = false;
        tvExpandCollapse.setText("展开测试数据");
        tvExpandCollapse.setVisibility(enable ? View.VISIBLE : View.GONE);
        dataContainer.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * Relabels the four headers to match the column order onBindViewHolder uses for the current
     * measureType; types 1 and 2 lead with distance, 0 and 3 with speed. Any other type leaves the
     * previous headers in place.
     */
    private void updateViewText() {
        switch (measureType) {
            case 1:
            case 2:
                tvItemTitle1.setText("距离");
                tvItemUnit1.setText("m");
                tvItemTitle2.setText("速度");
                tvItemUnit2.setText("km/h");
                tvItemTitle3.setText("加速度");
                tvItemUnit3.setText("G");
                tvItemTitle4.setText("时间");
                tvItemUnit4.setText("s");
                break;
            case 0:
            case 3:
                tvItemTitle1.setText("速度");
                tvItemUnit1.setText("km/h");
                tvItemTitle2.setText("加速度");
                tvItemUnit2.setText("G");
                tvItemTitle3.setText("距离");
                tvItemUnit3.setText("m");
                tvItemTitle4.setText("时间");
                tvItemUnit4.setText("s");
                break;
            default:
        }
    }

    /**
     * Null info is ignored, so the view keeps its last contents. The type is stored before
     * updateViewText because that method reads the field.
     */
    public void updateView(MeasureSpeedInfo info) {
        if (info == null) {
            return;
        }
        Resources resources = context.getResources();
        measureType = info.getMeasureType();
        String measureStr = MeasureSpeedUtils.getMeasureSpeedString(info.getMeasureType());
        tvMode.setText(resources.getString(R.string.story_measure_data_mode, measureStr));
        updateViewText();
        adapter.updateDataList(measureType, info.getDataBeans());
    }

    /**
     * Reads the type from the extend JSON, then loads rows from remotePath. A parse failure is
     * only logged: measureType and the headers keep their previous values, yet the rows are still
     * fetched and drawn with that old type. A missing remotePath stops after the caption update
     * and leaves the old rows.
     */
    public void updateView(ResObj resObj) {
        if (resObj == null) {
            return;
        }
        String extend = resObj.extend;
        if (extend == null || extend.isEmpty()) {
            return;
        }
        Resources resources = context.getResources();
        try {
            JSONObject json = new JSONObject(resObj.extend);
            measureType = json.optInt("speedTestType", 0);
            String measureStr = MeasureSpeedUtils.getMeasureSpeedString(measureType);
            tvMode.setText(resources.getString(R.string.story_measure_data_mode, measureStr));
            updateViewText();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String remotePath = resObj.remotePath;
        if (remotePath == null || remotePath.isEmpty()) {
            return;
        }

        // A fresh list per call; the callback fills it and passes it to the adapter, which copies
        // it.
        List<MeasureSpeedInfo.MeasureDataBean> dataList = new ArrayList<>();
        MeasureSpeedUtils.getLocalOrRemoteData(remotePath, (measureSpeedInfo -> {
            dataList.addAll(measureSpeedInfo.getDataBeans());
            adapter.updateDataList(measureType, dataList);
        }));

    }

    /**
     * Keeps its own measureType beside the rows, so binding uses the type that came with the data
     * rather than the outer view's field.
     */
    private static class MeasureDataAdapter extends RecyclerView.Adapter<MeasureDataAdapter.MeasureDataHolder> {
        private final List<MeasureSpeedInfo.MeasureDataBean> dataList = new ArrayList<>();
        private final Context context;
        @MeasureSpeedType
        private int measureType;

        public MeasureDataAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Replaces every row at once; entries are copied into the adapter's list, so later changes
         * to the caller's list do not show until the next call, and notifyDataSetChanged rebinds
         * all rows.
         */
        public void updateDataList(int measureType, List<MeasureSpeedInfo.MeasureDataBean> newDataList) {
            this.measureType = measureType;
            dataList.clear();
            dataList.addAll(newDataList);
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public MeasureDataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_story_measure_data, parent, false);
            return new MeasureDataHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MeasureDataHolder holder, int position) {
            // The first cell is a cumulative band label built from the row position, not from the
            // bean: for types 0 and 3 it steps by 20, so position 2 gives 0-60; for types 1 and 2
            // it steps by 25, so position 2 gives 0-75. Acceleration keeps two decimals and the
            // other values one. Unknown types leave recycled cells unchanged.
            MeasureSpeedInfo.MeasureDataBean dataBean = dataList.get(position);
            switch (measureType) {
                case 0:
                case 3:
                    holder.tvItem1.setText("0-" + (position + 1) * 20);
                    holder.tvItem2.setText(NumUtil.roundDecimalStr(dataBean.acceleration, 2));
                    holder.tvItem3.setText(NumUtil.roundDecimalStr(dataBean.distance, 1));
                    holder.tvItem4.setText(NumUtil.roundDecimalStr(dataBean.duration, 1));
                    break;
                case 1:
                case 2:
                    holder.tvItem1.setText("0-" + (position + 1) * 25);
                    holder.tvItem2.setText(NumUtil.roundDecimalStr(dataBean.sectionValue, 1));
                    holder.tvItem3.setText(NumUtil.roundDecimalStr(dataBean.acceleration, 2));
                    holder.tvItem4.setText(NumUtil.roundDecimalStr(dataBean.duration, 1));
                    break;
                default:
            }
        }

        /**
         * Caches the four cell views once per inflated row, so binding avoids repeated lookups.
         */
        private static class MeasureDataHolder extends RecyclerView.ViewHolder {
            public TextView tvItem1;
            public TextView tvItem2;
            public TextView tvItem3;
            public TextView tvItem4;

            public MeasureDataHolder(@NonNull View itemView) {
                super(itemView);
                tvItem1 = itemView.findViewById(R.id.tv_item_1);
                tvItem2 = itemView.findViewById(R.id.tv_item_2);
                tvItem3 = itemView.findViewById(R.id.tv_item_3);
                tvItem4 = itemView.findViewById(R.id.tv_item_4);
            }
        }
    }
}
