/*
 * Feeds a single-choice ListView in which each row shows a text, an optional icon, and a checkbox
 * image that is full only at the checked position. Texts come from a string-array resource or a
 * caller's array. The constructors that take a custom row layout without icons first pad every
 * text with spaces, so all texts measure about the same width in that layout's text view. getView
 * reuses rows through a ViewHolder tag, and setCheckedItem moves the mark and asks the list to
 * rebind.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 单选列表适配器
 */
public class MSimpleListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Row texts; the padding constructors rewrite entries in place, so an array passed to them is
     * changed for the caller too.
     */
    private String[] itemTexts;
    //对应每项的图标，可选
    private Drawable[] imageIcons;
    private int itemLayoutId;
    /**
     * Position drawn with the full checkbox; a value outside 0..count-1 leaves every row empty.
     */
    private int checkedItem;

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param arrayResId  资源数组Id
     * @param checkedItem 勾选项的Id
     */
    public  MSimpleListAdapter(Context context, int arrayResId, int checkedItem) {
        mContext = context;
        itemTexts = context.getResources().getStringArray(arrayResId);
        this.checkedItem = checkedItem;
        // No padding is done with the default row layout.
        itemLayoutId = R.layout.graphic_level_line;
    }

    /**
     * 构造方法 - 可自定义样式布局
     *
     * @param context      上下文
     * @param arrayResId   资源数组Id
     * @param checkedItem  勾选项的Id
     * @param itemLayoutId itemView布局
     */
    public MSimpleListAdapter(Context context, int arrayResId, int itemLayoutId, int checkedItem) {
        mContext = context;
        this.itemLayoutId = itemLayoutId;
        itemTexts = context.getResources().getStringArray(arrayResId);
        this.checkedItem = checkedItem;
        // A throwaway inflation of the row layout yields a text view with the row's text style to
        // measure against; if the layout has no dev_line_text, the view is null and padding is
        // skipped.
        TextView ltv = (TextView) View.inflate(context, itemLayoutId, null).findViewById(R.id.dev_line_text);
        trimStringLengthEqual(itemTexts, ltv);
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param itemStrings 字符串列表
     * @param checkedItem 勾选项的Id
     */
    public MSimpleListAdapter(Context context, String[] itemStrings, int checkedItem) {
        mContext = context;
        itemTexts = itemStrings;
        this.checkedItem = checkedItem;
        itemLayoutId = R.layout.graphic_level_line;
    }

    /**
     * 构造方法 - 可自定义样式布局
     *
     * @param context      上下文
     * @param itemStrings  字符串列表
     * @param checkedItem  勾选项的Id
     * @param itemLayoutId itemView布局
     */
    public MSimpleListAdapter(Context context, String[] itemStrings, int itemLayoutId, int checkedItem) {
        mContext = context;
        this.itemLayoutId = itemLayoutId;
        itemTexts = itemStrings;
        this.checkedItem = checkedItem;
        TextView ltv = (TextView) View.inflate(context, itemLayoutId, null).findViewById(R.id.dev_line_text);
        trimStringLengthEqual(itemTexts, ltv);
    }

    /**
     * 构造方法 - 含有图标-可自定义样式布局
     *
     * @param context      上下文
     * @param itemStrings  字符串列表
     * @param checkedItem  勾选项的Id
     * @param itemLayoutId itemView布局
     * @param imageIcons   itemView icons
     */
    public MSimpleListAdapter(Context context, String[] itemStrings, Drawable[] imageIcons, int itemLayoutId, int checkedItem) {
        mContext = context;
        this.itemLayoutId = itemLayoutId;
        itemTexts = itemStrings;
        this.checkedItem = checkedItem;
        // Icons are matched to texts by position; no padding is done in this constructor.
        this.imageIcons = imageIcons;
    }


    /**
     * 根据最长字符串增加字符串长度，增加空格
     *
     * @param strings  字符串列表
     * @param textView 文本
     */
    private void trimStringLengthEqual(String[] strings, TextView textView) {
        if (strings == null || textView == null) {
            return;
        }

        textView.setText(" ");
        // UNSPECIFIED specs give each text its natural single-line width, not limited by any
        // parent.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int onespace = textView.getMeasuredWidth();//获得一个空格的宽度

        int maxWidth = 0;
        for (String s : strings) {
            textView.setText(s);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (maxWidth <= textView.getMeasuredWidth()) {
                maxWidth = textView.getMeasuredWidth();
            }
        }
        for (int i = 0; i < strings.length; i++) {
            textView.setText(strings[i]);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Integer division rounds the gap down to whole spaces, and the buffer already holds
            // one space, so each text gets spaceNum + 1 spaces. Example: space 10px, longest
            // 100px, this text 75px gives 2, so three spaces are appended and the longest text
            // gets one.
            int spaceNum = (maxWidth - textView.getMeasuredWidth()) / onespace;
            StringBuffer stringBuffer = new StringBuffer(" ");
            for (int j = 0; j < spaceNum; j++) {
                stringBuffer.append(" ");
            }
            strings[i] = strings[i] + stringBuffer.toString();
        }
    }

    @Override
    public int getCount() {
        return itemTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return itemTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; the holder caches the three
            // lookups in the view's tag.
            convertView = View.inflate(mContext, itemLayoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBoxView = (ImageView) convertView.findViewById(R.id.dev_choice_cb);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.dev_line_text);
            // The icon view is optional; layouts without dev_image_icon give null here and the
            // icon code below skips it.
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.dev_image_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(itemTexts[position]);

        //设置item的图标
        if (imageIcons != null && imageIcons.length > position && imageIcons[position] != null) {
            if(viewHolder.iconView != null){
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageDrawable(imageIcons[position]);
            }
        } else {
            // Hiding is needed in this branch too, because a recycled row may still show the icon
            // of its previous position.
            if(viewHolder.iconView != null){
                viewHolder.iconView.setVisibility(View.GONE);
            }
        }
        // The checkbox image is set on every bind for the same reason: reused rows keep the last
        // image.
        if (position == this.checkedItem) {
            viewHolder.checkBoxView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comm_img_checkbox_full));
        } else {
            viewHolder.checkBoxView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comm_img_checkbox_empty_gray));
        }
        return convertView;
    }

    /**
     * Rebinds visible rows, so the previously checked row goes back to the empty image.
     */
    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        notifyDataSetChanged();
    }

    /**
     * Row views found once per inflation; iconView may be null.
     */
    static class ViewHolder {
        ImageView checkBoxView;
        TextView textView;
        //图标-可选
        ImageView iconView;
    }
}
