/*
 * Shows a device's cloud fences in a ListView whose header holds the bind and add buttons, and
 * loads them through the fence DAO when onInternetResult reports a connection. onCreate builds the
 * list and adapter, then reads the DAO and the uuid; onInternetResult starts a VTask that queries
 * the fences for that uuid and swaps in the returned list. Opening the edit screen, whether for a
 * new or a tapped fence, passes the fence through the DAO's cuuentEditFence field, and a RESULT_OK
 * reply reloads the list. Toggling a saved fence's switch flips the sign of its triggerMode and
 * sends an update, restoring the old value if the update fails.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.dao.FenceDao;
import com.bririrex.app.sdk.bz.devnet.model.Fence;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 云电子围栏（主界面）
 */
public class FenceMainActivity extends InternetNeedActivity {

    private static final String TAG = "FenceMainActivity";
    
    /**
     * Both launches of the edit screen use this code, and onActivityResult reloads only for it.
     */
    private static final int REQUEST_CODE = 10088;
    
    private FenceDao fenceDao;
    
    /**
     * doPost replaces this reference rather than editing it; the adapter reads the field on every
     * call, so it sees the new list.
     */
    private List<Fence> fenceList = new ArrayList<Fence>();
    
    private String uuid;
    
    private FenceAdpder adpder;
    
    private ListView listView;
    
    /**
     * Runs after initView in onCreate, so fenceDao and uuid stay null until then; click handlers
     * and the query use them only later.
     */
    private void initData() {
        fenceDao = AppLib.getInstance().devnetMgr.fenceDao;
        uuid = this.getIntent().getStringExtra("extra_uuid");
    }
    
    private void initView() {
        
        findViewById(R.id.tv_bind_weixin).setOnClickListener(clickListener);
        findViewById(R.id.tv_add_fence).setOnClickListener(clickListener);
        
        // Hides the bind button while leaving its click listener attached.
        ViewUtils.fillVisibleOrGone(false, findViewById(R.id.tv_bind_weixin));
        
        adpder = new FenceAdpder();
        listView.setAdapter(adpder);
        
    }
    
    @Override
    protected void onInternetResult(boolean isConnect) {
        
        // With no connection the screen shows an error and closes instead of showing an empty
        // list.
        if (!isConnect) {
            VToast.makeShort(R.string.svr_network_err);
            this.finish();
            return;
        }
        
        //加载围栏列表
        new VTask<Object, List<Fence>>(){

            @Override
            protected List<Fence> doBackground(Object param) {
                
                // The returned list goes to doPost, where null is treated as a failed load.
                return fenceDao.query(uuid);
            }

            @Override
            protected void doPost(List<Fence> result) {
                // Drops a result that arrives after the activity has begun finishing.
                if (isFinishing()) {
                    return;
                }
                
                if (result == null) {
                    
                    VToast.makeShort(R.string.svr_network_err);
                    FenceMainActivity.this.finish();
                    
                } else {
                    
                    // When the row count changes, the ListView is invalidated first so it rebuilds
                    // rather than rebinding stale rows.
                    if (fenceList.size() != result.size()) {
                        adpder.notifyDataSetInvalidated();
                    }
                    fenceList = result;
                    adpder.notifyDataSetChanged();
                }
            }
        };
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only an OK result from the edit screen reloads, by reusing the connected path of
        // onInternetResult.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            //更新界面
            onInternetResult(true);
        }
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle(R.string.fence_title_main);
        
        // The inflated layout goes in as a list header, so the buttons scroll with the fences and
        // adapter position 0 is the first fence.
        listView = new ListView(this);
        
