/*
 * Gathers the app's caches behind static fields: a process-wide map for objects and counters, JSON
 * list files on disk, an LRU bitmap cache that also backs a Volley image loader, and downloaded
 * files. init must run before the disk caches, the image loader or the net-file cache are used.
 * Until then those fields are null, and getList, putList and the location methods skip the disk.
 * Disk files are named by the MD5 of their key, so any key string maps to a usable file name.
 * getList and putList do their file work on VThreadPool, and getList delivers its result on the
 * main thread.
 */
package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存: 内存中的对象与计数, 磁盘上的对象列表(JSON文件), 位图与网络图片, 已下载文件
 */
public class VCacheUtil {
    private static final String TAG = "VCacheUtil";
    private static final String KEY_LOCATION = "cache_obj_location";
    /**
     * Carries getList results back to the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Holds memory objects, counters under a "num_" prefix and the location entry;
     * ConcurrentHashMap takes no null values, so putMemoryObj removes on null.
     */
    private static final Map<String, Object> memory = new ConcurrentHashMap<>();

    public static ObjectCache cacheObject;
    /**
     * Built eagerly so bitmaps can be cached before init; the loader created in init reuses this
     * same instance.
     */
    public static BitmapCache cacheBitmap = new BitmapCache();
    public static NetFileCache cacheNetFile;
    public static CacheImageLoader cacheImageLoader;

    public static void init(Context context) {
        // Everything lives under <cacheDir>/vcache, in subfolders obj, netfile and img.
        File root = new File(context.getCacheDir(), "vcache");
        cacheObject = new ObjectCache(new File(root, "obj"));
        cacheNetFile = new NetFileCache(new File(root, "netfile"));
        cacheImageLoader = new CacheImageLoader(Volley.newRequestQueue(context), cacheBitmap, new File(root, "img"));
    }

    /** 磁盘上的对象列表, 每个key一个JSON文件 */
    public static class ObjectCache {
        private final File dir;
        private final Gson gson = new Gson();

        ObjectCache(File dir) {
            this.dir = dir;
            dir.mkdirs();
        }

        private File file(String key) {
            // Hashing lets callers pass URLs or arbitrary text as keys without file-name concerns.
            return new File(dir, StringUtils.md5hash(key));
        }

        /**
         * Synchronized with put and clear, so a read here never overlaps a write or wipe made
         * through this cache.
         */
        public synchronized <T> List<T> getSerialObjList(String key, Class<T> clazz) {
            File f = file(key);
            if (!f.exists()) {
                // null means never stored; a stored empty list comes back as an empty list.
                return null;
            }
            try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                JsonArray arr = new JsonParser().parse(r).getAsJsonArray();
                List<T> list = new ArrayList<>();
                for (JsonElement e : arr) {
                    list.add(gson.fromJson(e, clazz));
                }
                return list;
            } catch (Exception e) {
                VLog.e(TAG, "getSerialObjList " + key, e);
                // A corrupt or unreadable file also yields null, so callers see a miss.
                return null;
            }
        }

