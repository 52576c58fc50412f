/*
 * Supplies the main screen's tab fragments, titles and icons to a pager and its tab strip.
 * Fragments and titles sit in two parallel lists that update replaces as a whole before notifying
 * the pager. getItemPosition then tells the pager which existing fragments moved and which to
 * discard. Each icon is chosen by position from configuration, the tab count and whether that
 * tab's fragment reports a warning, in a plain and a selected variant.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.fragment.AbsTabFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 主界面pageAdapter
 */
public class MainPagerAdapter extends FragmentPagerAdapterFix implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Positions 0 and 1 swap their icons when GlobalConfig says the device list comes first.
     */
    public static final int ON_ROAD_INDEX = 0;
    public static final int CAMERA_INDEX = 1;

    /**
     * Position 2 is the store tab when there are four or more fragments, otherwise the user tab;
     * position 3 is always the user tab.
     */
    public static final int TAB_POS_2 = 2;
    public static final int TAB_POS_3 =3;

    private final List<AbsTabFragment> fragments = new LinkedList<>();
    /**
     * Titles use the same positions as fragments, so update must supply one title per fragment for
     * getPageTitle to find it.
     */
    private final List<String> titles = new LinkedList<>();
    private final Context context;

    public MainPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning the current index keeps a fragment that is still listed; POSITION_NONE makes
        // the pager remove one that update dropped. Example: if update removes the fragment at 1,
        // the old fragment at 2 now returns 1 and the removed one returns POSITION_NONE.
        if (((Fragment)object).isAdded() && fragments.contains((AbsTabFragment) object)) {
            return fragments.indexOf(object);
        } else {
            return POSITION_NONE; // 在移除或者增加了fragment的时候使用
        }

    }

    @Override
    public Drawable getPageIconRes(int i) {
        Drawable myDrawable;
        // The tab count decides what position 2 shows: with four tabs it is the store, with three
        // it is the user tab.
        boolean hasFourTabs = fragments.size() >= 4;
        int drawable_id;
        switch (i){
            case ON_ROAD_INDEX:
                drawable_id = GlobalConfig.isDeviceListFirst() ? R.drawable.tab_img_camera : R.drawable.tab_img_onroad;
                break;
            case CAMERA_INDEX:
                drawable_id = GlobalConfig.isDeviceListFirst() ? R.drawable.tab_img_onroad : R.drawable.tab_img_camera;
                break;
            case TAB_POS_2:
                if(hasFourTabs){
                    //pi store
                    drawable_id = R.drawable.tab_img_pi_store;
                }else {
                    //my
                    AbsTabFragment mainTabFragment2 = (fragments.size() > i) ? fragments.get(i) : null;
                    // The warn icon needs a fragment at this position that reports isHasWarn; a
                    // missing fragment falls back to the default icon.
                    if(mainTabFragment2 != null && mainTabFragment2.isHasWarn()){
                        //warning
                        drawable_id = R.drawable.tab_img_my_warn;
                    }else {
                        //default
                        drawable_id = R.drawable.tab_img_my;
                    }
                }
                break;
            case TAB_POS_3:
                AbsTabFragment mainTabFragment = (fragments.size() > i) ? fragments.get(i) : null;
                if(mainTabFragment != null && mainTabFragment.isHasWarn()){
                    //warning
                    drawable_id = R.drawable.tab_img_my_warn;
                }else{
                    //default
                    drawable_id = R.drawable.tab_img_my;
                }
                break;
            default:
                // Positions past 3 get the selected user icon even in the plain state.
                drawable_id = R.drawable.tab_img_my_pre;
                break;
        }
        myDrawable = ContextCompat.getDrawable(context, drawable_id);
        return myDrawable;
    }

    /**
     * Mirrors getPageIconRes, using the _pre drawables for the selected tab.
     */
    @Override
    public Drawable getPageSelectedIconRes(int i) {
        Drawable myDrawable;
        boolean hasFourTabs = fragments.size() >= 4;
        int drawable_id;
        switch (i){
            case ON_ROAD_INDEX:
                drawable_id = GlobalConfig.isDeviceListFirst() ? R.drawable.tab_img_camera_pre : R.drawable.tab_img_onroad_pre;
                break;
            case CAMERA_INDEX:
                drawable_id = GlobalConfig.isDeviceListFirst() ? R.drawable.tab_img_onroad_pre : R.drawable.tab_img_camera_pre;
                break;
            case TAB_POS_2:
                if(hasFourTabs){
                    //pi store
                    drawable_id = R.drawable.tab_img_pi_store_pre;
                }else {
                    //my
                    AbsTabFragment mainTabFragment2 = (fragments.size() > i) ? fragments.get(i) : null;
                    if(mainTabFragment2 != null && mainTabFragment2.isHasWarn()){
                        //warning
                        drawable_id = R.drawable.tab_img_my_warn_pre;
                    }else {
                        //default
                        drawable_id = R.drawable.tab_img_my_pre;
                    }
                }
                break;
            case TAB_POS_3:
                //my
                AbsTabFragment mainTabFragment = (fragments.size() > i) ? fragments.get(i) : null;
                if(mainTabFragment != null && mainTabFragment.isHasWarn()){
                    //warning
                    drawable_id = R.drawable.tab_img_my_warn_pre;
                }else {
                    //default
                    drawable_id = R.drawable.tab_img_my_pre;
                }
                break;
            default:
                drawable_id = R.drawable.tab_img_my_pre;
                break;
        }
        myDrawable = ContextCompat.getDrawable(context, drawable_id);
        return myDrawable;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }

    /**
     * Keeps its own copies of both lists, so later changes to the caller's lists are not seen
     * until the next update; the notify makes the pager ask getItemPosition about each existing
     * fragment.
     */
    public void update(List<AbsTabFragment> fragmentList, List<String> titleList) {
        fragments.clear();
        fragments.addAll(fragmentList);
        titles.clear();
        titles.addAll(titleList);
        notifyDataSetChanged();
    }
}
