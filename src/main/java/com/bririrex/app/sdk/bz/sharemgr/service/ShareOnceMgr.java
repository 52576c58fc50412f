/*
 * Holds the image resources of one share session in a process-wide singleton until destroy is
 * called. It keeps the ordered resObjs list, the selected subset resObjSelect and a cache of
 * addresses by path. updateResObjs rebuilds the list from file paths, reading EXIF coordinates for
 * new images, and trims the selection to what remains. Selection depends on mode: with isTrack the
 * user toggles up to maxImageNum items, otherwise every listed resource counts as chosen and
 * toggling removes it. doTrans turns the phone position and each image's coordinates into
 * addresses in a VRunnable, filling the cache that getLocations reads.
 */
package com.bririrex.app.sdk.bz.sharemgr.service;

import android.media.ExifInterface;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.sharemgr.AbsLocationTransListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次分享编辑中的图片资源：选中状态、拍摄位置及其地址
 */
public class ShareOnceMgr {
    private static final String TAG = "ShareOnceMgr";
    private static ShareOnceMgr instance;

    /**
     * Current resources in the path order of the last updateResObjs call.
     */
    public final ArrayList<ResObj> resObjs = new ArrayList<>();
    /**
     * Subset of resObjs; updateResObjs drops entries that are no longer listed.
     */
    public final List<ResObj> resObjSelect = new ArrayList<>();
    public boolean isTrack;
    /**
     * Cap on selected items, applied both when auto-selecting and when toggling.
     */
    public int maxImageNum = 9;
    /**
     * Resolved addresses keyed by local path. Entries survive updateResObjs, so a path seen again
     * is not geocoded twice.
     */
    private final Map<String, VLocationInfo> addresses = new HashMap<>();

    /** 已选图片的位置 */
    public static class mLoca {
        public VLatLng latlng;
        public String path;
    }