        /** 只存前maxCount项 */
        public synchronized void putSerialObjList(String key, List<?> list, int maxCount) {
            // A null list is written as an empty JSON array; otherwise only the first maxCount
            // items are serialised, e.g. 20 of 50.
            List<?> part = list == null ? new ArrayList<>() : list.subList(0, Math.min(maxCount, list.size()));
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8")) {
                gson.toJson(part, w);
            } catch (Exception e) {
                VLog.e(TAG, "putSerialObjList " + key, e);
            }
        }

        synchronized void clear() {
            // Deletes the folder and then recreates it, so later puts still have a directory to
            // write into.
            FileUtils.DeleteFolder(dir.getPath(), null);
            dir.mkdirs();
        }
    }

    /** 位图内存缓存, 也是网络图片加载的缓存 */
    public static class BitmapCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes, to match the byte-based capacity above.
                return value.getByteCount();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }

        /** 内存不足时清空 */
        public void releaseImgCache() {
            cache.evictAll();
        }
    }

    /** 网络图片加载, 下载的原图也存成文件 */
    public static class CacheImageLoader extends ImageLoader {
        private final File dir;

        CacheImageLoader(RequestQueue queue, ImageCache cache, File dir) {
            super(queue, cache);
            this.dir = dir;
            dir.mkdirs();
        }

        /** onlyLoaded: 只在有了位图时回调(不回调尚无位图的立即回调) */
        public ImageContainer get(String url, final ImageListener listener, boolean onlyLoaded) {
            if (!onlyLoaded) {
                // Without the flag, the listener also gets Volley's immediate callback with a null
                // bitmap when the image is not yet in memory.
                return get(url, listener);
            }
            return get(url, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // Drops that placeholder callback; errors are still forwarded.
                    if (response.getBitmap() != null) {
                        listener.onResponse(response, isImmediate);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            });
        }

        /** 下载的原图文件, 没有时为null */
        public String getDiskPath(String url) {
            // Uses the same MD5 naming as parseNetworkResponse below, so a path appears only after
            // this loader has fetched the URL.
            File f = new File(dir, StringUtils.md5hash(url));
            return f.exists() ? f.getPath() : null;
        }

        @Override
        protected Request<Bitmap> makeImageRequest(final String url, int maxWidth, int maxHeight,
                ImageView.ScaleType scaleType, final String cacheKey) {
            // Decodes with RGB_565, two bytes per pixel, half of what ARGB_8888 would add to the
            // LRU byte count.
            return new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onGetImageSuccess(cacheKey, response);
                }
            }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onGetImageError(cacheKey, error);
                }
            }) {
                @Override
                protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's network thread before decoding and stores the raw response
                    // bytes; a failed write is only logged and the bitmap is still decoded.
                    try (FileOutputStream out = new FileOutputStream(new File(dir, StringUtils.md5hash(url)))) {
                        out.write(response.data);
                    } catch (Exception e) {
                        VLog.e(TAG, "save " + url, e);
                    }
                    return super.parseNetworkResponse(response);
                }
            };
        }
    }

    /** 已下载的网络文件: <目录>/<分组>/<md5(key)> */
    public static class NetFileCache {
        private final File dir;

        NetFileCache(File dir) {
            this.dir = dir;
        }

        /** 缓存文件的路径; 未缓存时先从云存储下载key(远端路径), 下载不到时为null. 在后台线程调用 */
        public String getFilePath(String group, String key) {
            // The group becomes a folder name through forceTrimFileName; the file inside is named
            // by the MD5 of the remote key.
            File f = new File(new File(dir, FileUtils.forceTrimFileName(group)), StringUtils.md5hash(key));
            if (!f.exists() && !StringUtils.isEmpty(key)) {
                try {
                    // A blocking download, hence the background-thread rule; only RuntimeException
                    // is caught here.
                    new HttpDownloader().downloadFile(RemoteUtils.getQiniuRemoteUrl(key), f, null);
                } catch (RuntimeException e) {
                    VLog.e(TAG, "download " + key, e);
                }
            }
            // Existence is checked again after the attempt, so an empty key or a download that
            // leaves no file gives null.
            return f.exists() ? f.getPath() : null;
        }
    }

    public static Object getMemoryObj(String key) {
        return memory.get(key);
    }

    public static void putMemoryObj(String key, Object obj) {
        if (obj == null) {
            memory.remove(key);
        } else {
            memory.put(key, obj);
        }
    }

    public static long getMemoryNum(String key) {
        Object o = memory.get("num_" + key);
        // A missing or non-numeric entry reads as 0.
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    public static void putMemoryNum(String key, long num) {
        // The prefix keeps counters apart from objects stored under the same key.
        memory.put("num_" + key, num);
    }

    /** 在后台读出列表, 在主线程回调(无缓存时不回调) */
    public static <T> void getList(final String key, final Class<T> clazz, final ResultAction<List<T>> action) {
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a null cacheObject (before init) counts as a miss, and
                // callers must not wait for a callback that never comes.
                final List<T> list = cacheObject == null ? null : cacheObject.getSerialObjList(key, clazz);
                if (list != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            action.invoke(list);
                        }
                    });
                }
            }
        });
    }

    public static void putList(String key, List<?> list) {
        putList(key, list, Integer.MAX_VALUE);
    }

    /** 只存前maxCount项 */
    public static void putList(final String key, final List<?> list, int maxCount) {
        // Copies the first maxCount items now, before the async write, so later changes by the
        // caller never reach the file, e.g. 50 items with maxCount 20 copy items 0 to 19.
        final List<?> copy = list == null ? null : new ArrayList<>(list.subList(0, Math.min(maxCount, list.size())));
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                if (cacheObject != null) {
                    cacheObject.putSerialObjList(key, copy, Integer.MAX_VALUE);
                }
            }
        });
    }

    public static VLocationInfo getLocationCache() {
        Object o = memory.get(KEY_LOCATION);
        // Checks memory first; on a miss, the first element of the disk list is loaded and kept in
        // memory for later calls.
        if (o == null && cacheObject != null) {
            List<VLocationInfo> list = cacheObject.getSerialObjList(KEY_LOCATION, VLocationInfo.class);
            if (list != null && !list.isEmpty()) {
                o = list.get(0);
                memory.put(KEY_LOCATION, o);
            }
        }
        return (VLocationInfo) o;
    }

    public static void putLocationCache(VLocationInfo info) {
        if (info == null) {
            return;
        }
        // Memory is updated at once, while the disk copy is written as a one-element list on a
        // pool thread.
        memory.put(KEY_LOCATION, info);
        List<VLocationInfo> list = new ArrayList<>();
        list.add(info);
        putList(KEY_LOCATION, list);
    }

    /** 换了账号时清掉上一个账号的缓存(位置除外) */
    public static void clearLastUserVCache(User newUser, User lastUser) {
        // Nothing is cleared when there was no previous user or the id is unchanged; a null
        // newUser with a previous user still clears.
        if (lastUser == null || (newUser != null && newUser.id == lastUser.id)) {
            return;
        }
        // Captured before memory.clear so the location survives the account switch.
        Object location = memory.get(KEY_LOCATION);
        memory.clear();
        if (location != null) {
            memory.put(KEY_LOCATION, location);
        }
        if (cacheObject != null) {
            final VLocationInfo loc = (VLocationInfo) location;
            // Wipes every disk list, then saves the location again asynchronously through
            // putLocationCache.
            cacheObject.clear();
            if (loc != null) {
                putLocationCache(loc);
            }
        }
    }
}
