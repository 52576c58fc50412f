/*
 * Shows a drop-down list of strings under an anchor view, checking the last chosen row and passing
 * row clicks on to one listener. init stores the size, offsets and strings that the one-argument
 * show reuses. Each show builds a new adapter and popup window. A row click records its position
 * as the next checked row, closes the popup, clears the window reference and then calls the
 * listener. dismiss clears the same reference, so a closed window is not closed twice.
 */
package com.bririrex.app.ui.widget.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.VLog;

public class TitlePopmenu {

    private static final String TAG = "TitlePopmenu";
    private Context mContext;
    private PopupWindow dropMenuWindow;
    public String[] textList;
    public int width;
    public int height;
    public int xoffset;
    public int yoffset;
    /**
     * Row checked the next time the list is built; it starts at 0, so the first row is checked
     * before any choice, and only row clicks change it.
     */
    private int curSelectMenu = 0;
    
    private OnItemClickListener mItemListener;
    
    public TitlePopmenu(Context context) {
        this.mContext = context;
    }
    
    public void dismiss() {
        if(dropMenuWindow != null) {
            dropMenuWindow.dismiss();
            dropMenuWindow = null;
        }
    }
    
    /**
     * Only stores the values; nothing is shown until show is called.
     */
    public void init(int width,int height ,int offx,int offy,String[] textList) {
        this.width = width;
        this.height = height;
        this.xoffset = offx;
        this.yoffset = offy;
        this.textList = textList;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }
    
    /**
     * Uses whatever init last stored, so init must run before this overload.
     */
    public void show(View parent) {
        show(parent,width,height,xoffset,yoffset,textList);
    }
    
    public void show(View parent,int width,int height ,int offx,int offy,String[] textList) {
        
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupMenuvView = layoutInflater.inflate(R.layout.widget_listview_menu, null, false);
        ListView menuList = (ListView)popupMenuvView.findViewById(R.id.menuList);
        // The selection is read when the popup is built, so a choice made in one opening shows as
        // checked in the next one.
        menuList.setAdapter(new MenuListAdapter(mContext, textList,curSelectMenu));
        
        dropMenuWindow = new PopupWindow(popupMenuvView, width, height);
        dropMenuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A focusable, outside-touchable window with a background drawable closes when the user
        // touches outside it.
        dropMenuWindow.setFocusable(true);
        dropMenuWindow.setOutsideTouchable(true);
        dropMenuWindow.setBackgroundDrawable(new BitmapDrawable());

        menuList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // A null window means the popup was already closed, so late clicks are ignored;
                // the selection is stored and the window closed before the listener runs.
                if(dropMenuWindow != null) {
                    curSelectMenu = position;
                    dropMenuWindow.dismiss();
                    dropMenuWindow = null;
                    
                    mItemListener.onItemClick(adapterView, itemView, position, id);
                }
            }
        });
        VLog.v(TAG, "POP Windows width :" + width + ", heght:" + height);
        // The offsets are pixels measured from the anchor's bottom-left corner.
        dropMenuWindow.showAsDropDown(parent, offx, offy);
    }
    
    
}
