/*
 * Adapts a string array into menu rows, each showing its string and a check icon that is visible
 * only on the row whose position equals the selection index given at construction. Rows are
 * inflated once and then reused through a holder stored in the view's tag.
 */
package com.bririrex.app.ui.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

public class MenuListAdapter extends BaseAdapter {

    private Context context;
    private String[] list;
    /**
     * Compared with every row position in getView, so a value outside 0 to length-1, such as -1,
     * leaves every check icon hidden.
     */
    private int curSelect = -1;

    public MenuListAdapter(Context context, String[] list,int curSelect) {
        super();
        this.context = context;
        this.list = list;
        this.curSelect = curSelect;
    }

    @Override
    public int getCount() {
        return this.list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_listitem_menu_view, null);
            holder = new Holder();
            // The holder is tagged on the new row so that the else branch can fetch it again when
            // Android hands the row back for reuse.
            convertView.setTag(holder);
            holder.checkIcon = convertView.findViewById(R.id.menuImg);
            holder.titleText = convertView.findViewById(R.id.memuItem);
        }else {
            holder = (Holder) convertView.getTag();
        }
        
        // Both visibility and text are set on every call, because a reused row still carries
        // whatever the previous position left on it; INVISIBLE keeps the icon's space so titles
        // line up.
        if(curSelect == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.titleText.setText(list[position]);
        
        return convertView;
    }
    
    
    static class Holder {
        ImageView checkIcon;
        TextView titleText;
    }

}
