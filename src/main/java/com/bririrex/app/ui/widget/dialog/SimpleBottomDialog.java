/*
 * Builds a bottom sheet that lists the given strings as tappable rows above a cancel button, and
 * shows it through an inner BottomDialog. The constructor inflates the layout, attaches the
 * adapter and click handlers, sizes the list, then wraps the view in BottomDialog; the public
 * methods only forward to that dialog. Row taps and cancel go to the listener if one is set.
 * Neither closes the sheet, so the listener must call dismiss itself.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

import java.util.ArrayList;

public class SimpleBottomDialog {
    private Context mContext;
    private View mRootView;
    private ArrayList<String> mItemTexts;
    private ListView listView = null;
    /**
     * Row height in pixels from a dimension resource, used for each row view and for the list's
     * total height.
     */
    private int itemHeight = 0;

    BottomDialog bottomDialog;

    public interface OnBottomDialogClickListener {
        void onItemSelected(SimpleBottomDialog dialog, View view, int position, String itemText);

        void onCancel(SimpleBottomDialog dialog);
    }

    private OnBottomDialogClickListener mOnBottomDialogClickListener;

    public SimpleBottomDialog(Activity mContext, ArrayList<String> mItemTexts) {
        this.mContext = mContext;
        this.mItemTexts = mItemTexts;
        mRootView = View.inflate(mContext, R.layout.dialog_simple_bottom_layout, null);
        listView = (ListView) mRootView.findViewById(R.id.listview);
        // Read before the adapter is attached because both getView and the adapter's
        // notifyDataSetChanged use it.
        itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.fence_listitem_height);
        MyAdapter adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mOnBottomDialogClickListener == null){
                    return;
                }

                // position indexes mItemTexts directly since the adapter shows that list in order.
                mOnBottomDialogClickListener.onItemSelected(SimpleBottomDialog.this, view, position, mItemTexts.get(position));
            }
        });

        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnBottomDialogClickListener == null){
                    return;
                }
                mOnBottomDialogClickListener.onCancel(SimpleBottomDialog.this);
            }
        });
        // Runs the adapter's override, which sets the list height; listView and itemHeight must
        // already be assigned.
        adapter.notifyDataSetChanged();

        bottomDialog = new BottomDialog(mContext, mRootView);
        bottomDialog.setBackgroundAlphaEnable(false);
    }

    public void dismiss() {
        bottomDialog.dismiss();
    }

    public boolean isShowing() {
        return bottomDialog.isShowing();
    }

    public void setOnBackActionCancel(boolean onBackActionCancel) {
        bottomDialog.setOnBackActionCancel(onBackActionCancel);
    }

    public void setOnBottomDialogClickListener(
            OnBottomDialogClickListener mOnBottomDialogClickListener) {
        this.mOnBottomDialogClickListener = mOnBottomDialogClickListener;
    }

    public void setOnDisplayListener(BottomDialog.OnDisplayListener listener) {
        bottomDialog.setOnDisplayListener(listener);
    }

    public void setOutsideTouchDismiss(boolean outsideTouchDismiss) {
        bottomDialog.setOutsideTouchDismiss(outsideTouchDismiss);
    }

    public void show() {
        bottomDialog.show();
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemTexts.size();
        }

        @Override
        public String getItem(int position) {
            return mItemTexts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews made in code and reused through convertView, so only the
            // text changes per position.
            if (convertView == null) {
                TextView btn = new TextView(mContext);
                convertView = btn;
                btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        itemHeight));
                btn.setGravity(Gravity.CENTER);
                btn.setBackgroundResource(R.drawable.table_row_selector_bg);
                // Padding is in pixels and the text size in scaled pixels, the TextView defaults
                // for these calls.
                btn.setPadding(40, 0, 40, 0);
                btn.setTextSize(13);
                btn.setTextColor(mContext.getResources().getColor(
                        R.color.black_full));
            }
            ((TextView) convertView).setText(getItem(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The item count, clamped to the range 3 to 5, is added as extra pixels to the list
            // height; the row part of the height is not capped.
            int listDividerHeight = getCount();
            if(listDividerHeight < 3){
                listDividerHeight = 3;
            }
            else if(listDividerHeight > 5){
                listDividerHeight = 5;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: with 2 items and itemHeight 100, the extra is 3 and the height is 203; with
            // 8 items it is 5 + 800 = 805.
            params.height = listDividerHeight + (getCount() * itemHeight);
            listView.setLayoutParams(params);
            // Observers are notified only after the new height is applied.
            super.notifyDataSetChanged();
        }
    }
}