    /**
     * Creates the shared instance lazily; after destroy the next call builds a fresh one with
     * empty lists.
     */
    public static synchronized ShareOnceMgr getInstance() {
        if (instance == null) {
            instance = new ShareOnceMgr();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** 按路径重建资源列表，保留已有资源与选中状态；非轨迹分享时全部选中 */
    public synchronized void updateResObjs(String[] paths) {
        // Copies the old list so existing objects, with their parsed EXIF data and addresses, can
        // be reused by path.
        List<ResObj> old = new ArrayList<>(resObjs);
        resObjs.clear();
        // A repeated path reuses the same old object if one existed, but a new path listed twice
        // gets two separate objects.
        for (String path : paths) {
            ResObj obj = getResObj(old, path);
            if (obj == null) {
                obj = createImage(path);
            }
            resObjs.add(obj);
        }
        // Drops selections that are no longer in the rebuilt list.
        resObjSelect.retainAll(resObjs);
        // Outside track mode, new resources are appended to the selection in list order up to
        // maxImageNum; for example, with 9 already selected, a tenth path is listed but not
        // selected.
        if (!isTrack) {
            for (ResObj obj : resObjs) {
                if (!resObjSelect.contains(obj) && resObjSelect.size() < maxImageNum) {
                    resObjSelect.add(obj);
                }
            }
        }
    }

    /**
     * type 1 marks an image. createTime is the file's last-modified time, which File gives as 0
     * for a missing file.
     */
    private static ResObj createImage(String path) {
        ResObj obj = new ResObj();
        obj.type = 1;
        obj.localPath = path;
        obj.name = FileUtils.getFileName(path);
        obj.createTime = new File(path).lastModified();
        try {
            float[] latLong = new float[2];
            // getLatLong fills latitude then longitude and returns false when the EXIF has no GPS
            // tags, which leaves latlng null.
            if (new ExifInterface(path).getLatLong(latLong)) {
                obj.latlng = new VLatLng(latLong[0], latLong[1], 0);
                obj.latitude = latLong[0];
                obj.longitude = latLong[1];
            }
        } catch (Exception e) {
            // Unreadable EXIF is only logged; the object is still returned without coordinates.
            VLog.e(TAG, "exif: " + path);
        }
        return obj;
    }

    /**
     * Returns the first object whose localPath equals path exactly, or null.
     */
    private static ResObj getResObj(List<ResObj> list, String path) {
        for (ResObj obj : list) {
            if (path.equals(obj.localPath)) {
                return obj;
            }
        }
        return null;
    }

    public synchronized ResObj getResObjByPath(String path) {
        return getResObj(resObjs, path);
    }

    public synchronized boolean isSelect(ResObj obj) {
        return resObjSelect.contains(obj);
    }

    /**
     * 轨迹分享时切换选中(超过上限时不选，返回false)；其他分享时移除该资源
     */
    public synchronized boolean doSelectResObj(ResObj obj) {
        // Outside track mode a tap removes the resource from both lists, so it drops out of the
        // share.
        if (!isTrack) {
            resObjs.remove(obj);
            resObjSelect.remove(obj);
            return true;
        }
        // Already selected, so this tap deselects it.
        if (resObjSelect.remove(obj)) {
            return true;
        }
        // For example, with maxImageNum 9 and 9 selected, a new item is refused and false is
        // returned.
        if (resObjSelect.size() >= maxImageNum) {
            return false;
        }
        resObjSelect.add(obj);
        return true;
    }

    public synchronized List<ResObj> getSelectResObjs() {
        // Returns a copy; outside track mode all listed resources count as selected.
        return new ArrayList<>(isTrack ? resObjSelect : resObjs);
    }

    public synchronized int getSelectResObjSize() {
        return (isTrack ? resObjSelect : resObjs).size();
    }

    /**
     * Reads resObjSelect in both modes and keeps only items with valid coordinates.
     */
    public synchronized List<mLoca> getSelectLatLngs() {
        List<mLoca> list = new ArrayList<>();
        for (ResObj obj : resObjSelect) {
            if (obj.latlng != null && obj.latlng.isValid()) {
                mLoca loca = new mLoca();
                loca.latlng = obj.latlng;
                loca.path = obj.localPath;
                list.add(loca);
            }
        }
        return list;
    }

    /** 已解析出的地址；onlySelect为true时只取已选资源的 */
    public synchronized void getLocations(List<VLocationInfo> list, boolean onlySelect) {
        // Appends to the caller's list and skips resources whose address has not been resolved
        // yet.
        for (ResObj obj : onlySelect ? resObjSelect : resObjs) {
            VLocationInfo info = addresses.get(obj.localPath);
            if (info != null) {
                list.add(info);
            }
        }
    }

    /** 后台解析手机当前位置与各图片位置的地址 */
    public void doTrans(final AbsLocationTransListener listener) {
        // Listener callbacks are made from this VRunnable's run, not from the caller of doTrans.
        new VRunnable("share_location_trans") {
            @Override
            public void vrun() {
                VLocationInfo phone = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(5);
                // A null phone fix skips onTransPhone, but the images are still resolved.
                if (phone != null && !phone.isAddressValid()) {
                    // 定位未带地址(海外手机不向定位服务要地址)时, 与图片位置一样用手机的地理编码解析
                    VLocationInfo info = GpsUtils.transLocation(phone.getLatLng());
                    // Keeps the original fix when geocoding returns nothing.
                    phone = info != null ? info : phone;
                }
                if (phone != null) {
                    listener.onTransPhone(phone);
                }
                List<ResObj> objs;
                synchronized (ShareOnceMgr.this) {
                    // Iterates over a snapshot so updateResObjs can run meanwhile without breaking
                    // this loop.
                    objs = new ArrayList<>(resObjs);
                }
                for (ResObj obj : objs) {
                    // Skips images without valid coordinates or already resolved, so repeated
                    // calls only geocode new paths.
                    if (obj.latlng == null || !obj.latlng.isValid() || addresses.containsKey(obj.localPath)) {
                        continue;
                    }
                    VLocationInfo info = GpsUtils.transLocation(obj.latlng);
                    if (info != null) {
                        // Puts a short display address on the object itself, in addition to
                        // caching the full info by path.
                        obj.location = info.getShortAdress(2, "·");
                        synchronized (ShareOnceMgr.this) {
                            addresses.put(obj.localPath, info);
                        }
                    }
                }
                // onFinish is called once after the loop, even if no address was resolved.
                listener.onFinish();
            }
        }.start();
    }
}
