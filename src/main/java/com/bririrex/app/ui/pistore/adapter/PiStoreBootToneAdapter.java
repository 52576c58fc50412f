/*
 * Extends the base ware grid with boot tone preview playback. Each row shows a play or playing
 * icon based on PiStoreMusicHelper's current position, and the icon toggles playback of the ware's
 * first resource path. Tapping the row itself opens the detail screen for the view model's
 * selected device.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreChildViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class PiStoreBootToneAdapter extends PiStoreBaseAdapter {

    private final String TAG = PiStoreBootToneAdapter.class.getSimpleName();

    private final PiStoreMusicHelper musicHelper;
    private final PiStoreChildViewModel viewModel;

    @SuppressLint("NotifyDataSetChanged")
    public PiStoreBootToneAdapter(Context context, Lifecycle lifecycle, PiStoreChildViewModel viewModel) {
        super(context, R.layout.item_pi_store_boot_tone);
        // Both helper callbacks refresh the whole list, so play icons are recomputed.
        this.musicHelper = new PiStoreMusicHelper(lifecycle, this::notifyDataSetChanged, this::notifyDataSetChanged);
        this.viewModel = viewModel;
    }

    /**
     * Stops playback from outside the adapter, independent of any row tap.
     */
    public void forceStopMusic() {
        musicHelper.stopMusic();
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean item) {
        // The result of getSelectDevice() is dereferenced directly, so a device must be selected
        // before any row is tapped.
        PiStoreIntents.routeToPiStoreDetail(mContext,
                item.getGroupCode(), item.getCode(), viewModel.getSelectDevice().devUuid);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean bean) {
        super.convert(holder, position, bean);
        ImageView ivPlayStatus = holder.getView(R.id.iv_play_status);
        // 是否是正在播放的 position
        boolean isClickedPos = position == musicHelper.getCurrentPlayPos();
        // isClickedPos is captured for the listener below, which relies on a rebind after playback
        // changes to see the new position.
        ivPlayStatus.setImageResource(isClickedPos ? R.drawable.ic_boot_tone_playing : R.drawable.ic_boot_tone_play);
        String resPath = bean.getResPath(0);
        ivPlayStatus.setOnClickListener(v -> {
            if (isClickedPos) {
                musicHelper.stopMusic();
            } else {
                // Stopping works even without a resource path; starting needs a non-empty path.
                if (resPath == null || resPath.isEmpty()) {
                    return;
                }
                musicHelper.playMusic(resPath, position);
            }
        });
    }
}
