/*
 * Shows a pull-to-refresh list of subscription entries backed by the shared data list. Each
 * onResume and each pull calls updateData, which first checks network state and, once connected,
 * runs dispatchUpdateData. That task collects a batch of entries and prepends them to data on its
 * post step, then tells the adapter which range was inserted. The adapter reads data directly for
 * its count, so data must change only on that post step, together with the notify call.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.ClassicsHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * (订阅消息)
 */
public class SubscriptionActivity extends AbsActionbarActivity {

    private RecyclerView rv;
    private ImageButton backButton;
    private SmartRefreshLayout srl;
    private LayoutInflater inflater;
    /**
     * True until the first batch is merged; only that batch scrolls the list.
     */
    private boolean isFirstLoad = true;
    private SubscriptionAdapter adapter;
    /**
     * Owned by the activity and read by the adapter; new batches are added at the front.
     */
    private final List<String> data = new ArrayList<>();

    /** adapter数据更新分发 */
    private void dispatchUpdateData() {
        // doBackground fills a local batch of five fixed entries, and doPost merges it into data.
        new VTask<Object, Object>() {

            final List<String> temp = new ArrayList<>();
            @Override
            protected Object doBackground(Object value) {
                temp.add("数据");
                temp.add("数据");
                temp.add("数据");
                temp.add("数据");
                temp.add("数据");
                return null;
            }

            @Override
            protected void doPost(Object value) {
                if (!temp.isEmpty()) {
                    // Prepending means the rows already shown move down. For example, with 5 rows
                    // present a new batch of 5 becomes rows 0 to 4, and the old rows become rows 5
                    // to 9.
                    data.addAll(0,temp);
                }
                if (!data.isEmpty()) {
                    // Announcing only the inserted range at 0 matches the prepend above, so the
                    // existing rows are not rebound.
                    adapter.notifyItemRangeInserted(0,temp.size());
                }
                if (isFirstLoad) {
                    // After the first load the list scrolls toward its end.
                    rv.smoothScrollToPosition(data.size());
                }
                isFirstLoad = false;
            }
        };
    }

    private void init() {
        inflater = LayoutInflater.from(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);
        adapter = new SubscriptionAdapter();
        rv.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        srl.setEnableOverScrollBounce(false);
        // The classic header shows the pull state while refreshing.
        srl.setRefreshHeader(new ClassicsHeader(getContext()));
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                updateData();
                // The refresh is closed at once; it does not wait for the background batch to
                // arrive.
                srl.finishRefresh();
            }
        });
    }

    private void initView() {
        rv = findViewById(R.id.rv_subscription);
        backButton = findViewById(R.id.ib_subscription);
        srl = findViewById(R.id.srl_subscription);
    }

    /**
     * 刷新数据
     */
    private void updateData() {
        // 询问网络
        if (!netMgr.isInternetConnected()) {
            // When offline, a connect attempt is started and the load runs only if it succeeds;
            // otherwise a network error toast is shown.
            netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean isConnected, boolean isP2p) {
                    if (isConnected) {
                        dispatchUpdateData();
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                }
            });
        } else {
            dispatchUpdateData();
        }
    }



    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // initView must run before init, because init configures the rv and srl views that it
        // binds.
        initView();
        init();
    }

    protected void onResume() {
        super.onResume();
        // Each resume triggers another load, so returning to the screen prepends a further batch.
        updateData();
    }

    /** adapter */
    class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // The count always equals the size of data, which is why doPost notifies after
            // changing it.
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView tv_time;
            private final ImageView iv_cover;
            private final TextView tv_title;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_time = itemView.findViewById(R.id.tv_time_subscription);
                iv_cover = itemView.findViewById(R.id.iv_cover_subscription);
                tv_title = itemView.findViewById(R.id.tv_title_subscription);
            }

        }

        @NonNull
        @Override
        public SubscriptionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the inflater set in init, so init must run before the list first lays out.
            return new ViewHolder(inflater.inflate(R.layout.item_subscription, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SubscriptionAdapter.ViewHolder holder, int position) {

        }
    }
}
