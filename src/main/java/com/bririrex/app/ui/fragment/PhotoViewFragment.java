/*
 * Shows one image full screen inside ImageAndVideoActivity and adjusts its scaling in response to
 * messages and rotation. onCreateView binds the PhotoView and calls initData. initData registers
 * with resMgr for two message ids, reads the device and album flag from the arguments, and loads
 * the first path. A file on disk is loaded with Glide, and any other path goes through the
 * activity's getBitmap on a background task. msgArrival switches between top-aligned and centred
 * scaling, onConfigurationChanged stretches in landscape, and onDetach unregisters the observer.
 */
package com.bririrex.app.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.widget.photoview.OnScaleChangedListener;
import com.bririrex.app.ui.widget.photoview.PhotoView;

import java.io.File;

public class PhotoViewFragment extends Fragment implements IMsgObserver {

    private PhotoView photoView;

    private boolean isCloudAlbum;

    private Device mDevice;

    public static final String TAG = "PhotoViewFragment";

    /**
     * Requires arguments holding a non-empty "extra" string array, and only its first path is
     * shown.
     */
    private void initData() {
        AppLib.getInstance().resMgr.register(143377, this);
        AppLib.getInstance().resMgr.register(143378, this);

        Bundle arguments = getArguments();
        String bssid = arguments.getString("extra_bssid");
        String uuid = arguments.getString("extra_uuid");
        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        isCloudAlbum = arguments.getBoolean("key_key_is_cloud_album", false);
        String path = arguments.getStringArray("extra")[0];
        File file = new File(path);
        if (file.exists()) {
            // An existing local file goes to Glide with Integer.MIN_VALUE for both sizes, which
            // Glide treats as the original image size. Any other path falls through to loadImage.
            Glide.with(getActivity())
                    .load(path)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(photoView);
        } else {
            loadImage(photoView, path);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks the host to change mode. The cast requires the host to be
                // ImageAndVideoActivity.
                if (getActivity() != null) {
                    ((ImageAndVideoActivity) getActivity()).modeChange();
                }
            }
        });
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {

            }
        });
    }

    /**
     * Decodes through the host activity off the UI thread. An OutOfMemoryError is caught, garbage
     * collection is requested and null is returned, so doPost leaves the view unchanged.
     */
    private void loadImage(final ImageView imageView, final String path) {
        new VTask<Object, Bitmap>() {
            @Override
            protected Bitmap doBackground(Object o) {
                Bitmap bitmap = null;
                try {
                    bitmap = ((ImageAndVideoActivity)getActivity()).getBitmap(path, imageView);
                } catch (OutOfMemoryError ex) {
                    System.gc();
                }
                return bitmap;
            }

            @Override
            protected void doPost(Bitmap result) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        };
    }

    /**
     * Handles the two registered ids by switching scale type, ignores any other id, and always
     * returns false.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        if (what == 143377) {
            photoView.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (what == 143378) {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the image to fill the view. In portrait a FIT_START set by a message
        // is kept, and any other scale type becomes FIT_CENTER.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            if (photoView.getScaleType() != ImageView.ScaleType.FIT_START) {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_image, null);
        photoView = (PhotoView) v.findViewById(R.id.photoview_download_image);
        initData();
        return v;
    }

    @Override
    public void onDetach() {
        // Unregisters here, balancing the registrations that initData makes from onCreateView.
        super.onDetach();
        AppLib.getInstance().resMgr.unRegister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