        View headview = View.inflate(this, R.layout.activity_fence_main, null);
        listView.addHeaderView(headview);
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lp);
        listView.setBackgroundColor(getResources().getColor(R.color.white_full));
        listView.setScrollbarFadingEnabled(false);
        // setScrollBarSize exists only from API 16, hence the version guard.
        if(Build.VERSION.SDK_INT >= 16) listView.setScrollBarSize(0); 
        
        setContentView(listView);
        
        setIsShowNetworkWaitDlg(true);
        
        // Runs after setContentView, so findViewById can reach the buttons inside the list header.
        initView();
        
        initData();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            if (v.getId() == R.id.tv_bind_weixin) {
                
                Intent intent = new Intent(getContext(), WechatServiceBindActivity.class);
                startActivity(intent);
                
            } else if (v.getId() == R.id.tv_add_fence) {
                
                // The edit screen receives its fence through this field: null here, the tapped
                // fence in the adapter's onClick.
                fenceDao.cuuentEditFence = null;
                    Intent intent = new Intent(getContext(), FenceEditActivity.class);
                intent.putExtra("extra_uuid", uuid);
                startActivityForResult(intent, REQUEST_CODE);
                
            }
            
        }
    };
    
    /**
     * The same Holder is the tag of both the row view and its switch, so a click on either
     * resolves to one row; position is rewritten on every bind.
     */
    class Holder {
        int position;
        View itemView;
        TextView nameView;
        TextView labelView;
        SwitchButton switchView;
    }
    
    /** 围栏listView适配器 */
    class FenceAdpder extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public int getCount() {
            return fenceList.size();
        }

        @Override
        public Fence getItem(int position) {
            return fenceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            Holder holder = null;
            View view = convertView;
            // Listeners are attached only when a view is first inflated; recycled views keep them.
            if (view == null) {
                
                holder = new Holder();
                view = View.inflate(getContext(), R.layout.fence_listitem_view, null);
                view.setTag(holder);
                
                holder.itemView = view;
                holder.nameView = (TextView)view.findViewById(R.id.tv_fence_name);
                holder.labelView = (TextView)view.findViewById(R.id.tv_fence_lable);
                holder.switchView = (SwitchButton)view.findViewById(R.id.fence_switch);
                holder.switchView.setTag(holder);
                
                view.setOnClickListener(this);
                holder.switchView.setOnCheckedChangeListener(this);
                
            } else {
                holder = (Holder)view.getTag();
            }
            
            Fence fence = getItem(position);
            holder.position = position;
            holder.nameView.setText(fence.name);
            
            // A fence with an id below 1 shows the unset label and an unchecked switch.
            if (fence.id < 1) {
                
                holder.labelView.setText(R.string.fence_tag_unsetting);
                holder.switchView.setChecked(false);
                
            } else {
            
                StringBuilder sb = new StringBuilder();
                String location = fence.getLocation();
                
                if (StringUtils.isEmpty(location)) {
                    
                    sb.append(getString(R.string.comm_unknown));
                    
                } else {
                    
                    // A location such as "ParkingLotEast" (14 characters) is shown as
                    // "ParkingL..."; eight characters or fewer are shown whole.
                    if (location.length() > 8) {
                        sb.append(location.substring(0, 8));
                        sb.append("...");
                    } else {
                        sb.append(location);
                    }
                    
                }
                
                sb.append(", ");
                
                // Radii below 1000 are shown in metres; otherwise the value is divided by 1000 and
                // shown in km.
                if (fence.getRadius() < 1000) {
                    sb.append(fence.getRadius());
                    sb.append("m");
                } else {
                    sb.append(fence.getRadius()/1000);
                    sb.append("km");
                }
                
                sb.append(", ");
                
                // The magnitude of triggerMode selects the notify label and its sign selects on or
                // off, so -3 reads as drive-in with the switch off.
                if (Math.abs(fence.triggerMode ) == 3) {
                    
                    sb.append(getString(R.string.fence_lable_notify_drive_in));
                    
                } else {
                    sb.append(getString(R.string.fence_lable_notify_drive_out));
                }
                
                holder.labelView.setText(sb);
                holder.switchView.setChecked(fence.triggerMode > 0);
            }
            
            return view;
        }

        /**
         * setChecked calls made in getView also land here; onClick compares the switch with
         * triggerMode, so a matching state causes no update.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onClick(buttonView);
        }

        @Override
        public void onClick(View v) {
            
            // Works for both the row and the switch, since both carry the Holder as their tag.
            Holder holder = (Holder)v.getTag();
            Fence fence = getItem(holder.position);
            SwitchButton switchView = holder.switchView;
            
            // On a saved fence the switch only sends an update. On an unsaved fence, switching on
            // falls through to the editor and switching off is ignored.
            if (v == switchView) {
                
                if (fence.id >= 1) {
                    
                    // An update is sent only when the switch disagrees with the sign of
                    // triggerMode, which filters out rebinds and restores.
                    if (switchView.isChecked() != (fence.triggerMode > 0)) {
                        switchFence(holder, fence);
                    }
                    // Toggling a saved fence never opens the editor.
                    return;
                    
                } else if (!switchView.isChecked()) {
                    
                    return;
                }
            }
            
            // A row tap, or switching on an unsaved fence, hands this fence to the edit screen.
            fenceDao.cuuentEditFence = fence;
            Intent intent = new Intent(getContext(), FenceEditActivity.class);
            intent.putExtra("extra_uuid", uuid);
            startActivityForResult(intent, REQUEST_CODE);
        }
        
        /** 切换围栏（开启或关闭） */
        private void switchFence(final Holder holder, final Fence fence) {
            
            new VTask<Object, Object>(){
                
                // The mode is captured and negated when the task is built, so a quick second
                // toggle sees the new sign. Negating flips the sign and keeps the notify mode.
                int savedMode = fence.triggerMode;
                {
                    fence.triggerMode = -savedMode;
                }
                boolean updated = false;
                
                @Override
                protected Object doBackground(Object param) {
                    
                    // A return of 0 counts as success. The flag is kept in a field so that doPost
                    // can read it.
                    int err = fenceDao.update(fence, false);
                    
                    if (err == 0) {
                        updated = true;
                    }
                    
                    return null;
                }

                @Override
                protected void doPost(Object result) {
                    
                    // On success the switch already shows the new state, so no refresh is made.
                    if (!updated) {
                        //恢复
                        fence.triggerMode = savedMode;
                        // The refresh rebinds the switch to the restored sign, and the onClick
                        // check then sees a match and sends no second update.
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }
}
