// Stand-in for the Baidu map SDK (host not rebuilt): offline city packages, downloads simulated.
package com.baidu.mapapi.map.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Offline packages of a small city catalogue. A started download advances 10% every 200 ms,
 * one city at a time (the others wait), and each step is reported to every initialised
 * instance. Download states are kept process-wide and saved in preferences.
 */
public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final String PREFS = "baidu_offline_map";
    private static final Object[][] CITIES = {
            {131, "北京市", 52_000_000L}, {289, "上海市", 48_000_000L}, {257, "广州市", 41_000_000L},
            {340, "深圳市", 38_000_000L}, {75, "成都市", 36_000_000L}, {218, "武汉市", 33_000_000L}};
    private static final int HOT_COUNT = 4;
    private static final Map<Integer, MKOLUpdateElement> ELEMENTS = new LinkedHashMap<>();
    private static final Set<MKOfflineMap> INSTANCES = new HashSet<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean loaded;
    private static final Runnable TICK = MKOfflineMap::tick;

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        synchronized (ELEMENTS) {
            INSTANCES.add(this);
            load();
        }
        return true;
    }

    public void destroy() {
        synchronized (ELEMENTS) {
            INSTANCES.remove(this);
        }
        listener = null;
    }

    /** Imports packages copied to the device by hand; this catalogue has none, so 0. */
    public int importOfflineData() {
        return 0;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (int i = 0; i < HOT_COUNT; i++) {
            list.add(record(CITIES[i]));
        }
        return list;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (Object[] city : CITIES) {
            list.add(record(city));
        }
        return list;
    }

    /** Cities whose name contains, or is contained in, the given name. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            return list;
        }
        for (Object[] city : CITIES) {
            String cityName = (String) city[1];
            if (cityName.contains(name) || name.contains(cityName)) {
                list.add(record(city));
            }
        }
        return list;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (ELEMENTS) {
            return new ArrayList<>(ELEMENTS.values());
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        synchronized (ELEMENTS) {
            return ELEMENTS.get(cityId);
        }
    }

    public boolean start(int cityId) {
        Object[] city = find(cityId);
        if (city == null) {
            return false;
        }
        synchronized (ELEMENTS) {
            MKOLUpdateElement e = ELEMENTS.get(cityId);
            if (e == null) {
                // The update flag is never set here, so it stays false, whereas the Baidu SDK sets
                // it when a newer package exists.
                e = new MKOLUpdateElement();
                e.cityID = cityId;
                e.cityName = (String) city[1];
                e.serversize = (Long) city[2];
                ELEMENTS.put(cityId, e);
            }
            if (e.status != MKOLUpdateElement.FINISHED) {
                e.status = MKOLUpdateElement.WAITING;
            }
            save();
        }
        HANDLER.removeCallbacks(TICK);
        HANDLER.post(TICK);
        return true;
    }

    public boolean pause(int cityId) {
        synchronized (ELEMENTS) {
            MKOLUpdateElement e = ELEMENTS.get(cityId);
            if (e == null || e.status == MKOLUpdateElement.FINISHED) {
                return false;
            }
            e.status = MKOLUpdateElement.SUSPENDED;
            save();
        }
        return true;
    }

    /**
     * Only the record is dropped, since no package data exists; the Baidu SDK deletes the
     * downloaded files.
     */
    public boolean remove(int cityId) {
        synchronized (ELEMENTS) {
            boolean removed = ELEMENTS.remove(cityId) != null;
            save();
            return removed;
        }
    }

    private static void tick() {
        MKOLUpdateElement current = null;
        synchronized (ELEMENTS) {
            for (MKOLUpdateElement e : ELEMENTS.values()) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    current = e;
                    break;
                }
            }
            if (current == null) {
                for (MKOLUpdateElement e : ELEMENTS.values()) {
                    if (e.status == MKOLUpdateElement.WAITING) {
                        current = e;
                        current.status = MKOLUpdateElement.DOWNLOADING;
                        break;
                    }
                }
            }
            if (current == null) {
                return;
            }
            // No data is fetched. Progress is a counter, and size follows from it: for example,
            // ratio 30 on a 52,000,000-byte package gives 15,600,000.
            current.ratio = Math.min(100, current.ratio + 10);
            current.size = current.serversize * current.ratio / 100;
            if (current.ratio == 100) {
                current.status = MKOLUpdateElement.FINISHED;
            }
            save();
        }
        for (MKOfflineMap map : new ArrayList<>(INSTANCES)) {
            if (map.listener != null) {
                // Only TYPE_DOWNLOAD_UPDATE events are sent; the Baidu SDK also reports other
                // event types, such as new-version notices.
                map.listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, current.cityID);
            }
        }
        HANDLER.postDelayed(TICK, 200);
    }

    private static Object[] find(int cityId) {
        for (Object[] city : CITIES) {
            if ((Integer) city[0] == cityId) {
                return city;
            }
        }
        return null;
    }

    private static MKOLSearchRecord record(Object[] city) {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = (Integer) city[0];
        r.cityName = (String) city[1];
        // Every record is typed 2, a city, with no child cities, whereas the Baidu list also holds
        // country and province entries.
        r.cityType = 2;
        r.size = (Long) city[2];
        r.dataSize = (Long) city[2];
        return r;
    }

    private static SharedPreferences prefs() {
        Context context = SDKInitializer.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Saved as "id" -> "status,ratio". */
    private static void load() {
        SharedPreferences prefs = prefs();
        if (loaded || prefs == null) {
            return;
        }
        loaded = true;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object[] city = find(Integer.parseInt(entry.getKey()));
            String[] value = String.valueOf(entry.getValue()).split(",");
            if (city == null || value.length != 2) {
                continue;
            }
            MKOLUpdateElement e = new MKOLUpdateElement();
            e.cityID = (Integer) city[0];
            e.cityName = (String) city[1];
            e.serversize = (Long) city[2];
            e.status = Integer.parseInt(value[0]);
            e.ratio = Integer.parseInt(value[1]);
            if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
                e.status = MKOLUpdateElement.SUSPENDED;
            }
            e.size = e.serversize * e.ratio / 100;
            ELEMENTS.put(e.cityID, e);
        }
    }

    private static void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (MKOLUpdateElement e : ELEMENTS.values()) {
            editor.putString(String.valueOf(e.cityID), e.status + "," + e.ratio);
        }
        editor.apply();
    }
}
