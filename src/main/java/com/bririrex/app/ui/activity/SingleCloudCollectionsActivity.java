package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cloud collection (COLLECTIONS_ID) of a camera (extra_uuid, or the camera of
 * extra_collision_bssid). The server has no call for one collection's items, so this shows
 * the camera's cloud snapshots, first page, as a grid.
 */
public class SingleCloudCollectionsActivity extends AbsActionbarActivity {
    private static final int ALARM_TYPE_CAPTURE = 74;
    private final List<CloudAlbumData> items = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("extra_uuid");
        if (TextUtils.isEmpty(uuid)) {
            Device device = AppLib.getInstance().devMgr.getDevByBSSID(getIntent().getStringExtra("extra_collision_bssid"));
            uuid = device == null ? null : device.devUuid;
        }
        if (TextUtils.isEmpty(uuid)) {
            finish();
            return;
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public CloudAlbumData getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(SingleCloudCollectionsActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            parent.getWidth() / 3));
                }
                GlideUtils.loadImage(SingleCloudCollectionsActivity.this, getItem(position).thumUrl, imageView);
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        setContentView(gridView);
        final String devUuid = uuid;
        new VTask<Object, List<CloudAlbumData>>() {
            @Override
            protected List<CloudAlbumData> doBackground(Object param) {
                return new CloudAlbumDao().queryCloudAlbum(ALARM_TYPE_CAPTURE, 1, devUuid);
            }

            @Override
            protected void doPost(List<CloudAlbumData> result) {
                if (result != null && !isFinishing()) {
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
