/*
 * Holds the app's stored configuration row and the operations on it. preInit loads the first row,
 * or inserts a fresh one when the table is empty, counts one more app use, and hands the object to
 * phoneMgr. The other methods read or change that shared object and write it back through
 * configDao. It also applies and persists the UI locale and rebuilds the log time formats each
 * time.
 */
package com.bririrex.app.sdk.bz.confmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 应用参数的数据库管理
 */
public class ConfigMgr extends AbsService {
    private static final String TAG = "ConfigMgr";
    public VConfig config;
    public VConfigDao configDao;

    public ConfigMgr(Context mContext) {
        super(mContext);
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void preInit() {
        configDao = new VConfigDao(mContext);
        try {
            List<VConfig> configList = configDao.queryAll();
            // Only the first row is used; any further rows are ignored.
            if (configList.size() > 0) {
                config = configList.get(0);
            } else {
                config = new VConfig();
                configDao.insert(config);
                // Re-reads after the insert so config is the row as read back from the database;
                // if that read is empty, the new unsaved object is kept.
                configList = configDao.queryAll();
                if (!configList.isEmpty()) {
                    config = configList.get(0);
                }
            }
            // Counted once for each preInit call.
            config.appUseTimes += 1;
            configDao.update(config);
        } catch (Exception e) {
            VLog.e(TAG, "init config exception: "+config, e);
            // Ensures config is not null for phoneMgr and later callers even when the database
            // step throws.
            if (config == null) {
                config = new VConfig();
            }
        }
        AppLib.getInstance().phoneMgr.setConfig(config);
    }

    public void recordCrashNum() {
        if (config != null) {
            config.crashNum++;
            configDao.update(config);
        }
    }

    public void setAllowCollectDriveData(boolean allow){
        // Both flags always get the same value here, so later reads take the first branch of
        // isAllowCollectDriveData.
        config.allowCollectBainianData = allow;
        config.allowCollectDriveData = allow;
        configDao.update(config);
    }

    public boolean isAllowCollectDriveData(){
        // When the two flags differ, FeatureSupportChecker decides which of them applies.
        if(config.allowCollectBainianData == config.allowCollectDriveData){
            return config.allowCollectBainianData;
        }else {
            boolean isOnOtherLocalWork = FeatureSupportChecker.isSupportCollectDriveData(null);
            if (isOnOtherLocalWork) {
                return config.allowCollectBainianData;
            } else {
                return config.allowCollectDriveData;
            }
        }
    }

    public Locale getCurLocale() {
        // A stored language takes priority over the app mode's default locale.
        if (config != null && config.language != null) {
            return new Locale(config.language, config.country);
        }
        return GlobalConfig.appMode.defaultLocale;
    }

    public boolean setCurLocal(Locale locale) {
        return setCurLocal(locale, true, mContext);
    }

    public void updateAppLocale() {
        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        // Re-applies the saved locale only when the resources' language or country differs from
        // it.
        if (GlobalConfig.curLocale != null && (!GlobalConfig.curLocale.getLanguage().equals(lang) || !GlobalConfig.curLocale.getCountry()
            .equals(country))) {
            setCurLocal(GlobalConfig.curLocale);
        }
    }

    public boolean setCurLocal(final Locale locale, boolean saveConfig, Context mContext) {
        // Log timestamps use US-English formatting with the current default time zone, rebuilt on
        // every locale change.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss.SSS", new Locale("en", "US"));
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
        fileNameFormat.setTimeZone(TimeZone.getDefault());
        VLog.updateFormat(simpleDateFormat, fileNameFormat);
        VLog.v(TAG, "TimeZone.getDefault():" + TimeZone.getDefault());
        boolean result = LanguageMgr.setCurLocal(mContext, locale);
        // Returns true only when LanguageMgr applied the locale and saveConfig is set; with
        // saveConfig false it returns false even after applying.
        if (result && saveConfig){
            // Saved on a background thread, so the config may not be updated yet when this method
            // returns.
            new VRunnable("configDao") {
                @Override
                public void vrun() {
                    if (config != null) {
                        config.language = locale.getLanguage();
                        config.country = locale.getCountry();
                        configDao.update(config);
                    } else {
                        config = new VConfig();
                        config.language = locale.getLanguage();
                        config.country = locale.getCountry();
                        configDao.insert(config);
                    }
                }
            }.start();
            return true;
        }
        return false;
    }
}
