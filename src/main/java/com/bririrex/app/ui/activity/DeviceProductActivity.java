/*
 * Shows a grid of device products fetched from the resource service, grouped under sticky series
 * headers, with pull-to-refresh and tap-to-open-link. onCreate builds the views, starts the first
 * load and then attaches listeners. Each load runs queryDeviceProducts on a background task, then
 * on the UI thread flattens the listed series and the sold-out list into mProducts and tells the
 * adapter to redraw. The adapter reads mProducts directly, and the list is only changed in
 * onPostExecute, right before notifyDataSetChanged. mIsLoadingData stops a swipe from starting a
 * second load while one is running.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.resmgr.model.DeviceProduct;
import com.bririrex.app.sdk.bz.resmgr.model.DeviceProductInfo;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/** 设备产品
 * class name：DeviceProductActivity
 */
public class DeviceProductActivity extends AbsActionbarActivity implements SwipeRefreshLayout.OnRefreshListener{
    private final static String     TAG                     = "DeviceProductActivity";
    private SwipeRefreshLayout      mSwipeRefreshLayout;
    private StickyGridHeadersGridView mDeviceProductGridView;
    /**
     * Flattened list backing the adapter: the products of each listed series in server order,
     * followed by the sold-out products; getHeaderId groups them by each item's weight.
     */
    private List<DeviceProductInfo.Info> mProducts;
    private DeviceProductAdapter mDeviceProductAdapter;
    private ResourceService         mResService;
    private WaitingDialog         mWaitingDialog;
    /**
     * Set at the start of doInBackground and cleared in onPostExecute; onRefresh checks it to drop
     * swipes while a load is running.
     */
    private boolean mIsLoadingData;
    /** 是否为下拉刷新触发的加载 */
    private boolean mIsRefreshing;

    private void initData(){
        loadDeviceProducts();
    }

