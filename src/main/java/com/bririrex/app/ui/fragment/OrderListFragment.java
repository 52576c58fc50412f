/*
 * Shows a paged list of the user's orders in one of two modes, goods orders or violation orders,
 * chosen by orderListType. onCreateView binds the views, initData picks the matching adapter and
 * starts the first page load, and initListener wires item clicks and pull-up paging. Each load
 * runs in the background, works out the next page from the current list size, and merges the new
 * rows into a copy of the list while skipping rows already held. On the UI thread that copy
 * replaces orderInfos or violationOrderInfos. The two inner adapters read those fields directly,
 * so replacing the reference and notifying is what refreshes the list.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.OrderActivity;
import com.bririrex.app.ui.activity.ViolationOrderActiviyt;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListFragment extends AbsTabFragment {
    private static final String TAG = "OrderListActivity";
    private ProgressBar progressBar;
    private PullToRefreshListView orderListView;
    private Context context;
    private BaseAdapter orderListAdapter;
    private ActionBar actionBar;
    /**
     * Rows behind OrderListAdapter. Each goods load replaces the whole list rather than adding to
     * it, and its size decides which page is requested next.
     */
    private List<OrderInfo> orderInfos = new ArrayList<>();
    /**
     * Rows behind VioLationOrderListAdapter, replaced and paged the same way as orderInfos.
     */
    private List<ViolationOrderInfo> violationOrderInfos = new ArrayList<>();
    /**
     * The list shows this instead of rows whenever its adapter reports zero items. initView fills
     * it with the no-data text and image.
     */
    private View emptyLayout;
    
    public static final String ORDER_LIST_TYPE = "order_list_type";
    public static final int ORDER_LIST_TYPE_GOODS = 0;
    public static final int ORDER_LIST_TYPE_VIOLATION = 1;
    /**
     * initData, paging and item clicks all branch on this value. A value other than 0 or 1 gets
     * the goods adapter but starts no load.
     */
    private int orderListType = ORDER_LIST_TYPE_GOODS;//0:商品，1：违章
    /**
     * Request code used when opening a violation order's detail screen.
     */
    private static final int REQUEST_CODE_FROM_ORDER_DETAIL = 100;
    /**
     * Used both as the page size in each request and to derive the page number from the list size.
     * Pages are numbered from PAGE_START.
     */
    private static final int PAGE_SIZE = 10;
    private static final int PAGE_START = 1;
    
    /** 奖品订单 */
    private static final int PRIZE_ORDER = 0;
    
    /** 兑换订单 */
    private static final int EXCHANGE_ORDER = 1;
    
    /** 全部订单 */
    private static final int ALL_ORDER = -1;
    
    
    @Override
    public String getTitle() {
        return getStrings(R.string.mine_order);
    }
    
    @Override
    public void tabFragmentAppear(boolean isAppear) {
    }
    
    /**
     * Needs initView to have run, since it uses orderListView, emptyLayout and the progress bar.
     * The empty view is attached before the adapter, so an empty first result shows the no-data
     * layout. Passing true makes the first load show the progress bar.
     */
    private void initData() {
        if(isOrderListTypeGoods()){
            orderListAdapter = new OrderListAdapter(context);
        }else if(isOrderListTypeViolation()){
            orderListAdapter = new VioLationOrderListAdapter(context);
        }else{
            orderListAdapter = new OrderListAdapter(context);
        }
        orderListView.getRefreshableView().setEmptyView(emptyLayout);
        orderListView.setAdapter(orderListAdapter);
        if(isOrderListTypeGoods()){
            getRemoteGoodsData(true);
        }else if(isOrderListTypeViolation()){
            getRemoteViolationData(true);
        }
    }

    /**
     * Loads the next goods page and merges it. isInit only decides whether the progress bar
     * appears. Pull-up loads rely on the pull-to-refresh indicator, which onPostExecute ends in
     * both cases.
     */
    private void getRemoteGoodsData(final boolean isInit) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<OrderInfo>>() {
            // 后台处理部分
            @Override
            protected List<OrderInfo> doInBackground(Object... s) {
                // Next page from the rows held: with 23 rows, 23 / 10 + 1 = 3. Page 3 is requested
                // again after a partial page, so its first rows duplicate rows already held, and
                // the loop below drops them.
                int currentPage = orderInfos.size() / PAGE_SIZE + PAGE_START;
                List<OrderInfo> orderList = AppLib.getInstance().goodsService.queryOrderList(currentPage, PAGE_SIZE, ALL_ORDER);
                // With no new rows the existing list comes back unchanged, so the UI step still
                // ends the refresh without altering the rows.
                if (orderList.isEmpty()) {
                    return orderInfos;
                } else {

                    // Builds a new list instead of adding to orderInfos, which the adapter is
                    // reading. Duplicates are found with contains, so OrderInfo's equals decides
                    // what counts as the same order.
                    List<OrderInfo> currentOrderList = new ArrayList<OrderInfo>();
                    currentOrderList.addAll(orderInfos);
                    for (OrderInfo orderInfo : orderList) {
                        if (currentOrderList.contains(orderInfo)) {
                            // 跳过已存在的订单
                             continue;
                        }else{
                            currentOrderList.add(orderInfo);
                        }
                        
                    }
                    return currentOrderList;
                }

            }

            // 运行于UI线程
            @Override
            protected void onPostExecute(List<OrderInfo> currentOrderList) {
                // Hides the progress bar and ends the pull indicator before the merged list is
                // swapped in. notifyDataSetChanged after the swap makes the adapter redraw from
                // the new reference.
                hidePorgress();
                orderListView.onRefreshComplete();
                orderListAdapter.notifyDataSetInvalidated();
                orderInfos = currentOrderList;
                orderListAdapter.notifyDataSetChanged();
            }

            /*
             * 该方法运行在UI线程中，因此可以直接操作UI元素
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (isInit) {
                    showProgress();
                }
            }
        });
    }
    
    /**
     * Same paging and merge as getRemoteGoodsData, but for violation orders and run through VTask.
     * Here a null result from the service is treated like an empty page.
     */
    private void getRemoteViolationData(final boolean isInit) {
        new VTask<Object, List<ViolationOrderInfo>>() {
            // 后台处理部分
            @Override
            protected List<ViolationOrderInfo> doBackground(Object s) {
                int currentPage = violationOrderInfos.size() / PAGE_SIZE + PAGE_START;
                List<ViolationOrderInfo> orderList = AppLib.getInstance().reportMgr.queryViolationOrderList(currentPage, PAGE_SIZE);
                if (orderList == null || orderList.isEmpty()) {
                    return violationOrderInfos;
                } else {
                    List<ViolationOrderInfo> currentOrderList = new ArrayList<ViolationOrderInfo>();
                    currentOrderList.addAll(violationOrderInfos);
                    for (ViolationOrderInfo orderInfo : orderList) {
                        if (currentOrderList.contains(orderInfo)) {
                            // 跳过已存在的订单
                             continue;
                        }else{
                            currentOrderList.add(orderInfo);
                        }
                        
                    }
                    return currentOrderList;
                }

            }

            // 运行于UI线程
            @Override
            protected void doPost(List<ViolationOrderInfo> currentOrderList) {
                hidePorgress();
                orderListView.onRefreshComplete();
                orderListAdapter.notifyDataSetInvalidated();
                // The violation adapter reads violationOrderInfos directly, so this assignment is
                // what changes the rows shown.
                violationOrderInfos = currentOrderList;
                orderListAdapter.notifyDataSetChanged();
            }

            /*
             * 该方法运行在UI线程中，因此可以直接操作UI元素
             */
            @Override
            protected void doPre() {
                super.doPre();
                if (isInit) {
                    showProgress();
                }
            }
        };
    }
    
    /**
     * Compares orderListType with the literal values of ORDER_LIST_TYPE_GOODS and
     * ORDER_LIST_TYPE_VIOLATION.
     */
    private boolean isOrderListTypeGoods(){
        return orderListType == 0 ? true:false; 
    }
    
    private boolean isOrderListTypeViolation(){
        return orderListType == 1 ? true:false; 
    }

    /**
     * Changes visibility only when it differs, so repeated calls from successive loads do nothing
     * extra.
     */
    private void hidePorgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item clicks open a detail screen for the tapped row. Pull-up starts a non-initial load of
     * the next page for the current mode, and pull-down does nothing.
     */
    private void initListener() {
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(isOrderListTypeGoods()){
                    // Reads the row from the adapter set on the inner ListView rather than from
                    // orderInfos. A null item ends the click.
                    OrderInfo orderInfo = (OrderInfo) (((ListView) orderListView.getRefreshableView())
                            .getAdapter()).getItem(position);
                    if (null == orderInfo) {
                        return;
                    }
                    // Only orders that are not complete open OrderActivity. Tapping a complete
                    // order does nothing.
                    if (!orderInfo.isOrderComplete()) {
                        Intent intent =new Intent(getContext(),OrderActivity.class);
                        intent.putExtra("extra_flag", 103);
                        intent.putExtra("extra_order", (Parcelable) orderInfo);
                        startActivity(intent);
                    }
                }else if(isOrderListTypeViolation()){
                    ViolationOrderInfo violationOrderInfo = (ViolationOrderInfo) (((ListView) orderListView.getRefreshableView())
                            .getAdapter()).getItem(position);
                    if (null == violationOrderInfo) {
                        return;
                    }
                    Intent intent =new Intent(getContext(),ViolationOrderActiviyt.class);
                    intent.putExtra("violation_order", violationOrderInfo);
                    // Opened for a result under REQUEST_CODE_FROM_ORDER_DETAIL, with the tapped
                    // order as an extra.
                    startActivityForResult(intent, REQUEST_CODE_FROM_ORDER_DETAIL);
                }
            }
        });
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isOrderListTypeGoods()){
                    getRemoteGoodsData(false);
                }else if(isOrderListTypeViolation()){
                    getRemoteViolationData(false);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

    }

    /**
     * Adapter for goods orders. It reads the fragment's orderInfos field on every call, so it
     * reflects whichever list the latest load assigned. The item id is just the position.
     */
    public class OrderListAdapter extends BaseAdapter {
        private Context context;

        public OrderListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return orderInfos == null ? 0 : orderInfos.size();
        }

        @Override
        public OrderInfo getItem(int position) {
            return orderInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the row and caches its child views in a ViewHolder on first use, then reuses
         * them through the tag on recycled views. A row is filled only when the order has at least
         * one goods entry, and only the first entry is shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View
                        .inflate(context, R.layout.item_orderlist_layout, null);
                holder.orderGoodsIv = (VNetworkImageView) view
                        .findViewById(R.id.order_goods_iv);
                holder.goodsName = (TextView) view
                        .findViewById(R.id.goods_name);
                holder.goodsPrizeTv = (TextView) view
                        .findViewById(R.id.goods_prize_tv);
                holder.orderAvailableDate = (TextView) view
                        .findViewById(R.id.order_available_date);
                holder.prizeFlag = (ImageView) view
                        .findViewById(R.id.prize_flag);
                holder.orderCode = (TextView) view
                        .findViewById(R.id.order_code);
                holder.orderDate = (TextView) view
                        .findViewById(R.id.order_date);
                holder.orderLoc = (TextView) view
                        .findViewById(R.id.order_loc);
                holder.orderEms = (TextView) view
                        .findViewById(R.id.order_ems);
                holder.orderStatus = (TextView) view
                        .findViewById(R.id.order_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            OrderInfo order = getItem(position);
            if (null != order) {
                List<GoodsInfo> goodsInfos = order.goldItem;
                if(goodsInfos != null && goodsInfos.size() > 0){
                    //商品信息(这里商品详情)
                    GoodsInfo goodsInfo = order.goldItem.get(0);
                    updateOrderGoodsInfo(holder, order, goodsInfo);
                    //更新礼券
                    updateOrderPrize(holder, goodsInfo);
                    //订单有效期
                    updateOrderAvailableDate(holder, order);
                    //更新类型
                    updateOrderType(holder, order);
                    //收货地址
                    updateLoc(holder, order);
                    //更新处理状态
                    updateOrderStatus(holder, order);
                }
                
            }
            return view;
        }

        /**
         * Falls back to empty strings so a recycled row does not keep the previous order's address
         * or tracking text. Hyphens are stripped from the location, so "A-B-C" shows as "ABC".
         */
        private void updateLoc(ViewHolder holder, OrderInfo order) {
            String orderLoc = "";
            String orderEms = "";
            ReceiverAddr receiverAddr = order.receiverAddr;
            if(receiverAddr != null){
                if (!StringUtils.isEmpty(receiverAddr.location)) {
                    orderLoc = receiverAddr.location.replaceAll("-", "");
                }
            }
            if (!StringUtils.isEmpty(order.ems)) {
                orderEms = order.ems;
            }
            holder.orderLoc.setText(orderLoc);
            holder.orderEms.setText(orderEms);
        }

        /**
         * Complete orders show the task-complete text in the dark colour, and others show the
         * uncomplete text in the theme colour. This matches the click rule that only uncomplete
         * orders open a detail screen.
         */
        private void updateOrderStatus(ViewHolder holder, OrderInfo order) {
            if (order.isOrderComplete()) {
                holder.orderStatus.setText(R.string.task_complete_text);
                holder.orderStatus.setTextColor(getResources().getColor(R.color.black_2f));
            } else {
                holder.orderStatus.setText(R.string.order_list_uncomplete);
                holder.orderStatus.setTextColor(getResources().getColor(R.color.comm_layout_bg_theme));
            }
        }

        private void updateOrderType(ViewHolder holder, OrderInfo order) {
            holder.prizeFlag.setVisibility(order.type == PRIZE_ORDER ? View.VISIBLE : View.GONE);

        }

        /**
         * Prize orders get their creation and end dates formatted into the validity text. For
         * other types the view is made INVISIBLE, which keeps its space in the row, whereas the
         * prize flag uses GONE.
         */
        private void updateOrderAvailableDate(ViewHolder holder, OrderInfo order) {
            if(order.type == PRIZE_ORDER){
               String createDate = TimeUtils.formatDate(order.createTime, false);
               String endDate = TimeUtils.formatDate(order.endTime, false);
               holder.orderAvailableDate.setText(String.format(getString(R.string.order_list_availdate_text), createDate, endDate));
               holder.orderAvailableDate.setVisibility(View.VISIBLE);
            }else{
                holder.orderAvailableDate.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows only the first element of the goods' prize array as plain text, so the array must
         * hold at least one value.
         */
        private void updateOrderPrize(ViewHolder holder, GoodsInfo goodsInfo) {
            int[] goodsPrize = goodsInfo.getPrize();
            String prizeTxt = ""+goodsPrize[0];
            holder.goodsPrizeTv.setText(prizeTxt);
        }

        /**
         * Sets the order code, the cover image URL built by RemoteUtils from the goods cover path,
         * the creation date and the goods name. A missing code or name shows as empty text.
         */
        private void updateOrderGoodsInfo(ViewHolder holder, OrderInfo order, GoodsInfo goodsInfo) {
            String orderCode = "";
            if (!StringUtils.isEmpty(order.code)) {
                orderCode = order.code;
            }
            holder.orderCode.setText(orderCode);
            holder.orderGoodsIv.setImageUrl(RemoteUtils.getImgDownUrls(goodsInfo.coverPath));
            holder.orderDate.setText(TimeUtils.formatDate(order.createTime, false));
            String goodsName = "";
            if (!StringUtils.isEmpty(goodsInfo.name)) {
                goodsName = goodsInfo.name;
            }
            holder.goodsName.setText(goodsName);
        }
    }
    
    /**
     * Adapter for violation orders that reads violationOrderInfos directly. Each row shows the id,
     * creation time, status text, plate and formatted amount, plus a refund line for some
     * statuses.
     */
    public class VioLationOrderListAdapter extends BaseAdapter {
        private Context context;

        public VioLationOrderListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return violationOrderInfos == null ? 0 : violationOrderInfos.size();
        }

        @Override
        public ViolationOrderInfo getItem(int position) {
            return violationOrderInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VioLationViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new VioLationViewHolder();
                view = View
                        .inflate(context, R.layout.item_violation_orderlist_layout, null);
                holder.tvOrderId = (TextView) view.findViewById(R.id.tv_order_id_txt);
                holder.tvOrderTime = (TextView) view.findViewById(R.id.tv_date_txt);
                holder.tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
                holder.ivOrderType = (ImageView) view.findViewById(R.id.iv_order_type);
                holder.tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
                holder.tvPlate = (TextView) view.findViewById(R.id.tv_order_plate);
                holder.tvAcount = (TextView) view.findViewById(R.id.tv_account);
                holder.tvRefundStatus = (TextView) view.findViewById(R.id.tv_order_refund_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (VioLationViewHolder) view.getTag();
            }
            ViolationOrderInfo violationOrderInfo = getItem(position);
            if (null != violationOrderInfo) {
                holder.tvOrderId.setText(violationOrderInfo.orderId);//订单id
                holder.tvOrderTime.setText(TimeUtils.formatFull(violationOrderInfo.createTime, true));//订单时间
                holder.tvOrderStatus.setText(getViolationOrderStatusDesId(violationOrderInfo.status));//违章订单状态描述
                holder.tvPlate.setText(violationOrderInfo.plate);
                // The amount is inserted into the violation fine pattern with MessageFormat, so
                // that pattern uses {0}-style placeholders.
                holder.tvAcount.setText(MessageFormat.format(getString(R.string.violation_fine_txt),violationOrderInfo.userPayNum));//代处理金额
                //更新退款状态
                int status = violationOrderInfo.status;
                // The refund line appears only for statuses 3 and 4 and is hidden otherwise, so
                // recycled rows do not keep it.
                if(isShowRefundTv(status)){
                    holder.tvRefundStatus.setVisibility(View.VISIBLE);
                    holder.tvRefundStatus.setText(getRefundStatusDes(status));
                }else{
                    holder.tvRefundStatus.setVisibility(View.GONE);
                }
                
            }
            return view;
        }
        
        /**
         * 根据订单状态，部分订单需要显示退款状态
         * @param status 订单状态
         * @return 订单状态描述的id，R.string.order_already_refund:退款已到账  R.string.violation_order_status_apply_refund:退款申请中
         */
        private int getRefundStatusDes(int status){
            // Status 4 maps to the already-refunded text. Status 3 and every other value map to
            // the refund-applying text, though getView only calls this for 3 and 4.
            int id;
            if(status == 3){
                id = R.string.violation_order_status_apply_refund;
            }else if(status == 4){
                id = R.string.order_already_refund;
            }else{
                id = R.string.violation_order_status_apply_refund;
            }
            return id;
        }
        
        /**
         * Returns true only for 3 and 4. Values 0 to 2 and any other value give false.
         */
        private boolean isShowRefundTv(int state){
            boolean isShow = false;
            if(state == 0
                    || state == 1
                    || state == 2){
                isShow = false;
            }else if(state == 3
                    || state == 4){
                isShow = true;
            }
            return isShow;
        }
    }
    
    /**
     * Caches the child views of one violation row so getView avoids repeated findViewById calls.
     */
    static class VioLationViewHolder {
        private TextView tvOrderId;
        private TextView tvOrderTime;
        private TextView tvOrderType;
        private TextView tvAcount;
        private TextView tvOrderStatus;
        private ImageView ivOrderType;
        private TextView tvPlate;
        private TextView tvRefundStatus;
    }

    /**
     * Caches the child views of one goods row and is stored as that row view's tag.
     */
    static class ViewHolder {
        private VNetworkImageView orderGoodsIv;
        private TextView goodsName;
        private TextView goodsPrizeTv;
        private TextView orderAvailableDate;
        private ImageView prizeFlag;
        private TextView orderCode;
        private TextView orderDate;
        private TextView orderEms;
        private TextView orderLoc;
        private TextView orderStatus;
    }
    
    /**
     * Maps a violation status to its text. Statuses 2 and 4 show "completed",
     * and every other value, including unknown ones, shows "handling".
     */
    public String getViolationOrderStatusDesId(int state){
        int id = R.string.violation_order_status_handling;
        switch (state) {
        case 0:
            id = R.string.violation_order_status_handling;
            break;
        case 1:
            id = R.string.violation_order_status_handling;
            break;
        case 2:
            id = R.string.violation_order_status_handle_completed;
            break;
        case 3:
            id = R.string.violation_order_status_handling;
            break;
        case 4:
            id = R.string.violation_order_status_handle_completed;
            break;
        case 5:
            id = R.string.violation_order_status_handling;
            break;
        default:
            break;
        }
        return getString(id);
        
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Order matters here. context must be set before initData builds the adapter with it, and
     * initView must bind the views before initData and initListener use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.activity_order_list, null);
        context = getContext();
        initView(v);
        initData();
        initListener();

        return v;
    }

    /**
     * Binds the list, empty layout and progress bar, and sets the empty layout's text and image to
     * the no-data resources.
     */
    private void initView(View v) {
        orderListView = (PullToRefreshListView) v.findViewById(R.id.id_stickynavlayout_innerscrollview);
        emptyLayout = v.findViewById(R.id.empty_layout);
        TextView tvEmpty = (TextView) v.findViewById(R.id.empty_view);
        ImageView ivEmpty = (ImageView) v.findViewById(R.id.iv_empty);
        tvEmpty.setText(R.string.title_payment_nodata);
        ivEmpty.setImageResource(R.drawable.ic_payment_nodata);
        progressBar = (ProgressBar) v.findViewById(R.id.wait_progress);
    }
}
