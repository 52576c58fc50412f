/*
 * Holds the item view's express-ad container, looked up once when the holder is built, and a
 * public slot for the VYNativeAd bound to this item.
 */
package com.bririrex.app.ui.onroad.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.ad.VYNativeAd;

public class StoryAdHolder extends RecyclerView.ViewHolder {
    public VYNativeAd nativeAd;
    public FrameLayout adLayout;

    public StoryAdHolder(@NonNull View itemView) {
        super(itemView);

        adLayout = itemView.findViewById(R.id.express_ad_container);
    }

}