    private void initListener(){
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mDeviceProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative positions are ignored; otherwise position indexes mProducts directly,
                // the same way the adapter's getItem does.
                if (position < 0) return;
                DeviceProductInfo.Info info = mProducts.get(position);
                // Only items with a non-empty link open WebActivity, which receives the URL under
                // the "web_url" extra.
                if (info != null && !StringUtils.isEmpty(info.link)) {
                    Intent intent = new Intent(DeviceProductActivity.this, WebActivity.class);
                    intent.putExtra("web_url", info.link);
                    startActivity(intent);
                }
            }
        });
    }

    private void initViews(){
        getSupportActionBar().setTitle(getString(R.string.device_type_center));
        mDeviceProductGridView = findViewById(R.id.device_product_grid_view);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black_full));
        // The list is created before the adapter is attached, because getCount reads its size as
        // soon as the grid asks for it.
        mProducts = new ArrayList<>();
        mDeviceProductAdapter = new DeviceProductAdapter(this);
        mDeviceProductGridView.setAdapter(mDeviceProductAdapter);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadDeviceProducts(){
        // Without internet the load stops here, but the refresh spinner is cleared first so a
        // swipe-started refresh does not keep spinning.
        if (!netMgr.isInternetConnected()) {
            mSwipeRefreshLayout.setRefreshing(false);
            VToast.makeShort(getString(R.string.comm_msg_net_connected_fail));
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, DeviceProduct>() {

            @Override
            protected void onPreExecute() {
                // The blocking dialog appears only for loads not started by a swipe, and only if
                // no dialog is already open; a swipe load relies on the refresh spinner instead.
                if(!mIsRefreshing && mWaitingDialog == null) {
                    mWaitingDialog = WaitingDialog.createGeneralDialog(DeviceProductActivity.this, getString(R.string.comm_loading));
                    mWaitingDialog.show(30);
                }
            }

            @Override
            protected DeviceProduct doInBackground(Object[] params) {
                mIsLoadingData = true;
                return mResService.queryDeviceProducts();
            }

            @Override
            protected void onPostExecute(DeviceProduct currData) {
                // The dialog is dismissed and the field cleared so the next non-swipe load can
                // create a fresh one.
                if(mWaitingDialog != null && mWaitingDialog.isShowing()){
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
                // The list is cleared even when the query returned null, so a failed load leaves
                // an empty grid instead of stale items.
                mProducts.clear();
                if (currData != null) {
                    // Each listed series adds its products in order; each product's series becomes
                    // the header text, e.g. series "X" becomes "X " followed by the
                    // R.string.series text.
                    for (DeviceProductInfo info : currData.putaway) {
                        String series = info.series;
                        List<DeviceProductInfo.Info> products = info.products;
                        if (products != null && !products.isEmpty()) {
                            for(DeviceProductInfo.Info product : products) {
                                product.series = series + " " + getString(R.string.series);
                                // The icon field is turned from a bare name into a path under the
                                // product resource directory; getView later hands this path to
                                // Glide.
                                product.icon = mResService.getResProductDir(3) + "/" + product.icon;
                                mProducts.add(product);
                            }
                        }
                    }
                    List<DeviceProductInfo.Info> soldOutProducts = currData.soldOut;
                    if (soldOutProducts != null && !soldOutProducts.isEmpty()) {
                        for(DeviceProductInfo.Info soldOutProduct : soldOutProducts) {
                            soldOutProduct.series = getString(R.string.device_product_sold_out);
                            // Every sold-out item gets weight 10000, so they all share one header
                            // id and therefore one header, titled with the sold-out string.
                            soldOutProduct.weight = 10000;
                            soldOutProduct.icon = mResService.getResProductDir(3) + "/" + soldOutProduct.icon;
                            mProducts.add(soldOutProduct);
                        }
                    }
                }
                mIsLoadingData = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mDeviceProductAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_product);
        // The resource service is fetched before initViews and initData because loadDeviceProducts
        // uses it in both onPostExecute and doInBackground.
        mResService = AppLib.getInstance().resMgr;
        initViews();
        // initData starts the load before initListener runs; the results are delivered to
        // onPostExecute on the main thread only after onCreate returns, so the listeners already
        // exist by then.
        initData();
        initListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swipes during a running load are dropped; otherwise setting mIsRefreshing keeps the waiting
     * dialog from appearing for this load.
     */
    @Override public void onRefresh() {
        if(mIsLoadingData) {
            return;
        }
        mIsRefreshing = true;
        loadDeviceProducts();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    //设备产品适配器
    private final class DeviceProductAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

        private LayoutInflater inflater;
        private Context context;
        DeviceProductAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mProducts.size();
        }
        @Override
        public DeviceProductInfo.Info getItem(int position) {
            return mProducts.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * The header id is the item's weight, so neighbouring items with equal weight share a
         * header; listed products keep the weight they arrived with, while sold-out ones all use
         * 10000.
         */
        @Override
        public long getHeaderId(int position) {
            DeviceProductInfo.Info info = mProducts.get(position);
            return info.weight;
        }
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            DeviceSeriesViewHolder viewHolder ;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_type_list_header, parent, false);
                viewHolder = new DeviceSeriesViewHolder();
                viewHolder.seriesText = (TextView) convertView.findViewById(R.id.tv_device_series);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceSeriesViewHolder) convertView.getTag();
            }
            // The header shows the series of the item at this position, already suffixed or
            // replaced in onPostExecute.
            viewHolder.seriesText.setText(getItem(position).series);
            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceProductInfo.Info info = getItem(position);
            DeviceTypeViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_product_list_item, parent, false);
                viewHolder = new DeviceTypeViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_device_image);
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceTypeViewHolder) convertView.getTag();
            }
            // Glide loads the path built in onPostExecute and shows the default device image until
            // the load completes.
            Glide.with(context)
                 .load(info.icon)
                 .placeholder(R.drawable.ic_device_default)
                 .into(viewHolder.image);
            viewHolder.deviceName.setText(info.name);
            return convertView ;
        }
        private final class DeviceTypeViewHolder {
            ImageView image;
            TextView deviceName;
        }
        private final class DeviceSeriesViewHolder {
            TextView seriesText;
        }
    }
}
