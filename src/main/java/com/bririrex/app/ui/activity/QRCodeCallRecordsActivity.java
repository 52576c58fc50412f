/*
 * Shows the QR-code call records for the QR code passed in the intent, grouped so that each list
 * entry holds one caller's calls, and lets the user add a caller to the blacklist or take one off
 * it. onCreate must run initView, then initData, then initActionBar: initData picks the
 * IisBlackList strategy for either the blacklist screen or the normal screen, it uses the tips
 * view that initView found, and the action bar and menu both depend on that strategy. Each
 * onResume reloads all groups in a background task, refills the shared group list in place, and
 * refreshes the adapter and the empty layout. Blacklist changes also run as background tasks; they
 * update the affected group's first record and redraw the list. Each row shows only its first call
 * until the header is tapped, and a height animation folds the rest in or out.
 */
package com.bririrex.app.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeCallRecordBean;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//扫码来电通话记录
public class QRCodeCallRecordsActivity extends AbsActionbarActivity {

    private RecyclerView rvQRCodeCallRecods;
    private TextView tvQRCodeCallRecodsTips;

    /**
     * Each inner list holds one caller's calls. convert reads the phone number, the blacklist flag
     * and the fold state only from element 0, so every inner list must be non-empty. The adapter
     * is built on this list, and the list is only ever cleared, refilled and pruned in place.
     */
    private List<List<QRCodeCallRecordBean>> mQRCodeCallRecordBeanList = new ArrayList<>();
    private CallRecordsAdapter mCallRecordsAdapter;
    /**
     * The QR code whose records are shown. initData reads it from the intent, its id goes into
     * every server call, and it is passed on to the blacklist screen.
     */
    private QRCodeListBean  mCurrentClickMoreQRCodeListBean;
    /**
     * Non-null only while the waiting dialog is up; showConfirmDialog and dismissConfirmDialog use
     * it as the flag for whether a dialog is showing.
     */
    private WaitingDialog waitingDialog;
    /**
     * True when the screen was opened from the blacklist menu item. It selects the strategy, it is
     * sent to the record query, and in convert it keeps the grey blacklisted background off the
     * rows.
     */
    private boolean isBlacklist;
    /**
     * Strategy that holds every difference between the blacklist screen and the normal one; it
     * stays null until initData runs.
     */
    private IisBlackList isBlackListImpl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_call_records);
        // The order matters: initData needs the tips view found here, and initActionBar needs the
        // strategy that initData creates.
        initView();
        initData();
        initActionBar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qr_code_call_records , menu);
        MenuItem qr_code_black_list = menu.findItem(R.id.action_qr_code_black_list);
        // The strategy hides this item on the blacklist screen, so that screen cannot open another
        // copy of itself.
        isBlackListImpl.itemSetVisible(qr_code_black_list);
        MenuItemCompat.setShowAsAction(qr_code_black_list, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

         return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

                case R.id.action_qr_code_black_list:
               // Opens this same activity again in blacklist mode for the same QR code. The case
               // then goes on to the super call below.
               Intent intent = new Intent(this, QRCodeCallRecordsActivity.class);
               intent.putExtra("extra_qrcodelistbean", mCurrentClickMoreQRCodeListBean);
               intent.putExtra("extra_qrcode_is_blacklist", true);
               startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back from the blacklist screen
        // reloads the groups and shows callers whose flag changed there.
        qrcodeCallRecords();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        isBlackListImpl.actionBarSetTitle(actionBar);

    }


    private void initView(){
        rvQRCodeCallRecods = (RecyclerView) findViewById(R.id.rv_qr_code_call_record);
        tvQRCodeCallRecodsTips = (TextView) findViewById(R.id.tv_qr_code_call_records_tips);
        // The adapter is given mQRCodeCallRecordBeanList up front, so later data arrives by
        // changing that list and calling notify.
        mCallRecordsAdapter = new CallRecordsAdapter(this);
        rvQRCodeCallRecods.setAdapter(mCallRecordsAdapter);
        rvQRCodeCallRecods.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        mCurrentClickMoreQRCodeListBean = (QRCodeListBean) getIntent().getParcelableExtra("extra_qrcodelistbean");
        isBlacklist = getIntent().getBooleanExtra("extra_qrcode_is_blacklist", false);
        // When the extra is missing, the default of false gives the normal screen.
        isBlackListImpl = isBlacklist ? new IsBlacklistImpl() : new NoBlacklistImpl();
        isBlackListImpl.tvQRCodeCallRecordsTipsSetText();
    }


    //添加黑名单
    private void showAddToBlackListDialog(final QRCodeCallRecordBean qrCodeCallRecordBean){
        // The dialog width is 80% of the screen width; a 1080-pixel-wide display gives 864 pixels.
        // Only a confirm starts showAddToBlackList, and any other way out leaves the record
        // unchanged.
        int dimension = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setViewLayoutParams(dimension,  ViewGroup.LayoutParams.WRAP_CONTENT);
        // The caller's number fills the format slot in the warning text.
        dialog.setSimpleDes(String.format(getString(R.string.add_to_black_list_tips),qrCodeCallRecordBean.getPhoneB()));

        dialog.setSimpleConfirmTxt(R.string.add_to_black_list);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
                showAddToBlackList(qrCodeCallRecordBean);
            }
        });
        dialog.show();
    }

    //添加黑名单
    private void showAddToBlackList(final QRCodeCallRecordBean qrCodeCallRecordBean){
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>(){

            @Override
            protected void onPreExecute() {
                showConfirmDialog();
            }

            @Override
            protected Boolean doInBackground(Object... objects) {
                // Runs off the UI thread. A false result is reported as a network failure, and the
                // local flag is left unchanged.
                return AppLib.getInstance().userMgr.qrCodeNao.qrcodeAddToBlackList(mCurrentClickMoreQRCodeListBean.getId(), qrCodeCallRecordBean.getId());
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                dismissConfirmDialog();
                if (!aBoolean){
                    VToast.makeLong(R.string.comm_msg_net_connected_fail);
                    return;
                }
                // Only the flag of the clicked record, which is element 0 of its group, changes.
                // convert reads that flag to switch the row to the remove style.
                qrCodeCallRecordBean.setIsBlacklist(true);
                mCallRecordsAdapter.notifyDataSetChanged();
            }
        });
    }

    //移除黑名单
    private void moveToBlackList(final QRCodeCallRecordBean qrCodeCallRecordBean){
        // Called for a group whose first record is already flagged as blacklisted. The server call
        // takes the same two ids as the add path, and the waiting dialog covers the request.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>(){

            @Override
            protected void onPreExecute() {
                showConfirmDialog();
            }

            @Override
            protected Boolean doInBackground(Object... objects) {
                return AppLib.getInstance().userMgr.qrCodeNao.qrcodeMoveToBlackList(mCurrentClickMoreQRCodeListBean.getId(), qrCodeCallRecordBean.getId());
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                dismissConfirmDialog();
                if (!aBoolean){
                    VToast.makeLong(R.string.comm_msg_net_connected_fail);
                    return;
                }
                // The strategy decides what happens locally: the blacklist screen drops the whole
                // group, while the normal screen clears the flag and keeps the row. The empty
                // layout is refreshed because dropping the last group leaves the list empty.
                isBlackListImpl.dialogQRCodeCallRecordBeanRemoveOrChange(qrCodeCallRecordBean);
                mCallRecordsAdapter.notifyDataSetChanged();
                refreshEmptyLayout();
            }
        });
    }

    private void showConfirmDialog() {
        // Only one waiting dialog exists at a time. A task started while it is showing reuses it,
        // and whichever task finishes first dismisses it.
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_waiting));
            waitingDialog.show(60);
        }
    }

    private void dismissConfirmDialog() {
        // Resetting the field to null lets the next showConfirmDialog create a fresh dialog.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    private void qrcodeCallRecords(){
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<List<QRCodeCallRecordBean>>>(){

            @Override
            protected void onPreExecute() {
                showConfirmDialog();
            }

            @Override
            protected List<List<QRCodeCallRecordBean>> doInBackground(Object... objects) {
                return AppLib.getInstance().userMgr.qrCodeNao.qrcodeCallRecords(mCurrentClickMoreQRCodeListBean, isBlacklist);
            }

            @Override
            protected void onPostExecute(List<List<QRCodeCallRecordBean>> lists) {
                dismissConfirmDialog();
                // A null result means the query failed; the toast shows and the groups already on
                // screen stay as they were.
                if (lists == null){
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    return;
                }
                // Clearing and refilling in place, rather than assigning a new list, keeps the
                // same list object the adapter was built on.
                mQRCodeCallRecordBeanList.clear();
                mQRCodeCallRecordBeanList.addAll(lists);
                mCallRecordsAdapter.notifyDataSetChanged();
                refreshEmptyLayout();
            }
        });
    }

    private void refreshEmptyLayout(){
        // The tips layout appears only when there are no groups at all.
        if (mQRCodeCallRecordBeanList.size() == 0){
            findViewById(R.id.ll_qr_code_call_records_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_qr_code_call_records_tips).setVisibility(View.GONE);
        }
    }


    /**
     * Every behavior that differs between the blacklist screen and the normal screen: menu
     * visibility, the local effect of a removal, the title, the empty-state text and the last-row
     * tip.
     */
    interface IisBlackList{

        void itemSetVisible(MenuItem menuItem);

        void dialogQRCodeCallRecordBeanRemoveOrChange(QRCodeCallRecordBean qrCodeCallRecordBean);

        void actionBarSetTitle(ActionBar actionBar);

        void tvQRCodeCallRecordsTipsSetText();

        void tvQRCodeCallRecordsTipsSetTextItem(TextView textView);

    }

    public class IsBlacklistImpl implements IisBlackList {

        @Override
        public void itemSetVisible(MenuItem menuItem) {
            menuItem.setVisible(false);

        }

        @Override
        public void dialogQRCodeCallRecordBeanRemoveOrChange(QRCodeCallRecordBean qrCodeCallRecordBean) {

            // Removing through the iterator is what allows deleting while walking the list. Every
            // group whose first record equals the given one, compared with equals, is dropped.
            Iterator<List<QRCodeCallRecordBean>> iterator = mQRCodeCallRecordBeanList.iterator();
            while (iterator.hasNext()){
                if (iterator.next().get(0).equals(qrCodeCallRecordBean)){
                    iterator.remove();
                }
            }
        }

        @Override
        public void actionBarSetTitle(ActionBar actionBar) {
            actionBar.setTitle(getString(R.string.black_list));
        }

        @Override
        public void tvQRCodeCallRecordsTipsSetText() {
            tvQRCodeCallRecodsTips.setText(getResources().getString(R.string.qr_code_has_not_black_call_records_tips));
        }

        @Override
        public void tvQRCodeCallRecordsTipsSetTextItem(TextView textView) {
            textView.setText(R.string.qr_code_call_records_is_blacklist_last_item_tips);
        }
    }

    public class NoBlacklistImpl implements IisBlackList {

        @Override
        public void itemSetVisible(MenuItem menuItem) {
            menuItem.setVisible(true);
        }

        @Override
        public void dialogQRCodeCallRecordBeanRemoveOrChange(QRCodeCallRecordBean qrCodeCallRecordBean) {
            // On the normal screen the row stays and is redrawn in the not-blacklisted style.
            qrCodeCallRecordBean.setIsBlacklist(false);
        }

        @Override
        public void actionBarSetTitle(ActionBar actionBar) {
            actionBar.setTitle(getString(R.string.qr_code_call_records));
        }

        @Override
        public void tvQRCodeCallRecordsTipsSetText() {
            tvQRCodeCallRecodsTips.setText(getResources().getString(R.string.qr_code_has_not_call_records_tips));
        }

        @Override
        public void tvQRCodeCallRecordsTipsSetTextItem(TextView textView) {
            textView.setText(R.string.qr_code_call_records_last_item_tips);
        }
    }


    /**
     * Binds one group per row: a header with the number and call count, one line per call (only
     * the first visible until unfolded), the blacklist button and, on the last row, a closing tip.
     */
    private class CallRecordsAdapter extends BaseRecyclerAdapter<List<QRCodeCallRecordBean>>{

        public CallRecordsAdapter(Context context) {
            super(context, R.layout.item_qr_code_call_records, mQRCodeCallRecordBeanList);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, final List<QRCodeCallRecordBean> records) {

            final TextView tvQRCodeScanPhoneNumber = (TextView) holder.getView(R.id.tv_qr_code_call_records_number);
            TextView tvAddToBlackList = (TextView) holder.getView(R.id.tv_qr_code_call_records_add_to_blacklist);
            TextView tvTips = (TextView) holder.getView(R.id.tv_qr_code_call_records_tips);
            final LinearLayout llQRCodeCallRecords = (LinearLayout) holder.getView(R.id.ll_qr_code_call_records);
            RelativeLayout rlQRCodeCallRecords = (RelativeLayout) holder.getView(R.id.rl_qr_code_call_records);


            tvAddToBlackList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button acts on the group's first record. A flagged group is taken off
                    // the blacklist at once; any other group asks for confirmation first.
                    if (records.get(0).isIsBlacklist()){
                        moveToBlackList(records.get(0));
                    } else {
                        showAddToBlackListDialog(records.get(0));
                    }
                }
            });


            // Row views are recycled, possibly from another number, so the old call lines go first,
            // and the row is rebuilt folded: the height a fold animation fixed goes back to wrap.
            llQRCodeCallRecords.removeAllViews();
            ViewGroup.LayoutParams llLayoutParams = llQRCodeCallRecords.getLayoutParams();
            llLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llQRCodeCallRecords.setLayoutParams(llLayoutParams);
            records.get(0).setUnfold(false);
            for (int i = 0; i < records.size(); i++) {
                QRCodeCallRecordBean qrCodeCallRecordBean = records.get(i);

                TextView tvQRCodeCallRecord = new TextView(mContext);
                tvQRCodeCallRecord.setHeight(DisplayUtils.dip2px(QRCodeCallRecordsActivity.this.getContext(), 22));

                String startTimeText = TimeUtils.formatFull(qrCodeCallRecordBean.getStartTime(), true);
                String callTimeText = TimeUtils.formatFull(qrCodeCallRecordBean.getCallTime(), true);

                if(i != 0){
                    tvQRCodeCallRecord.setVisibility(View.GONE);
                }

                // A record whose release time equals its start time is a missed call, drawn red
                // with the missed icon; start 5000 and release 5000 is one. Otherwise the
                // difference, such as 65000 minus 5000 giving 60000, goes to
                // TimeUtils.qrcodeCallTime. Both kinds show the call time.
                if (((qrCodeCallRecordBean.getReleaseTime() - qrCodeCallRecordBean.getStartTime())) == 0){
                    tvQRCodeCallRecord.setTextColor(getResources().getColor(R.color.color_e60a14));
                    tvQRCodeCallRecord.setText(callTimeText  + " | " + "未接来电");
                    DrawableUtils.updateLeftDrawable(QRCodeCallRecordsActivity.this.getContext(), tvQRCodeCallRecord, R.drawable.qr_code_missed_call);
                } else {
                    tvQRCodeCallRecord.setTextColor(getResources().getColor(R.color.color_747474));
                    tvQRCodeCallRecord.setText(callTimeText + " | " + TimeUtils.qrcodeCallTime(qrCodeCallRecordBean.getReleaseTime() - qrCodeCallRecordBean.getStartTime()));
                    DrawableUtils.updateLeftDrawable(QRCodeCallRecordsActivity.this.getContext(), tvQRCodeCallRecord, R.drawable.qr_code_call);

                }

                llQRCodeCallRecords.addView(tvQRCodeCallRecord);
            }

            final String phoneNumber = records.get(0).getPhoneB();
            // The format gets the number and the group size as a string; a caller with three calls
            // passes "3".
            tvQRCodeScanPhoneNumber.setText(String.format(getString(R.string.qr_code_scan_phone_number), phoneNumber,String.valueOf(records.size())));
            tvQRCodeScanPhoneNumber.setCompoundDrawablePadding(DisplayUtils.dip2px(QRCodeCallRecordsActivity.this.getContext(), 3));

            // Only groups with more than one call get the arrow and the fold toggle. Single-call
            // rows clear both, since the recycled view may still have them.
            if (records.size() > 1) {
                DrawableUtils.updateRightDrawable(tvQRCodeScanPhoneNumber, getResources().getDrawable(R.drawable.icon_arrow_down));
                tvQRCodeScanPhoneNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the first line as the reference for the folded height, and the
                        // header itself so the animation can swap its arrow.
                        textValueAnimator(llQRCodeCallRecords, llQRCodeCallRecords.getChildAt(0), records.get(0), (TextView) view);
                    }

                });
            } else {
                DrawableUtils.updateRightDrawable(tvQRCodeScanPhoneNumber, null);
                tvQRCodeScanPhoneNumber.setOnClickListener(null);
            }

            // The closing tip appears only on the last row, and its text comes from the strategy.
            if (position == mData.size() - 1) {
                tvTips .setVisibility(View.VISIBLE);
                isBlackListImpl.tvQRCodeCallRecordsTipsSetTextItem(tvTips);
            } else {
                tvTips .setVisibility(View.GONE);
            }


            // Blacklisted rows get the red remove button. On the normal screen they also get a
            // grey background, while the blacklist screen leaves the background as it is.
            if (records.get(0).isIsBlacklist()){
                if (!isBlacklist){
                    rlQRCodeCallRecords.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
                }
                tvAddToBlackList.setBackgroundResource(R.drawable.qr_code_call_record_add_blacklist_bg_red);
                tvAddToBlackList.setTextColor(getResources().getColor(R.color.color_E60A14));
                tvAddToBlackList.setText(R.string.move_to_black_list);
            } else{
                rlQRCodeCallRecords.setBackgroundColor(getResources().getColor(R.color.white_full));
                tvAddToBlackList.setBackgroundResource(R.drawable.qr_code_call_record_add_blacklist_bg);
                tvAddToBlackList.setTextColor(getResources().getColor(R.color.black_full));
                tvAddToBlackList.setText(R.string.add_to_black_list);
            }
        }
    }

    /**
     * 折叠与展开动画
     */
      private void textValueAnimator(final LinearLayout llParent, View defaultView, QRCodeCallRecordBean qrCodeCallRecordBean, TextView tv) {

        for (int i = 1; i < llParent.getChildCount(); i++) {
          View child = llParent.getChildAt(i);

          if (qrCodeCallRecordBean.isUnfold()) {
              DrawableUtils.updateRightDrawable(tv, getResources().getDrawable(R.drawable.icon_arrow_down));
          } else {
              DrawableUtils.updateRightDrawable(tv, getResources().getDrawable(R.drawable.icon_arrow_up));
            child.setVisibility(View.VISIBLE);
          }
        }
        int start = 0, end = 0;
        // An unfold animates from the first line's height up to the full measured height, and a
        // fold goes the other way. With three 22 dp lines, the height moves between 22 dp and
        // about 66 dp, in pixels.
        if (!qrCodeCallRecordBean.isUnfold()) {
          start = llParent.getHeight();
          end = getMeasureHeight(llParent);
          start = defaultView.getHeight();
        } else {
          start = getMeasureHeight(llParent);
          end = defaultView.getHeight();
        }
          // The fold flag lives on the group's first record, and convert resets it to folded on
          // every bind.
          qrCodeCallRecordBean.setUnfold(!qrCodeCallRecordBean.isUnfold());

        ValueAnimator va = ValueAnimator.ofInt(start, end);
        final ViewGroup.LayoutParams layoutParams = llParent.getLayoutParams();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = animation.getAnimatedFraction();
            int height = (int) animation.getAnimatedValue();
            // A fixed pixel height is written on every frame and stays after the animation ends,
            // so the container keeps its folded or unfolded size until the next toggle or rebind.
            layoutParams.height = height;
            llParent.setLayoutParams(layoutParams);
          }
        });
        // The duration is 100 ms per line, so three lines take 300 ms.
        va.setDuration(llParent.getChildCount() * 100);
        va.start();
      }

    /**
     * 获取指定View的高度
     */
    private int getMeasureHeight(View view) {
        // Measures again at exactly the width already measured, with the height capped at 10000
        // pixels. The result is the height the visible children need, including lines just made
        // visible, whatever fixed height the layout params hold.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000,
                View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

}
