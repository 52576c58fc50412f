/*
 * A frame layout that pages through remote images in a ViewPager and shows an "n/total" counter.
 * setResObjects swaps in a new list, resets the counter to 1 and refreshes the adapter. With two
 * or more images the adapter reports Integer.MAX_VALUE pages and maps each position back with a
 * modulo, so paging wraps around endlessly. Removed ImageViews are pooled and reused for new
 * pages, and a tap reports the real image index to the registered listener.
 */
package com.bririrex.app.ui.onroad.handlerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VViewInflate;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerImageMgr extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "ViewPagerImageMgr";
    private ViewPager viewPager;
    private TextView viewNum;
    private ImageViewPagerAdapter pagerAdapter;
    /**
     * Shared by the adapter and the counter. setResObjects replaces the reference rather than
     * copying it. It starts empty, so getCount returns 0 before any data is set.
     */
    private List<ResObj> resObjects = new ArrayList<>();
    private  Context mContext;
    private OnViewItemClickListener viewItemClickListener;


    public ViewPagerImageMgr(@NonNull Context context) {
        this(context, null);
    }

    public ViewPagerImageMgr(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerImageMgr(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        View content = VViewInflate.inflate(R.layout.onroad_detail_add_images_layout, this);
        viewPager = content.findViewById(R.id.viewpager);
        viewNum = content.findViewById(R.id.viewed_num);
        pagerAdapter = new ImageViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual pager position to a 1-based image number: with 3 images, position 7
        // gives 7 % 3 + 1 = 2, shown as "2/3".
        int currentItem = position % resObjects.size() + 1;
        updateViewNum(currentItem);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ImageViewPagerAdapter extends PagerAdapter {

        /**
         * Pool of views detached by destroyItem. instantiateItem takes from the front of this pool
         * before creating a new ImageView.
         */
        private final List<ImageView> imgCache = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            if (object instanceof ImageView) {
                ImageView imgView = (ImageView) object;
                container.removeView(imgView);
                imgCache.add(imgView);
            }
        }

        @Override
        public int getCount() {
            if (resObjects.isEmpty()) {
                return 0;
            } else if (resObjects.size() == 1) {
                return 1;
            } else {
                // Several images scroll in an endless loop
                return Integer.MAX_VALUE;
            }

        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgView;
            if (imgCache.size() > 0) {
                imgView = imgCache.remove(0);
            } else {
                imgView = new ImageView(mContext);
            }
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Uses the same modulo as the counter: position 4 with 3 images loads index 1. A
            // single image gives a count of 1, so only position 0 occurs.
            int index = position % resObjects.size();
            final ResObj resObj = resObjects.get(index);
            // Loading is skipped when the hosting activity, cast to AbsActionbarActivity for this
            // check, reports itself destroyed. An IllegalArgumentException from Glide is only
            // logged, and the view is still added without an image.
            if (mContext != null && !((AbsActionbarActivity) mContext).isDestroy()) {
                try {
                    Glide.with(mContext).load(resObj.remotePath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgView);
                } catch (IllegalArgumentException exception) {
                    VLog.e(TAG, exception.toString());
                }
            }
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewItemClickListener != null) {
                        // Reports the 0-based index into resObjects, not the virtual pager
                        // position.
                        viewItemClickListener.onItemClick(v, index);
                    }
                }
            });
            container.addView(imgView);
            return imgView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so a new list from setResObjects replaces the images already
            // shown.
            return POSITION_NONE;
        }
    }

    public void setResObjects(List<ResObj> resObjects) {
        this.resObjects = resObjects;
        // The counter is reset to the first image before the adapter refreshes its pages.
        updateViewNum(1);
        pagerAdapter.notifyDataSetChanged();
    }

    public void setViewItemClickListener(OnViewItemClickListener viewItemClickListener) {
        this.viewItemClickListener = viewItemClickListener;
    }

    public void updateViewNum(int index) {
        // The total always reflects the current list's size.
        viewNum.setText(index + "/" + resObjects.size());
    }

    public interface OnViewItemClickListener {
        void onItemClick(View view, int index);
    }
}
