/*
 * Lists the traffic purchase orders of the device's SIM card page by page from the local SIM flow
 * store. loadData finds the device from the uuid and bssid intent extras, takes the latest base
 * info for its card and loads page 1 on a background task. Each pull-up at the end of the list
 * increments page and appends the next page. The fragment and the adapter share recordPlens, so
 * appended orders appear once the adapter is notified.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.devnet.model.TrafficPurchaseOrder;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SimTrafficTopUpFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView flowHisLv;
    private Device dev;
    private FlowHisUcpaasAdapter flowAdapter;
	/**
	 * Numbering starts at 1 here; each pull-up increments it before the query runs.
	 */
	private int page = 1;
    private List<TrafficPurchaseOrder> recordPlens = new ArrayList<>();
    private SimBaseinfo simBaseinfo;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_sim_flow_his_record_used;
	}

	@Override
	protected void initView() {
		flowHisLv = (PullToRefreshListView) contentView.findViewById(R.id.sim_flow_pull_refresh_list);
        flowHisLv.setVerticalScrollBarEnabled(false);
        // Only pull-from-end is enabled, so the pull-down callback does nothing.
        flowHisLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        flowHisLv.setOnRefreshListener(this);
        flowAdapter = new FlowHisUcpaasAdapter(getActivity(), recordPlens);
        flowHisLv.setAdapter(flowAdapter);
	}
	
	@SuppressLint("StaticFieldLeak")
    @Override
	protected void loadData() {
        String uuid = getActivity().getIntent().getStringExtra("extra_uuid");
        String bssid = getActivity().getIntent().getStringExtra("extra_bssid");
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        simBaseinfo = AppLib.getInstance().devnetMgr.simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<TrafficPurchaseOrder>>() {
            @Override
            protected List<TrafficPurchaseOrder> doInBackground(Object... params) {
                return AppLib.getInstance().devnetMgr.simflowDao.queryOrderPageByIccid(simBaseinfo.iccid, page);
            }

            @Override
            protected void onPostExecute(List<TrafficPurchaseOrder> orders) {
                recordPlens.addAll(orders);
                // The adapter is notified before the state switch; state 3 is set when no orders
                // were found, and state 4 otherwise.
                flowAdapter.notifyDataSetChanged();
                if(recordPlens.size() == 0) {
                    setState(3);
                } else {
                    setState(4);
                }
            }
        });
	}
	
    @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

    @Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	    loadMoreData();
	}


    /**
     * description: 加载更多数据
     *
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMoreData() {
        // Raised before the task starts, so the background query reads the following page.
        page++;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<TrafficPurchaseOrder>>() {
            @Override
            protected List<TrafficPurchaseOrder> doInBackground(Object... params) {
                return AppLib.getInstance().devnetMgr.simflowDao.queryOrderPageByIccid(simBaseinfo.iccid, page);
            }

            @Override
            protected void onPostExecute(List<TrafficPurchaseOrder> orders) {
                // Stops the pull-up indicator, then appends to the shared list and redraws.
                flowHisLv.onRefreshComplete();
                recordPlens.addAll(orders);
                flowAdapter.notifyDataSetChanged();
            }
        });
    }



	
	private class FlowHisUcpaasAdapter extends BaseAdapter {
	    private List<TrafficPurchaseOrder> hisPlans;
	    private Context mContext;
	    
		public FlowHisUcpaasAdapter(Context context, List<TrafficPurchaseOrder> plans) {
            this.mContext = context;
	        this.hisPlans = plans;
        }

		@Override
		public int getCount() {
			return hisPlans.size();
		}

		@Override
		public Object getItem(int position) {
			return hisPlans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Row views are recycled through the holder kept in the view's tag; every field is
		 * rewritten for the current order, so no stale text survives recycling.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderUcpaas holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.sim_traffic_top_up_item, null);
				holder = new HolderUcpaas();
				holder.month = (TextView) convertView.findViewById(R.id.tv_month);
				holder.packageName = (TextView) convertView.findViewById(R.id.tv_package_name);
				holder.packageAmount = (TextView) convertView.findViewById(R.id.tv_package_amount);
				holder.ratePlanDate = (TextView) convertView.findViewById(R.id.tv_rate_plan_date);
				convertView.setTag(holder);
			} else {
				holder = (HolderUcpaas) convertView.getTag();
			}
			TrafficPurchaseOrder plan = hisPlans.get(position);
			// The order's rate plan date is shown twice: in full with seconds here, and as month,
			// day, hour and minute in the last column.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.month.setText(format.format(plan.getRatePlanDate()));
			// getString here is the enclosing fragment's method, which gives the localized prefix
			// for the package label.
			holder.packageName.setText(getString(R.string.title_package)+ plan.getPackageName());
			// String concatenation turns the amount into a CharSequence, since setText has no
			// overload for numeric text and an int argument would be read as a resource id.
			holder.packageAmount.setText((plan.getPackageAmount())+"");
			format=new SimpleDateFormat("MM月dd日 HH:mm");
			holder.ratePlanDate.setText(format.format(plan.getRatePlanDate()));
			return convertView;
		}

		/**
		 * Replaces the list only when it is non-null; after that, the adapter no longer sees the
		 * fragment's recordPlens.
		 */
		public void setData(List<TrafficPurchaseOrder> plans) {
			if (plans != null) {
				hisPlans = plans;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the four text views of a row.
	 */
	private static class HolderUcpaas {
        TextView month;
        TextView packageName;
        TextView packageAmount;
		TextView ratePlanDate;
    }
}
