/*
 * Resolves the camera's uuid from the intent, builds a three-column grid over items, then in a
 * VTask pages through CloudCollectionsDao until storyId turns up and collects the camera's
 * snapshots whose hdurl the collection lists. doPost sets the day title and fills items, which the
 * grid's adapter reads directly. A tap hands all of items to startImagePagerActivity, which writes
 * a local image row per picture and passes the paths, in the same order, to AlbumPathHolder, so
 * the tapped grid position is also the viewer's position. doPost reads collections only when
 * result is non-null, and the background step returns non-null only after the collection was
 * found.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudCollectionsDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudCollections;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.util.CloudAlbumutils;
import com.bririrex.app.ui.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cloud collection (COLLECTIONS_ID) of a camera (extra_uuid, or the camera of
 * extra_collision_bssid), titled by its day. The server has no call for one collection's items,
 * so this shows the camera's cloud snapshots that the collection lists (lastImageShowList) as a
 * grid; a finger on one opens the viewer as the cloud album's grid does.
 */
public class SingleCloudCollectionsActivity extends AbsActionbarActivity {
    /**
     * Record type passed to queryCloudAlbum, so only those records of the camera are scanned for
     * the collection's pictures.
     */
    private static final int ALARM_TYPE_CAPTURE = 74;
    /**
     * Collections fetched per query while searching for storyId: a collection in the 12th row is
     * found on page 3, after three queries.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Grid contents, filled once in doPost; index i is grid position i and viewer path i.
     */
    private final List<CloudAlbumData> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Collection whose storyId matches COLLECTIONS_ID; it stays null until the background search
     * finds it, and setting it also ends that search.
     */
    private CloudCollections collections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("extra_uuid");
        // Without extra_uuid, the camera is looked up by extra_collision_bssid; if neither gives a
        // uuid, the screen closes before any view is built.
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
                // A recycled cell is reused as it is; only a new ImageView gets the crop and size,
                // and every cell then gets this position's thumbnail.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(SingleCloudCollectionsActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Cell height is a third of the grid's width, so with three columns the cells
                    // are about square: a 1080-pixel-wide grid gives 360-pixel cells.
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            parent.getWidth() / 3));
                }
                GlideUtils.loadImage(SingleCloudCollectionsActivity.this, getItem(position).thumUrl, imageView);
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        setContentView(gridView);
        // Copied into finals so the click listener and the background task can use them; bssid is
        // the raw extra, which may be null when the uuid came from extra_uuid, and storyId is 0
        // when the extra is absent.
        final String devUuid = uuid;
        final String bssid = getIntent().getStringExtra("extra_collision_bssid");
        final long storyId = getIntent().getLongExtra("COLLECTIONS_ID", 0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startImagePagerActivity(position, bssid, devUuid);
            }
        });
        new VTask<Object, List<CloudAlbumData>>() {
            @Override
            protected List<CloudAlbumData> doBackground(Object param) {
                // Pages run until a page holds storyId or a page comes back empty; the whole page
                // is checked, so if two rows share the storyId the later one is kept.
                for (int page = 1; collections == null; page++) {
                    List<CloudCollections> list = new CloudCollectionsDao().queryCloudCollectionsWithoutCovers(page, PAGE_SIZE, devUuid);
                    // No more collections and none matched: null tells doPost to leave the screen
                    // untitled and empty.
                    if (list.isEmpty()) {
                        return null;
                    }
                    for (CloudCollections c : list) {
                        if (c.storyId == storyId) {
                            collections = c;
                        }
                    }
                }
                // the camera's snapshots, page by page, until each that the collection lists is found
                List<CloudAlbumData> result = new ArrayList<>();
                List<CloudAlbumData> snapshots;
                // Stops as soon as result has as many entries as the collection lists, or the DAO
                // returns null or an empty page; with four listed pictures found two on page 1 and
                // two on page 2, page 3 is never queried. An empty lastImageShowList skips the
                // loop and gives an empty grid.
                for (int page = 1; result.size() < collections.lastImageShowList.size()
                        && (snapshots = new CloudAlbumDao().queryCloudAlbum(ALARM_TYPE_CAPTURE, page, devUuid)) != null
                        && !snapshots.isEmpty(); page++) {
                    for (CloudAlbumData data : snapshots) {
                        // Matching is by hdurl, and result keeps the DAO's order, not the order of
                        // lastImageShowList.
                        if (collections.lastImageShowList.contains(data.hdurl)) {
                            result.add(data);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void doPost(List<CloudAlbumData> result) {
                // Skipped when the collection was not found or the screen is already finishing, so
                // a closing activity's views are not touched.
                if (result != null && !isFinishing()) {
                    // Today, then the day of TimeUtils.getBeginDay(-1), get fixed titles; any
                    // other start time is shown as a formatted date.
                    if (TimeUtils.isSameDay(System.currentTimeMillis(), collections.startTime)) {
                        setTitle(R.string.title_today);
                    } else if (TimeUtils.isSameDay(TimeUtils.getBeginDay(-1), collections.startTime)) {
                        setTitle(R.string.title_yestoday);
                    } else {
                        setTitle(TimeUtils.formatYYMMddData(collections.startTime));
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * As the cloud album's grid opens its cells: each picture gets its row at the path a download
     * puts it, and the viewer pages through them from the tapped one.
     */
    private void startImagePagerActivity(int position, String bssid, String uuid) {
        // paths[i] is built from items.get(i), which keeps the viewer's index equal to the grid
        // position passed in.
        String[] paths = new String[items.size()];
        for (int i = 0; i < paths.length; i++) {
            CloudAlbumData data = items.get(i);
            VImage image = new VImage();
            image.id = (int) data.id;
            image.cloudAlbumId = data.id;
            image.remoteUrl = data.hdurl;
            image.createTime = data.commitDate;
            image.name = FileUtils.getFileName(image.remoteUrl);
            image.type = image.findTypeByName(image.name);
            // The local path comes from the bssid, the hdurl and whether resType is 3; it is both
            // the row's localUrl and the viewer's path, and the album id is derived from it.
            image.localUrl = paths[i] = CloudAlbumutils.getImagePath(bssid, data.hdurl, data.resType == 3);
            image.thumUrl = data.thumUrl;
            image.albumsId = VAlbum.getIdByPath(image.localUrl);
            image.isAssociateFile = true;
            // A row is inserted only when none exists at that path, so tapping again adds no
            // duplicates.
            if (AppLib.getInstance().localResMgr.imageDao.queryByFilePath(image.localUrl) == null) {
                AppLib.getInstance().localResMgr.imageDao.insert(image);
            }
        }
        // Paths go to the viewer through AlbumPathHolder, set before the viewer starts; the intent
        // carries only the start index, flags, bssid and uuid.
        AlbumPathHolder.getInstance().setAlbumPathArray(paths);
        Intent intent = new Intent(this, ImageAndVideoActivity.class);
        intent.putExtra(ImageAndVideoActivity.KEY_DOWNLOAD_IMAGE_POSITION, position);
        intent.putExtra(ImageAndVideoActivity.KEY_IS_TYPE_CLOUD_ALBUM, true);
        intent.putExtra(ImageAndVideoActivity.KEY_IS_FROM_COLLECTOINS, true);
        intent.putExtra("extra_bssid", bssid);
        intent.putExtra("extra_uuid", uuid);
        startActivity(intent);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
