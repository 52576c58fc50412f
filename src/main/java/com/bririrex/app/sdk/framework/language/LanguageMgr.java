/*
 * Keeps the app's language setting. It builds locale labels, picks a locale from a list of
 * supported labels, applies a chosen locale to the app and system resources, records it in
 * GlobalConfig.curLocale and then tells listeners through the lazily created singleton. Supported
 * languages come either from a fixed list or from GlobalConfig.appMode.languageList, with each
 * label written as language, separator and country. The lifecycle hooks inherited from AbsService
 * do nothing beyond the base destroy.
 */
package com.bririrex.app.sdk.framework.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageMgr extends AbsService {
    private final static String TAG = "LanguageMgr";
    private static LanguageMgr instance;
    
    /**
     * 获取当前应用支持的语言情况
     */
    public static String getAppLanStr(){
        // Reads GlobalConfig.curLocale, which must be set. For example, Locale("zh","TW") gives
        // "zh_TW".
        Locale tmpL = GlobalConfig.curLocale;
        return tmpL.getLanguage()+"_"+tmpL.getCountry();
    } 
    private LanguageMgr(Context context) {
        super(context);
    }
    
    /**
     * 设置当前语言区域，locale为空时返回false
     */
    public static boolean setCurLocal(Context context, Locale locale){
        // Writes the locale into the app's and the system's Resources configuration and stores it
        // globally. It then resets the time format to the default when the user has none set, and
        // notifies listeners first with the locale and then with the current time format.
        Resources resources = context.getResources();
        Configuration cf = resources.getConfiguration();
        // 获取当前语种
        if (cf.locale != locale) {
            if (locale == null) {
                VLog.e(TAG, "setting language Locale instance can not find.");
                return false;
            }
            cf.locale = locale;
            VLog.v(TAG, "new Language  is : " + cf.locale.getLanguage().toString());
            resources.updateConfiguration(cf, null);
            Resources.getSystem().updateConfiguration(cf, null);
        }
        // Stored even when the configuration already held this locale, so that GlobalConfig stays
        // in step.
        GlobalConfig.curLocale = locale;
        if (StringUtils.isEmpty(VTimeFormat.getUserFull())) {
            VTimeFormat.setDefault("");
        }
        //回调消息
        getInstance().notifyMessage(65537, locale);
        getInstance().notifyMessage(65538, VTimeFormat.getCurrent());
        return true;
    }

    /**
     * 根据语言区域标签获取语言区域
     */
    public static Locale getLocaleByLanStr(ArrayList<String> appLangList) {
        // Tries three rules in turn: an exact label match on the default locale, then any entry
        // containing its language code, then the first entry. For example, default zh_HK with
        // [en_US, zh_CN] has no exact match, finds zh_CN and returns zh with country CN, while
        // default ja_JP returns en_US.
        Locale defTmp = Locale.getDefault();
        if(appLangList==null||appLangList.isEmpty()){
            return defTmp; 
        }
        String mLanLabel = defTmp.getLanguage()+"_"+defTmp.getCountry();
        for(String mInfo: appLangList){
            if(mInfo.equalsIgnoreCase(mLanLabel)){
                return new Locale(defTmp.getLanguage(), defTmp.getCountry());
            }
        }
        for(String mInfo: appLangList){
            if(mInfo.contains(defTmp.getLanguage())){
                // The country is taken from the entry's last two characters, and contains matches
                // the language code anywhere in the label.
                return new Locale(defTmp.getLanguage(), mInfo.substring(mInfo.length()-2));
            }
        }
        // An entry without "_", such as "ar-AE", splits into one part here, and mStrInfo[1] then
        // throws.
        String[] mStrInfo = appLangList.get(0).split("_");
        return new Locale(mStrInfo[0], mStrInfo[1]);
    }

    /**
     * 获取支持语言列表
     */
    public static ArrayList<String> getSupportLanguages() {
        // Builds a new list on each call. The last entry uses a hyphen, so it never equals an
        // underscore label exactly, but the language-contains rule above still gives it country
        // AE.
        ArrayList<String> tmpLanguageList = new ArrayList<String>();
        tmpLanguageList.add("en_US");
        tmpLanguageList.add("zh_CN");
        tmpLanguageList.add("zh_TW");
        tmpLanguageList.add("ru_RU");

        tmpLanguageList.add("pt_PT");// 葡萄牙PT
        tmpLanguageList.add("es_ES");// 西班牙ES
        tmpLanguageList.add("de_DE");// 德国DE
        tmpLanguageList.add("it_IT");// 意大利IT
        tmpLanguageList.add("fr_FR");// 法国FR
        tmpLanguageList.add("ko_KR");// 韩国KR
        tmpLanguageList.add("pl_PL");// 波兰PL
        tmpLanguageList.add("th_TH");// 泰国TH

        tmpLanguageList.add("iw_IL");// 以色列HE
        tmpLanguageList.add("vi_VN");// 越南语VI
        //阿拉伯联合酋长国的阿拉伯语AR
        tmpLanguageList.add("ar-AE");
        
        return tmpLanguageList;
    }

    /**
     * 语言区域信息
     */
    public static class LocaleInfo implements Comparable<LocaleInfo> {
        /**
         * Created once at class load for the default locale at that time; compareTo sorts labels
         * in that locale's collation order.
         */
        static final Collator collator = Collator.getInstance();
        String label;
        Locale locale;

        public LocaleInfo(String label, Locale locale) {
            // Capitalises the first character; an empty label is kept as it is.
            this.label = label.length() > 0 ? Character.toUpperCase(label.charAt(0)) + label.substring(1) : label;
            this.locale = locale;
        }

        public String getLabel() {
            return label;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return this.label;
        }

        @Override
        public int compareTo(LocaleInfo another) {
            return collator.compare(this.label, another.label);
        }
    }

    /**
     * 获取项目配置支持的语言区域
     */
    public static ArrayList<LocaleInfo> getSupportLanInfo(HashMap<String, String> localMap) {
        // Only five-character labels are used, split at fixed offsets so the separator can be "_"
        // or "-", and all others are skipped. A label found in localMap uses that text; otherwise
        // it uses the locale's name in its own language, e.g. Locale("de","DE") gives "Deutsch
        // (Deutschland)".
        String[] mLanguages = GlobalConfig.appMode.languageList;
        ArrayList<LocaleInfo> mLocales = new ArrayList<LocaleInfo>();
        Locale mDLocale;
        for (String mInfo : mLanguages) {
            if (mInfo.length() == 5) {
                mDLocale = new Locale(mInfo.substring(0, 2), mInfo.substring(3, 5));
                if (localMap != null && localMap.containsKey(mInfo)) {
                    mLocales.add(new LocaleInfo(localMap.get(mInfo), mDLocale));
                } else {
                    mLocales.add(new LocaleInfo(mDLocale.getDisplayName(mDLocale), mDLocale));
                }
            }
        }
        return mLocales;
    }

    public static LanguageMgr getInstance() {
        // The whole null check runs under the class lock, and the first call needs AppLib's
        // appContext to be ready.
        synchronized (LanguageMgr.class) {
            if(instance==null){
                instance = new LanguageMgr(AppLib.getInstance().appContext);
            }
        }
        return instance;
    }

    @Override
    public void preInit() {
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
