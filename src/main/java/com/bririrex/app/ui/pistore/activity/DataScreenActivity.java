/*
 * Shows the store's data-screen wares in a vertical list. initView builds the list and its
 * adapter, then loadData queries the local ware store off the main thread and hands the result to
 * the adapter. An optional code extra from the launching intent names which ware to select once
 * the data has arrived.
 */
package com.bririrex.app.ui.pistore.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.pistore.adapter.PiStoreDataScreenAdapter;
import com.bririrex.app.ui.router.CommonExtras;

/**
 * 数据屏：列出商城的数据屏商品；带 code 打开时选中该商品
 */
public class DataScreenActivity extends BaseAbsActivity {

    private PiStoreDataScreenAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pi_store_data_screen;
    }

    @Override
    protected String genTitle() {
        return "数据屏";
    }

    @Override
    public void initView() {
        super.initView();
        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PiStoreDataScreenAdapter(this);
        rvList.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        String code = getIntent().getStringExtra(CommonExtras.KEY_CODE);
        AsyncUtils.execute(() -> AppLib.getInstance().wareService.getWareDao().queryAll("dataScreen", ""), list -> {
            // The query finishes asynchronously, so an activity that is already closing skips
            // touching the adapter.
            if (isFinishing()) {
                return;
            }
            adapter.setData(list);
            adapter.selectBeanByCode(code);
        });
    }
}
