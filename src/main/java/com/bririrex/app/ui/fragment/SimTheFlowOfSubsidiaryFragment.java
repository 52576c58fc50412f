/*
 * Shows the device's SIM data usage month by month, paged in from the local SIM flow store as the
 * user pulls up at the end of the list. loadData finds the device from the uuid and bssid intent
 * extras, takes the latest base info for its card and queries page 0 on a background task. The
 * rows it returns are appended to recordPlens. The adapter holds that same list, so rows from the
 * first load and from each pull-up appear once the adapter is notified.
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
import com.bririrex.app.sdk.bz.devnet.model.SimFlowRecord;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SimTheFlowOfSubsidiaryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView flowHisLv;
    private Device dev;
    private FlowHisUcpaasAdapter flowAdapter;
	/**
	 * Page index for the next query; the first load reads page 0, and each pull-up increments it
	 * before querying.
	 */
	private int page = 0;
    private List<SimFlowRecord> recordPlens = new ArrayList<>();
    private SimBaseinfo simBaseinfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sim_flow_his_record_used;
	}

	@Override
	protected void initView() {
		flowHisLv = (PullToRefreshListView) contentView.findViewById(R.id.sim_flow_pull_refresh_list);
        flowHisLv.setVerticalScrollBarEnabled(false);
        // Only pull-from-end is enabled, which is why the pull-down callback is empty.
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
        // simBaseinfo is kept for the background queries and for getView, which reads its
        // category.
        simBaseinfo = AppLib.getInstance().devnetMgr.simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<SimFlowRecord>>() {
            @Override
            protected List<SimFlowRecord> doInBackground(Object... params) {
                return AppLib.getInstance().devnetMgr.simflowDao.queryFlowRecord(simBaseinfo.iccid, page);
            }

            @Override
            protected void onPostExecute(List<SimFlowRecord> records) {
                recordPlens.addAll(records);
                // State 3 is set when nothing has been loaded at all, and state 4 otherwise.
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
        // Incremented before the task starts, so the background query reads the next page.
        page++;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<SimFlowRecord>>() {
            @Override
            protected List<SimFlowRecord> doInBackground(Object... params) {
                return AppLib.getInstance().devnetMgr.simflowDao.queryFlowRecord(simBaseinfo.iccid, page);
            }

            @Override
            protected void onPostExecute(List<SimFlowRecord> records) {
                // Ends the pull-up indicator before appending; the new rows go into the list the
                // adapter shares, so notifying it is enough to show them.
                flowHisLv.onRefreshComplete();
                recordPlens.addAll(records);
                flowAdapter.notifyDataSetChanged();
            }
        });
    }



	
	private class FlowHisUcpaasAdapter extends BaseAdapter {
	    private List<SimFlowRecord> hisPlans;
	    private Context mContext;
	    
		public FlowHisUcpaasAdapter(Context context, List<SimFlowRecord> plans) {
            this.mContext = context;
	        this.hisPlans = plans;
        }

		/**
		 * Formats a megabyte amount with an M suffix; for example, 2.0 becomes "2.0M".
		 */
		private String getText(double amount) {
            return amount + "M";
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
		 * Reuses row views through the holder stored as the view's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderUcpaas holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.sim_the_flow_of_subsidiary_item, null);
				holder = new HolderUcpaas();
				holder.monthTv = (TextView) convertView.findViewById(R.id.month_tv);
				holder.useFlow = (TextView) convertView.findViewById(R.id.tv_use_flow);
				holder.oneYearPackageMonthly = (TextView) convertView.findViewById(R.id.tv_one_year_package_monthly);
				holder.trafficPackage = (TextView) convertView.findViewById(R.id.tv_traffic_package);
				convertView.setTag(holder);
			} else {
				holder = (HolderUcpaas) convertView.getTag();
			}
			SimFlowRecord plan = hisPlans.get(position);
			
			// For the Chinese app language, each hyphen in the month string becomes 年 and 月 is
			// appended; other languages get slashes instead of hyphens.
			if("zh_CN".equals(LanguageMgr.getAppLanStr())) {
				holder.monthTv.setText(plan.month.replace("-", "年") + "月");
			}else {
				holder.monthTv.setText(plan.month.replace("-", "/"));
			}
			double usageFlow = plan.usageFlow;
			holder.useFlow.setText(SimCardParamInfo.getFlowShowStr(usageFlow) + SimCardParamInfo.getFlowShowUnit(usageFlow));
            
            double packFlow = 0.0;
			// Category 4 cards show two extra columns. The monthly value is reset to 0 first so a
			// recycled row keeps no old figure; type 1 records then overwrite it, and type 2
			// records are summed. Flows are divided by 1024, so type 2 records of 1024 and 512
			// show "1.5M".
			if(simBaseinfo.category == 4) {
				holder.oneYearPackageMonthly.setText(getText(0));
				for (SimFlowRecord.FlowBuyRecord records : plan.ratePlan) {
					switch (records.ratePlanType) {
					case 1:
						holder.oneYearPackageMonthly.setText(getText(records.ratePlanFlow / 1024d));
						break;
					case 2:
						packFlow = packFlow + records.ratePlanFlow / 1024d;
						break;
					default:
						break;
					}
				}
				holder.trafficPackage.setText(getText(packFlow));
			}else {
				convertView.findViewById(R.id.ll_one_year_package_monthly).setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_traffic_package).setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Swaps in a new list only when it is non-null; after that, the adapter no longer shares
		 * the fragment's recordPlens.
		 */
		public void setData(List<SimFlowRecord> plans) {
			if (plans != null) {
				hisPlans = plans;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Per-row cache of the four text views, stored as the row view's tag.
	 */
	private static class HolderUcpaas {
        TextView monthTv;
        TextView useFlow;
        TextView oneYearPackageMonthly;
        TextView trafficPackage;
    }
}
