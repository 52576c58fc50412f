/*
 * Supplies a toolbar action view whose navigation icon opens the popup menu given to setPopmenu,
 * anchored under that icon. setPopmenu must therefore be called before the icon is first clicked.
 */
package com.bririrex.app.ui.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ActionProvider;

import com.cam.ddpai_overseas.R;

public class VActionProvider extends ActionProvider {

    private final Context mContext;
    private TitlePopmenu mPopmenu;

    public VActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    private void showPopmenu(View anchor) {
        mPopmenu.show(anchor);
    }

    @Override
    public View onCreateActionView() {
        final View root = LayoutInflater.from(mContext).inflate(R.layout.widget_menu_action_provider, null);
        ImageView nav = (ImageView) root.findViewById(R.id.menu_nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPopmenu(v);
            }

        });
        return root;
    }
    
    
    public void setPopmenu(TitlePopmenu popmenu) {
        this.mPopmenu = popmenu;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Returning true reports the item's default action as handled, so the popup opens only
        // through the icon's click listener.
        return true;
    }
}
