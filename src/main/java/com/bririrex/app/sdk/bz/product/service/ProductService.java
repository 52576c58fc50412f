/*
 * Keeps the local product table in step with a server list and caches product logo files.
 * updateProductInfo requests the products changed since the last stored server time, or all of
 * them when the table is empty or no time is stored, saves the new time, and passes the list to a
 * background thread. downloadProduct writes the rows, then works through rows with pending mini
 * logos and then pending big logos, polling shared lists until download callbacks or failure paths
 * empty them. The model getters read through ProductInfoDao.queryInfoByModel and return "" when
 * nothing matches. preInit must run before anything else because it creates the DAO.
 */
package com.bririrex.app.sdk.bz.product.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.product.db.ProductInfoDao;
import com.bririrex.app.sdk.bz.resmgr.model.ProductInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品信息服务类
 */

public class ProductService extends AbsService {
    private static final String TAG = "ProductService";
    /**
     * Holds the server time of the last call that gave a usable list; 1 is both the default for
     * never and the value sent to ask for a full list.
     */
    private static final String KEY_LAST_CALL_TIMESTAMP = "product_info_last_call_timestamp";

    private ProductInfoDao productInfoDao;

    /**
     * Each lock serialises the downloads of one logo kind.
     */
    private final Object downMiniImageLock = new Object();
    private final Object downBiniImageLock = new Object();

    /**
     * Shared between the download loop and the listener callbacks: callbacks remove entries and
     * the loop waits until its list is empty. Each downloadProduct run replaces both lists.
     */
    private List<ProductInfo> miniProductInfoList = new ArrayList<>();
    private List<ProductInfo> bigProductInfoList = new ArrayList<>();

