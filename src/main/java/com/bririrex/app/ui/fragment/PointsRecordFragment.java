/*
 * Shows the user's points history in a list that can load more items but not be pulled to refresh.
 * loadData first syncs from the server: it requests pages of 50 records in a loop and saves each
 * non-empty page to the local DAO on a background thread before asking for the next page. The loop
 * ends on an empty page, a failed request or the request limit, and then the first local page of
 * 10 is shown. Each load-more then reads the next local page and appends it to recordList, which
 * the adapter shares by reference.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.WareService;
import com.bririrex.app.sdk.bz.ware.bean.PointsRecordBean;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;

import java.util.ArrayList;
import java.util.List;

public class PointsRecordFragment extends BaseFragment {

    public static final String TAG = "PointsRecordFragment";

    /**
     * The adapter holds this same list, so records are added here and then announced with
     * notifyDataSetChanged.
     */
    private final List<PointsRecordBean> recordList = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private final WareService wareService = AppLib.getInstance().wareService;

    private ListView flowHisLv;

    /**
     * Reads local pages only through its load-more footer; pull-to-refresh is switched off in
     * initView.
     */
    private SmartRefreshLayout smartRefreshLayout;

    // 默认本地页数
    private int localPage = 1;
    // 请求远程次数
    private int loopCount = 0;

    /**
     * 加载本地数据
     */
    private void loadLocalRecord(final int page, final boolean loadMore) {
        AsyncUtils.execute(() -> wareService.getWarePointsRecordDao().queryByPage(page,
                10), (list -> {
            if (!CollectionUtils.isNullOrEmpty(list)) {
                setState(4);
                recordList.addAll(list);
                recordAdapter.notifyDataSetChanged();
                smartRefreshLayout.finishLoadMore();
            } else {
                if (!loadMore) {
                    setState(3);
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }));
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // The page number is raised before the query and never lowered, so each load-more asks for
        // the page after the last one requested.
        localPage += 1;
        loadLocalRecord(localPage, true);
    }

    /**
     * 查询远程积分记录
     */
    private void loopQueryRemoteRecord() {
        // Each round asks for the next page (page number = loopCount), 50 rows. Because loopCount
        // starts at 0 and the check is "> 10", at most 11 requests are sent before falling back to
        // local data.
        if (loopCount > 10) {
            loadLocalRecord(localPage, false);
            return;
        }
        loopCount += 1;
        PostRequestParams params = NetRequestUtils.getPostParams(true);
        // loopCount is incremented first, so the first request asks for page 1 and the eleventh
        // asks for page 11.
        params.setParams("pageNum", loopCount);
        params.setParams("pageSize", 50);
        HttpHelper.getInstance().postCellular(TAG, ServerApiV1.QUERY_USER_POINTS_RECORD, params, new RawStringCallback() {
            @Override
            public void onFailure(int statusCode, String error_msg) {
                super.onFailure(statusCode, error_msg);
                VLog.e(TAG, error_msg);
               // A failed request stops the sync and shows whatever is already stored locally.
               loadLocalRecord(localPage, false);
            }

            @Override
            public void onSuccess(String response) {
                // A null or empty result list ends the sync the same way a failure does.
                List<PointsRecordBean> beanList = (List<PointsRecordBean>) ServerRst.makeListObjHasData(200, response, PointsRecordBean.class).result;
                if (!CollectionUtils.isNullOrEmpty(beanList)) {
                    // The insert and the next request both start from the background thread, so
                    // each page is stored before the following one is requested.
                    AsyncUtils.runOnBg(() -> {
                        wareService.getWarePointsRecordDao().insertAll(beanList);
                        loopQueryRemoteRecord();
                    });
                } else {
                    loadLocalRecord(localPage, false);
                }
            }
        });
    }

    @Override
    protected void initView() {
        flowHisLv = contentView.findViewById(R.id.sim_flow_pull_refresh_list);
        recordAdapter = new RecordAdapter(getActivity(), recordList);
        flowHisLv.setAdapter(recordAdapter);
        smartRefreshLayout = contentView.findViewById(R.id.refresh_layout);
        // Only load-more is enabled, and the footer triggers loadMoreData.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setRefreshFooter(new DDPFooter(getContext()));
        smartRefreshLayout.setOnLoadMoreListener(layout -> loadMoreData());
    }

    @Override
    protected void loadData() {
        // Both counters are reset so a new sync restarts at remote page 1 and local page 1.
        localPage = 1;
        loopCount = 0;
        loopQueryRemoteRecord();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sim_flow_his_record_used;
    }

    /**
     * 数据适配器
     */
    private static class RecordAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<PointsRecordBean> recordBeanList;

        public RecordAdapter(Context mContext, List<PointsRecordBean> recordBeanList) {
            this.mContext = mContext;
            this.recordBeanList = recordBeanList;
        }

        @Override
        public int getCount() {
            return recordBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through a holder stored in the view tag, so every field is set again for
         * each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            HolderRecord holder;
            if (convertView == null) {
                itemView = View.inflate(mContext, R.layout.item_points_record, null);
                holder = new HolderRecord();
                holder.desc = itemView.findViewById(R.id.tv_des);
                holder.time = itemView.findViewById(R.id.tv_time);
                holder.points = itemView.findViewById(R.id.tv_points);
                holder.lineItem = itemView.findViewById(R.id.view_line_item);
                holder.lineLast = itemView.findViewById(R.id.view_line_last);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (HolderRecord) itemView.getTag();
            }
            PointsRecordBean recordBean = recordBeanList.get(position);
            holder.desc.setText(recordBean.getDes());
            holder.time.setText(TimeUtils.formatDateDesc(recordBean.getTime()));
            // The sign comes from isAdd. For example, 30 points with isAdd false shows "-30".
            holder.points.setText((recordBean.isAdd() ? "+" : "-") + recordBean.getPoints());
            // The last row hides the normal divider and shows the closing divider instead; every
            // other row does the opposite.
            holder.lineItem.setVisibility(position == recordBeanList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.lineLast.setVisibility(position == recordBeanList.size() - 1 ? View.VISIBLE : View.GONE);
            return itemView;
        }
    }

    private static class HolderRecord {
        TextView desc;
        TextView time;
        TextView points;
        View lineItem;
        View lineLast;
    }
}
