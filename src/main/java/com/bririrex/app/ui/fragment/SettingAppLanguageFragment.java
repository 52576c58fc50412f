/*
 * Shows the supported languages as a single-choice list with the current locale ticked. Picking a
 * different language calls configMgr.setCurLocal and recreates the activity only if that returns
 * true. Picking the current language again, or a failed set, just closes the page.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.language.LanguageMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app languages (LanguageMgr.getSupportLanInfo, named as the settings list names them);
 * choosing one sets and saves it, then the settings screen is rebuilt in that language.
 */
public class SettingAppLanguageFragment extends AbsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] codes = getResources().getStringArray(R.array.special_locale_codes);
        String[] names = getResources().getStringArray(R.array.special_locale_names);
        HashMap<String, String> map = new HashMap<>();
        // codes and names are paired by index. Extra entries in the longer array are dropped, and
        // a repeated code keeps the last name.
        for (int i = 0; i < codes.length && i < names.length; i++) {
            map.put(codes[i], names[i]);
        }
        final List<LanguageMgr.LocaleInfo> locales = LanguageMgr.getSupportLanInfo(map);
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Each row shows the text of its LocaleInfo's toString, which is how ArrayAdapter renders
        // items.
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_single_choice, locales));
        Locale current = AppLib.getInstance().configMgr.getCurLocale();
        for (int i = 0; i < locales.size(); i++) {
            // Locale.equals compares language, country and variant, so a current locale of en_US
            // ticks no row whose locale is plain en.
            if (locales.get(i).getLocale().equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Locale chosen = locales.get(position).getLocale();
            // The equality check comes first, so setCurLocal is never called for the language
            // already in use.
            if (!chosen.equals(AppLib.getInstance().configMgr.getCurLocale())
                    && AppLib.getInstance().configMgr.setCurLocal(chosen)) {
                // Recreating the activity reloads its resources in the new locale.
                activity.recreate();
            } else {
                finish();
            }
        });
        return listView;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_language_title);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
