/*
 * Shows activity promotion covers in a RecyclerView and passes a tapped item to a listener and to
 * the report service. updateBeans stores the list and works out one shared item width from the
 * screen width and the item count. onCreateViewHolder applies that width only to holders created
 * after that, so holders that already exist keep the old width. updateBeans sends no change
 * notification itself. The item count also picks which cover URL to load: the small one at index
 * 0, or the large one at index 1 when there are more than two items.
 */
package com.bririrex.app.ui.onroad.adapter.activitiesAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ViewHolder> {
    private final Context mContext;
    private List<ActivitiesBean> activitiesBeanList;
    private OnActivitiesClickListener onClickListener;
    private int itemWidth;
    private static final float GRID_WH_RATE = 0.5625f;

    public ActivitiesAdapter(Context context, List<ActivitiesBean> activitiesBeans) {
        mContext = context;
        updateBeans(activitiesBeans);
    }

    @Override
    public int getItemCount() {
        return activitiesBeanList != null ? activitiesBeanList.size() : 0;
    }

    public void setOnActivitiesClickListener(OnActivitiesClickListener listener){
        this.onClickListener = listener;
    }

    /**
     * The list must not be null here, because size() is called on it directly.
     */
    public void updateBeans(List<ActivitiesBean> list){
        this.activitiesBeanList = list;
        int size = list.size();
        // With more than two items, the width is (screen width − 30dp) / 2.15, so a little over
        // two items fit across. For example, with a 1080px screen where 30dp converts to 90px, the
        // width is 990 / 2.15 = 460px.
        if (size > 2){
            this.itemWidth = (int)(1.0F * (DisplayUtils.getDisplaySize(mContext).widthPixels - DisplayUtils.dip2px(mContext, 30F)) / 2.15F);
        } else if (size == 2){
            // With exactly two items, each gets half of (screen width − 36dp). For example, with
            // 1080px and 36dp converting to 108px, each gets 486px.
            this.itemWidth = (DisplayUtils.getDisplaySize(mContext).widthPixels - DisplayUtils.dip2px(mContext, 36F)) / size;
        } else {
            // With one or zero items, the width is still divided by 2, so a single item takes the
            // same half width as in the two-item case.
            this.itemWidth = (DisplayUtils.getDisplaySize(mContext).widthPixels - DisplayUtils.dip2px(mContext, 36F)) / 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActivitiesBean activitiesBean = activitiesBeanList.get(position);
        // Each bean must have at least one CDN path. When the list holds more than two items, it
        // must have a second path for the large cover.
        String ivCoverPath = activitiesBean.getCDNFilePath().get(0);
        if (activitiesBeanList.size() > 2){ // 取大图资源
            ivCoverPath = activitiesBean.getCDNFilePath().get(1);
        }
        Glide.with(mContext).load(ivCoverPath).into(holder.iv);
    }

    @NonNull
    @Override
    public ActivitiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.onroad_activities_item, parent, false);
        // The inflated width is overridden only when the computed width is positive. A zero or
        // negative result keeps the width from the layout XML.
        if (itemWidth > 0){
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
        }
        return new ViewHolder(view);
    }

    /**
     * This is an inner class, not a static one, so the click handler reads the adapter's current
     * list and listener at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView iv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_activities_cover);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back while the item is being removed or laid out. The
                    // bounds check covers a list replaced through updateBeans with a shorter one.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION || activitiesBeanList == null
                            || adapterPosition >= activitiesBeanList.size()){
                        return;
                    }
                    ActivitiesBean clickBean = activitiesBeanList.get(adapterPosition);
                    if (clickBean != null && onClickListener != null){
                        // Both the callback and the tracking event need a non-null bean and a
                        // registered listener. The event reads getAdapterPosition again to get its
                        // position argument.
                        onClickListener.onActivitiesClick(clickBean);
                        // 埋点：活动推广位点击
                        AppLib.getInstance().reportService.addEvent(CollectionFactory.createPopularizeLinkEvent(1, 1, clickBean.getId(), getAdapterPosition(), 3));
                    }
                }
            });
        }
    }

    public interface OnActivitiesClickListener{
        void onActivitiesClick(ActivitiesBean activitiesBean);
    }
}
