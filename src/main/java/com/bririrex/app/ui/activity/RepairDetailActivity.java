/*
 * Shows the service history of one device passed in the launching intent: a header with the device
 * name and thumbnail, then a pull-to-refresh list of repair records fetched page by page from
 * RepairService on a background task. Pull-down resets paging and expansion state and reloads page
 * 1, while pull-up asks for the next page until a short or empty page sets the last-page flag.
 * Each row can expand or collapse a detail section with a height animation. The expanded flag and
 * target height for each position live in two sparse arrays, so recycled rows redraw in the same
 * state. Tapping a fault photo opens a full-screen pager over all of that record's photos.
 */
package com.bririrex.app.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.repairmgr.model.Img;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.repairmgr.model.RepairDetail;
import com.bririrex.app.sdk.bz.repairmgr.service.RepairService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 维修详情界面
 */
public class RepairDetailActivity extends AbsActionbarActivity {
    private static final String TAG = "RepairDetailActivity";

    /**
     * Records requested per page. A page that returns fewer than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Pages are 1-based. A result for page 1 is also the signal to replace the rows instead of
     * appending to them.
     */
    private static final int FIRST_PAGE = 1;

    private RepairService mRepairService;

    private PullToRefreshListView mPullToRefreshListView;
    private RepairDetailAdapter mRepairDetailAdapter;
    private Repair mRepair;
    /**
     * Page of the most recent completed load, and pull-up asks for this plus one. It is updated in
     * onPostExecute even when the page comes back empty; mIsLoadedLastPage then stops further
     * requests.
     */
    private int mCurrentPage = 1;
    /**
     * Cleared when the first load completes. Only page-1 results that arrive after that may clear
     * rows already shown.
     */
    private boolean mIsFirstLoadDetails = true;
    /**
     * Set when a page comes back empty or shorter than PAGE_SIZE. While it is true,
     * doLoadRepairDetails returns without querying, and only a pull-down resets it.
     */
    private boolean mIsLoadedLastPage = false;
    private TextView mTvNoRepairDetail;
    private TextView mTvTotalRepairDetail;
    private View mHeaderView;
    private View mRepairDetailTotalLayout;
    /**
     * Expanded flag for each position. Positions that were never toggled read as false, so every
     * row starts collapsed.
     */
    private SparseBooleanArray mItemExpanded = new SparseBooleanArray();
    /**
     * Detail-section height stored at the last toggle: the measured height when expanding, 0 when
     * collapsing. getView reapplies it when a recycled row is bound in the expanded state.
     */
    private SparseIntArray mDetailLayoutsHeight = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.repair_detail));
        setContentView(R.layout.activity_repair_detail);

        mRepairService = AppLib.getInstance().repairMgr;

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // The record arrives as a Serializable extra under "repairDetail". Its uuid keys every
            // page query, and its name and model fill the header. Without extras, mRepair stays
            // null.
            mRepair = (Repair) bundle.getSerializable("repairDetail");
        }

        mTvNoRepairDetail = (TextView) findViewById(R.id.tv_no_repair_detail);

        // Order matters here. The header must exist before initListView adds it to the list, and
        // the adapter must exist before the first load posts results into it.
        initListHeader();
        initListView();
        loadRepairDetails(FIRST_PAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initListHeader() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.repair_detail_list_header, null);
        ImageView repairImage = (ImageView) mHeaderView.findViewById(R.id.iv_repair);
        TextView tvModelName = (TextView) mHeaderView.findViewById(R.id.tv_model);

        mRepairDetailTotalLayout = mHeaderView.findViewById(R.id.repair_detail_total_layout);
        mTvTotalRepairDetail = (TextView) mHeaderView.findViewById(R.id.tv_total_repair_detail);

        // The model name falls back to an empty string when no record was passed.
        String modelName = (mRepair != null) ? VerConstant.getShowWifiName(mRepair.name) : "";
        tvModelName.setText(modelName);
        // 获取设备缩略图
        DisplayUtils.setDeviceImage(repairImage, mRepair.model, false);
    }

    private void initListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptr_list_view);
        // OnRefreshListener2 gives separate callbacks for the pull-down and pull-up gestures.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over. The end flag, expansion flags and stored heights are
                // cleared because positions will refer to freshly loaded rows. The old rows
                // themselves are removed only when page 1 returns.
                mIsLoadedLastPage = false;
                mItemExpanded.clear();
                mDetailLayoutsHeight.clear();
                loadRepairDetails(FIRST_PAGE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one loaded; this is ignored once
                // mIsLoadedLastPage is set.
                loadRepairDetails(mCurrentPage + 1);
            }
        });
        // BOTH enables the pull-down and pull-up gestures together.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnItemClickListener(mRepairDetailAdapter);
        // The header is added before setAdapter, which older ListView versions require. It
        // occupies the list's first position, ahead of the adapter rows.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);

        List<RepairDetail> repairDetails = new ArrayList<RepairDetail>();
        mRepairDetailAdapter = new RepairDetailAdapter(this, repairDetails);
        mPullToRefreshListView.getRefreshableView().setAdapter(mRepairDetailAdapter);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * When offline, asks netMgr to connect first and loads only if the connection succeeds. A
     * failed connection shows a network error toast and loads nothing.
     */
    private void loadRepairDetails(final int page) {
        if (!netMgr.isInternetConnected()) {
            netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean success, boolean wifiCamera) {
                    if (success) {
                        doLoadRepairDetails(page);
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                        onRefreshComplete();
                    }
                }
            });
        } else {
            doLoadRepairDetails(page);
        }
    }

    private void doLoadRepairDetails(final int page) {
        // Once the end is reached, no query is made, but the refresh indicator is still closed so
        // the pull gesture finishes.
        if (mIsLoadedLastPage) {
            VLog.v(TAG, "is loaded last page");
            onRefreshComplete();
            return;
        }
        AsyncTask<Object, Void, List<RepairDetail>> task = new AsyncTask<Object, Void, List<RepairDetail>>() {
            @Override
            protected List<RepairDetail> doInBackground(Object... params) {
                // Runs off the main thread. A null or empty result is handled later by
                // updateRepairListData.
                List<RepairDetail> repairDetails = mRepairService.queryRepairDetails(mRepair.uuid, page, PAGE_SIZE);
                return repairDetails;
            }

            @Override
            protected void onPostExecute(List<RepairDetail> repairDetails) {
                super.onPostExecute(repairDetails);
                // A page-1 result replaces the list only if rows already exist from an earlier
                // load. Example: after a pull-down with 15 rows shown, those 15 are cleared here
                // and the new page's rows are appended. Clearing on arrival rather than on pull
                // keeps the old rows visible while the request runs.
                if (page == FIRST_PAGE &&
                        !mRepairDetailAdapter.getData().isEmpty() &&
                        !mIsFirstLoadDetails) {
                    mRepairDetailAdapter.clear();
                }
                mIsFirstLoadDetails = false;
                mCurrentPage = page;
                updateRepairListData(repairDetails);
                onRefreshComplete();
            }
        };
        SystemUtils.asyncTaskExec(task);
    }

    /**
     * Posts the completion to the list view so it runs on the UI thread one second after the load
     * finishes.
     */
    private void onRefreshComplete() {
        // 延迟一秒结束刷新状态
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * A null or empty page marks the end. If the adapter then has no rows at all, the total line
     * is hidden and the no-records message is shown. Otherwise the rows are appended and the total
     * is refreshed.
     */
    private void updateRepairListData(List<RepairDetail> repairDetails) {
        if (repairDetails == null || repairDetails.isEmpty()) {
            mIsLoadedLastPage = true;
            if (mRepairDetailAdapter.isEmpty()) {
                mRepairDetailTotalLayout.setVisibility(View.GONE);
                mTvNoRepairDetail.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            // A short page is the last one. Example: 23 records arrive as pages of 10, 10 and 3,
            // and the third page sets the flag so no fourth request is sent. With exactly 20
            // records, a third request comes back empty and sets the flag then.
            if (repairDetails.size() < PAGE_SIZE) {
                mIsLoadedLastPage = true;
            }
            mRepairDetailAdapter.addListData(repairDetails);
            // The count is the total number of rows across all loaded pages, not the size of this
            // page.
            mTvTotalRepairDetail.setText(MessageFormat.format(getString(R.string.total_repair_detail_format),
                    mRepairDetailAdapter.getData().size()));
            mRepairDetailTotalLayout.setVisibility(View.VISIBLE);
            mTvNoRepairDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the growing record list. It also implements the item-click callback, which
     * toggles a row's expansion the same way a row tap does.
     */
    private class RepairDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context mContext;
        /**
         * Holds the list passed in and changes it in place. getData returns this same instance.
         */
        private List<RepairDetail> mRepairDetails;
        private LayoutInflater mInflater;

        RepairDetailAdapter(Context context, List<RepairDetail> repairDetails) {
            this.mContext = context;
            this.mRepairDetails = repairDetails;
            this.mInflater = LayoutInflater.from(context);
        }

        public void addListData(List<RepairDetail> repairDetails) {
            mRepairDetails.addAll(repairDetails);
            notifyDataSetChanged();
        }

        public void clear() {
            mRepairDetails.clear();
            notifyDataSetChanged();
        }

        public List<RepairDetail> getData() {
            return mRepairDetails;
        }

        /**
         * Checks the backing list directly. updateRepairListData relies on it to decide whether to
         * show the no-records message.
         */
        public boolean isEmpty() {
            return mRepairDetails.isEmpty();
        }

        @Override
        public int getCount() {
            return mRepairDetails.size();
        }

        @Override
        public RepairDetail getItem(int position) {
            return mRepairDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when page 1 is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            VLog.v(TAG, "position = " + position);
            final RepairDetailViewHolder viewHolder;
            final RepairDetail repairDetail = getItem(position);
            // A new row inflates the layout and caches its child views in a holder stored as the
            // row's tag, and a recycled row reuses that holder. Because one holder later serves
            // other positions, height and visibility are reassigned on every bind below.
            if (contentView == null) {
                contentView = mInflater.inflate(R.layout.repair_detail_list_item, parent, false);
                viewHolder = new RepairDetailViewHolder();
                viewHolder.layout = contentView.findViewById(R.id.repair_layout);
                viewHolder.applyTimeText = (TextView) contentView.findViewById(R.id.tv_apply_time);
                viewHolder.serviceContentText = (TextView) contentView.findViewById(R.id.tv_service_content);
                viewHolder.orderNumberText = (TextView) contentView.findViewById(R.id.tv_order_number);
                viewHolder.serviceStatusText = (TextView) contentView.findViewById(R.id.tv_service_status);
                viewHolder.detailLayout = (LinearLayout) contentView.findViewById(R.id.repair_detail_layout);
                viewHolder.logisticCompanyText = (TextView) contentView.findViewById(R.id.tv_logistic_company);
                viewHolder.logisticNumberText = (TextView) contentView.findViewById(R.id.tv_logistic_number);
                viewHolder.reasonTitleText = (TextView) contentView.findViewById(R.id.tv_reason_title);
                viewHolder.refuseReasonText = (TextView) contentView.findViewById(R.id.tv_refuse_reason);
                viewHolder.descriptionTitleText = (TextView) contentView.findViewById(R.id.tv_description_title);
                viewHolder.descriptionText = (EmojiconTextView) contentView.findViewById(R.id.tv_repair_description);
                viewHolder.imagesLayout = (LinearLayout) contentView.findViewById(R.id.repair_images_layout);
                viewHolder.firstImage = (ImageView) contentView.findViewById(R.id.iv_repair_first_image);
                viewHolder.secondImage = (ImageView) contentView.findViewById(R.id.iv_repair_second_image);
                viewHolder.thirdImage = (ImageView) contentView.findViewById(R.id.iv_repair_third_image);
                viewHolder.expandImage = (ImageView) contentView.findViewById(R.id.iv_expand_repair_detail);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (RepairDetailViewHolder) contentView.getTag();
            }

            // The status decides the text colour, which detail fields are filled, and which of
            // them become visible when the row is expanded.
            int status = repairDetail.status;
            viewHolder.applyTimeText.setText(MessageFormat.format(RepairDetailActivity.this.getString(R.string.service_apply_time),
                    TimeUtils.formatMedium(repairDetail.applyTime, true)));
            viewHolder.serviceContentText.setText(MessageFormat.format(RepairDetailActivity.this.getString(R.string.service_content_format),
                    RepairDetailActivity.this.getString(R.string.in_guarantee_repair)));
            viewHolder.orderNumberText.setText(MessageFormat.format(RepairDetailActivity.this.getString(R.string.service_odd_number_format),
                    repairDetail.code));
            // handleServiceStatus maps the status to its text. Values outside the listed cases
            // give an empty string.
            viewHolder.serviceStatusText.setText(handleServiceStatus(repairDetail.status));
            // Statuses 3 and 5 (ended) and 7, 8 and 9 (completed) are shown in black. All other
            // values, including unknown ones, are shown in red.
            if (status == 3 || status == 5 || status == 7 || status == 8 || status == 9) {
                viewHolder.serviceStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.color_black_2f2f2f));
            } else {
                viewHolder.serviceStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.red_f36858));
            }

            // Up to three fault photos are loaded into the three fixed image views; a record with
            // more shows its first three. One listener is shared by all three views, and it works
            // out the tapped index from the view id.
            if (repairDetail.faultImg != null && !repairDetail.faultImg.isEmpty()) {
                ImageClickListener imageClickListener = new ImageClickListener(repairDetail);
                if (repairDetail.faultImg.size() == 1) {
                    Glide.with(mContext).load(repairDetail.faultImg.get(0).img).into(viewHolder.firstImage);
                    viewHolder.firstImage.setOnClickListener(imageClickListener);
                    viewHolder.firstImage.setVisibility(View.VISIBLE);
                    viewHolder.secondImage.setVisibility(View.GONE);
                    viewHolder.thirdImage.setVisibility(View.GONE);
                } else if (repairDetail.faultImg.size() == 2) {
                    Glide.with(mContext).load(repairDetail.faultImg.get(0).img).into(viewHolder.firstImage);
                    Glide.with(mContext).load(repairDetail.faultImg.get(1).img).into(viewHolder.secondImage);
                    viewHolder.firstImage.setOnClickListener(imageClickListener);
                    viewHolder.secondImage.setOnClickListener(imageClickListener);
                    viewHolder.firstImage.setVisibility(View.VISIBLE);
                    viewHolder.secondImage.setVisibility(View.VISIBLE);
                    viewHolder.thirdImage.setVisibility(View.GONE);
                } else if (repairDetail.faultImg.size() >= 3) {
                    Glide.with(mContext).load(repairDetail.faultImg.get(0).img).into(viewHolder.firstImage);
                    Glide.with(mContext).load(repairDetail.faultImg.get(1).img).into(viewHolder.secondImage);
                    Glide.with(mContext).load(repairDetail.faultImg.get(2).img).into(viewHolder.thirdImage);
                    viewHolder.firstImage.setOnClickListener(imageClickListener);
                    viewHolder.secondImage.setOnClickListener(imageClickListener);
                    viewHolder.thirdImage.setOnClickListener(imageClickListener);
                    viewHolder.firstImage.setVisibility(View.VISIBLE);
                    viewHolder.secondImage.setVisibility(View.VISIBLE);
                    viewHolder.thirdImage.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.descriptionText.setString(repairDetail.faultDes);

            // Fills the refusal reason for statuses 3 and 5, and the courier company and number
            // for 7, 8 and 9. The text is set even while the row is collapsed; visibility is
            // decided separately.
            if (status == 3 || status == 5) {
                viewHolder.refuseReasonText.setText(repairDetail.reason);
            } else if (status == 7 || status == 8 || status == 9) {
                viewHolder.logisticCompanyText.setText(MessageFormat.format(
                        RepairDetailActivity.this.getString(R.string.logistic_company_format), repairDetail.logisticsCompany));
                viewHolder.logisticNumberText.setText(MessageFormat.format(
                        RepairDetailActivity.this.getString(R.string.logistic_number_format), repairDetail.logisticsCode));
            }

            // Restores the row's collapse state from the per-position arrays, not from the
            // recycled view, because that view may have been expanded for a different position.
            ViewGroup.LayoutParams layoutParams = viewHolder.detailLayout.getLayoutParams();
            if (!mItemExpanded.get(position)) {
                // Collapsed rows get zero height, all detail children hidden and the down arrow.
                layoutParams.height = 0;
                viewHolder.detailLayout.setLayoutParams(layoutParams);
                viewHolder.reasonTitleText.setVisibility(View.GONE);
                viewHolder.refuseReasonText.setVisibility(View.GONE);
                viewHolder.descriptionTitleText.setVisibility(View.GONE);
                viewHolder.descriptionText.setVisibility(View.GONE);
                viewHolder.logisticCompanyText.setVisibility(View.GONE);
                viewHolder.logisticNumberText.setVisibility(View.GONE);
                viewHolder.imagesLayout.setVisibility(View.GONE);
                viewHolder.expandImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_down));
            } else {
                // Expanded rows reuse the height measured when they were expanded, and their child
                // visibility follows the status.
                layoutParams.height = mDetailLayoutsHeight.get(position);
                viewHolder.detailLayout.setLayoutParams(layoutParams);
                handleExpandVisible(repairDetail, viewHolder);
                viewHolder.expandImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_up));
            }

            // Both the whole row and the arrow toggle expansion. Each reads the current flag at
            // click time, so repeated taps alternate between expanding and collapsing.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isExpand = !mItemExpanded.get(position);
                    doExpandDetail(isExpand, repairDetail, viewHolder, position);
                }
            });

            viewHolder.expandImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isExpand = !mItemExpanded.get(position);
                    doExpandDetail(isExpand, repairDetail, viewHolder, position);
                }
            });

            return contentView;
        }

        /**
         * Sets which detail children show when expanded: the reason for statuses 3 and 5,
         * logistics for 7, 8 and 9, and neither otherwise. The description always shows, and the
         * images only when the record has photos. It must run before measuring so the measured
         * height counts the right children.
         */
        private void handleExpandVisible(RepairDetail repairDetail, RepairDetailViewHolder viewHolder) {
            int status = repairDetail.status;
            if (status == 3 || status == 5) {
                viewHolder.reasonTitleText.setVisibility(View.VISIBLE);
                viewHolder.refuseReasonText.setVisibility(View.VISIBLE);
                viewHolder.logisticCompanyText.setVisibility(View.GONE);
                viewHolder.logisticNumberText.setVisibility(View.GONE);
            } else if (status == 7 || status == 8 || status == 9) {
                viewHolder.reasonTitleText.setVisibility(View.GONE);
                viewHolder.refuseReasonText.setVisibility(View.GONE);
                viewHolder.logisticCompanyText.setVisibility(View.VISIBLE);
                viewHolder.logisticNumberText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.reasonTitleText.setVisibility(View.GONE);
                viewHolder.refuseReasonText.setVisibility(View.GONE);
                viewHolder.logisticCompanyText.setVisibility(View.GONE);
                viewHolder.logisticNumberText.setVisibility(View.GONE);
            }
            viewHolder.descriptionTitleText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            List<Img> repairImages = repairDetail.faultImg;
            if (repairImages != null && !repairImages.isEmpty()) {
                viewHolder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imagesLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Measures the view at its last measured width, capped at 2000 px tall, and returns the
         * height its content asks for. This height is independent of the layout-params height
         * currently set.
         */
        private int getViewHeight(View view) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            return view.getMeasuredHeight();
        }

        /**
         * Stores the new flag, works out the start and end heights, records the end height, then
         * animates the section's height over 500 ms.
         */
        private void doExpandDetail(final boolean isExpand, RepairDetail repairDetail,
                                    final RepairDetailViewHolder viewHolder, final int position) {
            VLog.v(TAG, "expand position = " + position);

            int start;
            int end;
            if (isExpand) {
                mItemExpanded.put(position, true);
                start = 0;
                // Children must be made visible before measuring. In the collapsed state they are
                // GONE and would not count toward the measured height.
                handleExpandVisible(repairDetail, viewHolder);
                end = getViewHeight(viewHolder.detailLayout);
                viewHolder.expandImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_up));
            } else {
                mItemExpanded.put(position, false);
                // Collapsing starts from the content's measured height, not necessarily from the
                // current layout height.
                start = getViewHeight(viewHolder.detailLayout);
                end = 0;
                viewHolder.expandImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_arrow_down));
            }

            // Stores the target height (the measured height on expand, 0 on collapse) so getView
            // can restore it when the row is recycled mid-list.
            mDetailLayoutsHeight.put(position, end);

            ValueAnimator animator = ValueAnimator.ofInt(start, end);

            animator.setDuration(500);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Each frame writes the height into the layout params and reassigns them,
                    // which requests a new layout.
                    viewHolder.detailLayout.getLayoutParams().height = value;
                    viewHolder.detailLayout.setLayoutParams(viewHolder.detailLayout.getLayoutParams());
                    // Children are hidden only on the final collapse frame, when the value reaches
                    // 0, so they stay visible while the section shrinks.
                    if (!isExpand && value == 0) {
                        viewHolder.reasonTitleText.setVisibility(View.GONE);
                        viewHolder.refuseReasonText.setVisibility(View.GONE);
                        viewHolder.descriptionTitleText.setVisibility(View.GONE);
                        viewHolder.descriptionText.setVisibility(View.GONE);
                        viewHolder.logisticCompanyText.setVisibility(View.GONE);
                        viewHolder.logisticNumberText.setVisibility(View.GONE);
                        viewHolder.imagesLayout.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VLog.v(TAG, "on item click position = " + position);
            // The tag is the holder stored in getView, and the toggle works the same as tapping
            // the row.
            RepairDetailViewHolder viewHolder = (RepairDetailViewHolder) view.getTag();
            RepairDetail repairDetail = getItem(position);
            boolean isExpand = !mItemExpanded.get(position);
            doExpandDetail(isExpand, repairDetail, viewHolder, position);
        }

        /**
         * Caches a row's child views. It is stored as the row view's tag so recycled rows skip the
         * findViewById calls.
         */
        private class RepairDetailViewHolder {
            View layout;
            LinearLayout detailLayout;
            TextView applyTimeText;
            TextView serviceContentText;
            TextView orderNumberText;
            TextView serviceStatusText;
            TextView logisticCompanyText;
            TextView logisticNumberText;
            TextView refuseReasonText;
            EmojiconTextView descriptionText;
            TextView reasonTitleText;
            TextView descriptionTitleText;
            ImageView firstImage;
            ImageView secondImage;
            ImageView thirdImage;
            LinearLayout imagesLayout;
            ImageView expandImage;
        }

        /**
         * Created on each bind and holding that row's record, so a tap opens that record's photos.
         */
        private class ImageClickListener implements View.OnClickListener {
            private RepairDetail repairDetail;

            ImageClickListener(RepairDetail repairDetail) {
                this.repairDetail = repairDetail;
            }

            @Override
            public void onClick(View v) {
                int position = 0;
                int id = v.getId();
                // Maps the tapped image view to the pager's starting index. Any other id keeps
                // index 0.
                switch (id) {
                    case R.id.iv_repair_first_image:
                        position = 0;
                        break;
                    case R.id.iv_repair_second_image:
                        position = 1;
                        break;
                    case R.id.iv_repair_third_image:
                        position = 2;
                        break;
                }
                List<ResObj> imges = new ArrayList<>();
                // Every photo of the record is converted so the pager can swipe across all of
                // them. Example: tapping the second of three photos opens the pager at index 1
                // with all three loaded. Each name comes from the path, and the creation time is
                // set to now.
                for (int i = 0; i < repairDetail.faultImg.size(); i++) {
                    VLog.v(TAG, "big image path = " + repairDetail.faultImg.get(i).img);
                    ResObj resObj = new ResObj();
                    resObj.remotePath = repairDetail.faultImg.get(i).img;
                    resObj.name = FileUtils.getFileName(resObj.remotePath);
                    resObj.type = 17;
                    resObj.createTime = System.currentTimeMillis();
                    imges.add(resObj);
                }
                Intent intent = new Intent(mContext, OnroadImagesPagerActivity.class);
                // SINGLE_TOP reuses the pager instead of stacking a new one if it is already on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("hide_location", true);
                intent.putExtra("img_pos", position);
                intent.putParcelableArrayListExtra("imgs_extr", (ArrayList<? extends Parcelable>) imges);
                startActivity(intent);
            }
        }
    }

    /**
     * 根据维修单状态返回对应的显示文本
     */
    private String handleServiceStatus(int status) {
        VLog.v(TAG, "item status = " + status);
        // The empty default is returned for any status not listed below.
        String str = "";
        switch (status) {
        case 1:
        case 2:
        case 4:
        case 6:
            str = this.getString(R.string.being_accept);
            break;
        case 3:
        case 5:
            str = this.getString(R.string.repair_ended);
            break;
        case 7:
        case 8:
        case 9:
            str = this.getString(R.string.repair_completed);
            break;
        }
        return str;
    }
}
