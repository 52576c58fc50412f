/*
 * Reads the pictures as a parcelable list from the intent and closes if it is missing or empty. A
 * ViewPager fed by ImagesAdapter shows them, and every page change rewrites the title as position
 * over count, such as 2/5. ImagesAdapter is also used by ImagePagerSelectActivity over a list that
 * can shrink while it is shown.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.ui.util.GlideUtils;

import java.util.List;

/**
 * The pictures of a story, a repair or a product (imgs_extr) full size, swiped one by one from
 * img_pos; the title counts them.
 */
public class OnroadImagesPagerActivity extends AbsActionbarActivity {
    private List<ResObj> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra("imgs_extr");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new ImagesAdapter(images));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        setContentView(viewPager);
        // img_pos is clamped into range: 7 with 3 pictures opens index 2, and -1 opens 0.
        int position = Math.max(0, Math.min(images.size() - 1, getIntent().getIntExtra("img_pos", 0)));
        viewPager.setCurrentItem(position, false);
        updateTitle(position);
    }

    private void updateTitle(int position) {
        getSupportActionBar().setTitle((position + 1) + "/" + images.size());
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /** One full-size picture a page, the local file when there is one. */
    static class ImagesAdapter extends PagerAdapter {
        /**
         * The caller's list itself is kept, not a copy, so changes the caller makes show after
         * notifyDataSetChanged.
         */
        private final List<ResObj> images;

        ImagesAdapter(List<ResObj> images) {
            this.images = images;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as gone on notifyDataSetChanged, so all pages are
            // destroyed and built again; that is what makes a removed picture disappear.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key is its ImageView itself, since instantiateItem returns it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ResObj image = images.get(position);
            GlideUtils.loadImage(container.getContext(),
                    TextUtils.isEmpty(image.localPath) ? image.remotePath : image.localPath, imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view added in instantiateItem, so the container holds only the pages the
            // pager keeps alive.
            container.removeView((View) object);
        }
    }
}