    public ProductService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        productInfoDao = new ProductInfoDao(mContext);
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
    }

    public void updateProductInfo() {
        long lastCallTimestamp = VParams.getParamLong(KEY_LAST_CALL_TIMESTAMP, 1L);
        // 数据库为空或从未成功请求过时全量更新
        boolean isFullUpdate = productInfoDao.isEmpty() || lastCallTimestamp == 1;
        VLog.d(TAG, "更新产品信息，是否全量更新：" + (isFullUpdate ? "是" : "否"));
        // With a stored value of 5000 and a non-empty table, 5000 is sent and the update is
        // incremental; an empty table sends 1 whatever is stored.
        long timestamp = isFullUpdate ? 1 : lastCallTimestamp;
        HttpHelper.getInstance().get(TAG,
                String.format(ServerApiV1.GET_PRODUCT_INFO, timestamp),
                NetRequestUtils.getGetParams(), new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if(jsonObject == null) return;
                        // The product list is read as JSON text from the "error_info" field; a
                        // missing field gives "".
                        String respData = jsonObject.optString("error_info", "");
                        List<ProductInfo> list = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), respData, ArrayList.class, ProductInfo.class);
                        // On a failed parse the timestamp stays unchanged, so the next call
                        // repeats the same request.
                        if (list == null) {
                            return;
                        }
                        // The server time from userMgr is stored, not the device clock, and it is
                        // stored before the rows are written on the background thread.
                        VParams.putParamLong(KEY_LAST_CALL_TIMESTAMP, AppLib.getInstance().userMgr.getServerTime());
                        AsyncUtils.runOnBg(() -> downloadProduct(list, isFullUpdate));
                    }
                });
    }

    /**
     * A full update inserts each item without any lookup; an incremental one goes through
     * insertOrUpdate, which checks the product id first.
     */
    @WorkerThread
    private void downloadProduct(List<ProductInfo> resultList, boolean isFullUpdate){
        // 1. 存储数据库
        if(isFullUpdate){
            VLog.d(TAG, "全量更新条数：" + resultList.size());
            CollectionUtils.foreach(resultList, index -> productInfoDao.insert(index));
        } else {
            VLog.d(TAG, "增量更新条数：" + resultList.size());
            CollectionUtils.foreach(resultList, index -> productInfoDao.insertOrUpdate(index));
        }
        // 2. 下载mini logo
        miniProductInfoList = productInfoDao.queryAllUnDownMini();
        if(miniProductInfoList.isEmpty()){
            VLog.d(TAG, "miniProductInfoList.isEmpty()");
        }
        // The loop always takes the head entry and ends only when every entry has been removed,
        // either by onFinish, onDownError, an IOException or the non-picture branch; between
        // checks it sleeps 100 ms.
        while (!miniProductInfoList.isEmpty()) {
            ProductInfo info = miniProductInfoList.get(0);
            if (null != info) {
                downloadOneProductMiniImage(info);
            }
            // 等待队列中的数据全部处理完
            TimeUtils.sleep(100);
        }
        // 3. 下载big logo
        bigProductInfoList = productInfoDao.queryAllUnDownBig();
        if(bigProductInfoList.isEmpty()){
            VLog.d(TAG, "bigProductInfoList.isEmpty()");
        }
        while (!bigProductInfoList.isEmpty()) {
            ProductInfo info = bigProductInfoList.get(0);
            if (null != info) {
                downloadOneProductBigImage(info);
            }
            // 等待队列中的数据全部处理完
            TimeUtils.sleep(100);
        }
    }

    private void downloadOneProductMiniImage(ProductInfo productInfo){
        synchronized (downMiniImageLock) {
            DownloadProgressListener listener = new DownloadProgressListener() {

                @Override
                public void onStart(long fileSize) {

                }

                @Override
                public void onDownloadSize(long downloadSize) {

                }

                @Override
                public void onStopped(String savePath) {

                }

                @Override
                public void onFinish(String savePath) {
                    // update rewrites the whole row by product id, so the flag stored here comes
                    // together with this object's other values.
                    productInfo.isDownMiniLogo = true;
                    productInfoDao.update(productInfo);
                    miniProductInfoList.remove(productInfo);
                    VLog.v(TAG, "Mini onFinish " + savePath);
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }

                @Override
                public void onDownError(TransportException error) {
                    VLog.e(TAG, "Mini onDownError " + productInfo.miniLogo);
                    // The entry leaves the list but its flag stays unset, so the row is picked up
                    // again on the next downloadProduct run.
                    miniProductInfoList.remove(productInfo);
                }

            };
            String iconUrl = productInfo.miniLogo;
            String iconCachePath = getMiniCacheDir(mContext, iconUrl);
            if (isPic(iconUrl)) {
                File file = new File(iconCachePath);
                // A file already at the cache path is treated as incomplete and deleted before a
                // fresh download.
                if (file.exists()) {
                    VLog.e(TAG, "Mini pic no complete" + iconCachePath);
                    file.delete();
                }
                try {
                    new HttpDownloader().downloadFile(iconUrl, file, listener, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    // As on a download error, the flag stays unset and the row is retried on a
                    // later run.
                    miniProductInfoList.remove(productInfo);
                }
            } else {
                VLog.e(TAG, "Mini isPic false " + productInfo.miniLogo);
                // Null, empty or non-png/jpg URLs are marked as fetched, so the pending query
                // never returns them again.
                productInfo.isDownMiniLogo = true;
                productInfoDao.update(productInfo);
                miniProductInfoList.remove(productInfo);
            }
        }
    }

    /**
     * Same flow as the mini logo, using bigLogo, the big cache directory, the isDownBigLogo flag
     * and bigProductInfoList.
     */
    private void downloadOneProductBigImage(ProductInfo productInfo) {
        synchronized (downBiniImageLock) {
            DownloadProgressListener listener = new DownloadProgressListener() {

                @Override
                public void onStart(long fileSize) {

                }

                @Override
                public void onDownloadSize(long downloadSize) {

                }

                @Override
                public void onStopped(String savePath) {

                }

                @Override
                public void onFinish(String savePath) {
                    productInfo.isDownBigLogo = true;
                    productInfoDao.update(productInfo);
                    bigProductInfoList.remove(productInfo);
                    VLog.v(TAG, "Big onFinish " + savePath);
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }

                @Override
                public void onDownError(TransportException error) {
                    VLog.e(TAG, "Big onDownError " + productInfo.miniLogo);
                    bigProductInfoList.remove(productInfo);
                }

            };
            String iconUrl = productInfo.bigLogo;
            String iconCachePath = getBigCacheDir(mContext, iconUrl);
            if (isPic(iconUrl)) {
                File file = new File(iconCachePath);
                if (file.exists()) {
                    VLog.e(TAG, "Big pic no complete" + iconCachePath);
                    file.delete();
                }
                try {
                    new HttpDownloader().downloadFile(iconUrl, file, listener, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    bigProductInfoList.remove(productInfo);
                }
            } else {
                VLog.e(TAG, "Big isPic false " + productInfo.miniLogo);
                productInfo.isDownBigLogo = true;
                productInfoDao.update(productInfo);
                bigProductInfoList.remove(productInfo);
            }
        }
    }

    /**
     * 根据产品logo地址获取缓存地址
     */
    public static String getBigCacheDir(Context mContext, @Nullable String url) {
        // Gives cacheDir/product_info/big/ followed by the cache name; when getProductCacheName
        // returns null, string concatenation yields a file named null.
        return mContext.getCacheDir().getAbsolutePath() + "/product_info/big/" + getProductCacheName(url);
    }

    /**
     * 根据产品logo地址获取缓存地址
     */
    public static String getMiniCacheDir(Context mContext, @Nullable String url) {
        return mContext.getCacheDir().getAbsolutePath() + "/product_info/mini/" + getProductCacheName(url);
    }

    /**
     * logo文件名字会很长，这里截取最后两段路径拼接
     * 如：.../logo/big/0/8005_logo_big.png 取为 0_8005_logo_big.png
     */
    @Nullable
    private static String getProductCacheName(@Nullable String logoPath) {
        // With one slash, "x/y.png" gives i=1 and j=-1, so p is the whole string and the result is
        // "x_y.png". With no slash, i=-1 and j=-1, so p is the whole string, split gives one part,
        // and the result is null.
        if(logoPath == null) return null;
        int i = logoPath.lastIndexOf('/');
        int j = logoPath.lastIndexOf('/', i - 1);
        String p = logoPath.substring(j + 1);
        String[] strings = p.split("/");
        if (strings.length == 2) {
            return strings[0] + "_" + strings[1];
        }
        return null;
    }

    /**
     * 判断地址是否为png或jpg图片
     */
    private boolean isPic(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The suffix check is case-sensitive, so ".PNG" and ".jpeg" are rejected.
        return url.endsWith(".png") || url.endsWith(".jpg");
    }

    /**
     * 获取所有的产品model
     */
    @Nullable
    public List<String> getAllProductModel(){
        // One model per stored row, so duplicate product rows give duplicate models.
        return CollectionUtils.map(productInfoDao.queryAll(), info -> info.model);
    }

    /**
     * 根据model获取产品信息
     */
    @Nullable
    public ProductInfo getProductInfo(String model){
        return productInfoDao.queryInfoByModel(model);
    }

    /**
     * 获取产品一级分享页相关信息
     */
    @NonNull
    public String getProductMarketName(String model) {
        ProductInfo productInfo = getProductInfo(model);
        // "" is returned only when neither the exact model nor the converted model matches a row.
        return productInfo == null ? "" : productInfo.marketName;
    }
    @NonNull
    public String getProductMiniLogoUrl(String model) {
        ProductInfo productInfo = getProductInfo(model);
        return productInfo == null ? "" : productInfo.miniLogo;
    }

    @NonNull
    public String getProductExplainUrl(String model) {
        ProductInfo productInfo = getProductInfo(model);
        return productInfo == null ? "" : productInfo.explainUrl;
    }
    @NonNull
    public String getProductBigLogoUrl(String model) {
        ProductInfo productInfo = getProductInfo(model);
        return productInfo == null ? "" : productInfo.bigLogo;
    }
    @NonNull
    public String getProductBuyUrl(String model) {
        ProductInfo productInfo = getProductInfo(model);
        return productInfo == null ? "" : productInfo.buyUrl;
    }
    @NonNull
    public String getProductExplainName(String model) {
        ProductInfo productInfo = getProductInfo(model);
        return productInfo == null ? "" : productInfo.explainName;
    }

    /**
     * 根据model 判断是否有使用说明
     * @param model 产品型号
     * @return 1 有 0 无
     */
    public int isHasExplainUrl(String model) {
        String explainUrl = getProductExplainUrl(model);
        // A missing product gives "" from getProductExplainUrl and therefore 0.
        return !TextUtils.isEmpty(explainUrl) ? 1 : 0;
    }

    /**
     * 根据model 判断是否有购买链接
     * @param model 产品型号
     * @return 1 有 0 无
     */
    public int isHasProductBuyUrl(String model) {
        String productBuyUrl = getProductBuyUrl(model);
        // As with isHasExplainUrl, an unknown model gives "" and so 0.
        return !TextUtils.isEmpty(productBuyUrl) ? 1 : 0;
    }

}
