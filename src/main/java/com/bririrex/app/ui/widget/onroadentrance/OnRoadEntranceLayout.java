/*
 * Shows a horizontal strip of entrance tiles built from activity beans, with a page indicator only
 * when there are more than five. setOnRoadEntrances copies the beans into a shared list, works out
 * a tile width from the screen width, and attaches a new adapter that inflates, sizes and binds
 * tiles from that list. A tile click either reports an event and opens the bean's web link, in
 * some cases only after a login check and a network connection shown with a waiting dialog, or,
 * for type 2, passes the bean's view type to the registered listener.
 */
package com.bririrex.app.ui.widget.onroadentrance;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.recyclerview.NoScrollAtEndRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在路上入口
 */
public class OnRoadEntranceLayout extends FrameLayout {
    private final Context mContext;
    private NoScrollAtEndRecyclerView recyclerView;
    /**
     * Shared by the adapter and the click handlers; only a non-empty argument to
     * setOnRoadEntrances replaces its contents.
     */
    private final List<ActivitiesBean> list = new ArrayList<>();
    private OnRoadEntranceAdapter adapter;
    /**
     * Pixel width given to each tile when it is created; it stays 0 until the list has entries,
     * and then tiles keep their layout width.
     */
    private int itemWidth;
    private OnEntrancesClickListener onEntrancesClickListener;
    private OnRoadEntranceIndicator indicator;
    public OnRoadEntranceLayout(@NonNull Context context) {
        this(context, null);
    }

    public OnRoadEntranceLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so init runs exactly once for every way the view is
     * created.
     */
    public OnRoadEntranceLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        VViewInflate.inflate(R.layout.onroad_entrance_layout, this);
        recyclerView = findViewById(R.id.rv_onroad_entrance);
        indicator = findViewById(R.id.rv_onroad_entrance_indicator);
        // Tiles scroll sideways in normal, non-reversed order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOnEntrancesClickListener(OnEntrancesClickListener listener){
        this.onEntrancesClickListener = listener;
    }
    public void setOnRoadEntrances(List<ActivitiesBean> activities) {
        // A null or empty argument keeps the previous entries instead of clearing them, but the
        // adapter below is still rebuilt.
        if (activities != null && !activities.isEmpty()) {
            list.clear();
            list.addAll(activities);
        }

        int screenWidth = DisplayUtils.getDisplaySize(mContext).widthPixels;
        int margin = DisplayUtils.dip2px(mContext, 14f);
        // Both side margins are removed; for example, on a 1080 px screen with a 42 px margin the
        // content width is 996.
        int contentWidth =screenWidth - margin * 2;
        if (list.size() > 5) {
            // More than five entries are sized so five fill the width and the rest scroll; with 8
            // entries 996 / 5 gives 199 px, and with 3 entries 996 / 3 gives 332 px, so they fill
            // the row exactly.
            itemWidth = contentWidth / 5;
        } else if (!list.isEmpty()) {
            itemWidth = contentWidth / list.size();
        }
        // A fresh adapter makes the view create new tiles, and each new tile picks up the
        // itemWidth just computed.
        adapter = new OnRoadEntranceAdapter();
        recyclerView.setAdapter(adapter);
        indicator.bindRecyclerView(recyclerView);
        // The indicator is shown only when the tiles are wider than the screen, which is when
        // there are more than five.
        if (list.size()<=5){
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    class OnRoadEntranceAdapter extends RecyclerView.Adapter<OnRoadEntranceAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ActivitiesBean bean = list.get(position);
            // The tile shows the first entry of the bean's CDN path list as its image, loaded by
            // Glide, and the bean's remark as its label.
            Glide.with(mContext).load(bean.getCDNFilePath().get(0)).into(holder.iv);
            holder.tv.setText(bean.getRemark());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.onroad_entrance_item, parent, false);
            // With no computed width, the width from the item layout is kept.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
            }
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iv;
            private final TextView tv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv_onroad_entrance);
                tv = itemView.findViewById(R.id.tv_onroad_entrance);

                ConstraintLayout vv = itemView.findViewById(R.id.onroad_entrance);
                vv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is looked up from the adapter position at click time, so it
                        // matches the tile's current place in the list.
                        ActivitiesBean activitiesBean = list.get(getAdapterPosition());
                        // Type 2 is handled by the host through the listener; every other type
                        // opens the bean's link in a web page.
                        if (activitiesBean.getExt().getType()!=2){
                            //普通
                            AppLib.getInstance().reportService.addEvent(CollectionFactory.createFunctionEntryEvent(activitiesBean.getExt().getCode(), 1, 3));
                            if(activitiesBean.getExt().isLogin()){
                                // The cast requires this layout to be created with an Activity as
                                // its context.
                                ServerUiUtils.checkLogonAndDoSomething((Activity) getContext(), new ServerUiUtils.OnLogonCallback() {
                                    @Override
                                    public void onLogon(boolean success) {
                                        // A failed or cancelled login stops here and nothing is
                                        // opened.
                                        if (!success) {
                                            return;
                                        }
                                        // The waiting dialog is shown when the connection starts
                                        // and closed on either the result or an exception, so it
                                        // never outlives the attempt.
                                        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                                            private WaitingDialog waitingDialog;

                                            private void dismissDialog() {
                                                // The guard and the reset to null let both end
                                                // callbacks call this without closing the dialog
                                                // twice.
                                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                                    waitingDialog.dismiss();
                                                    waitingDialog = null;
                                                }
                                            }
                                            private void showDialog() {
                                                waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getContext().getResources().getString(R.string.comm_waiting));
                                                waitingDialog.show();
                                            }
                                            @Override
                                            public boolean onPreConn(boolean isInReConn, boolean isLogon) {
                                                showDialog();
                                                return false;
                                            }

                                            @Override
                                            public boolean onConnecting() {
                                                return false;
                                            }

                                            @Override
                                            public void onConnectResult(boolean isSuccess, boolean needReLogon) {
                                                dismissDialog();

                                                // The link opens only after a successful connection;
                                                // otherwise the user gets a network error toast.
                                                if (isSuccess) {
                                                    RouterHelper.routeToWebActivity(getContext(), activitiesBean.getAdLink(), activitiesBean.getRemark());
                                                } else {
                                                    VToast.makeLong(R.string.svr_network_err);
                                                }
                                            }

                                            @Override
                                            public void onException(int errCode) {
                                                // An exception only closes the dialog, with no toast
                                                // and no page opened.
                                                dismissDialog();
                                            }
                                        });
                                    }
                                });

                            }else{
                                // Beans that need no login open their link straight away, with no
                                // connection step.
                                RouterHelper.routeToWebActivity(getContext(), activitiesBean.getAdLink(), activitiesBean.getRemark());
                            }

                        }else {
                            //原生
                            if (onEntrancesClickListener!=null){
                                // No event is reported on this branch; with no listener set, the
                                // click is ignored.
                                onEntrancesClickListener.onEntrancesClick(list.get(getAdapterPosition()).getExt().getViewType());
                            }
                        }

                    }
                });
            }
        }
    }


    /**
     * 原生入口点击回调
     */
    public interface OnEntrancesClickListener {
        /**
         * Receives the view type stored in the clicked bean's ext data.
         */
        void  onEntrancesClick(int viewType);
    }
}
