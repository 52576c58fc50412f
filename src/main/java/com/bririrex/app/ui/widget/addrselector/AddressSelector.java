/*
 * Builds a vertical picker made of a tab strip, a divider and a list, and leads the user through
 * up to three address levels. setCities stores the next level's items and shows them. A list click
 * records the pick, updates that tab and notifies onItemClickListener so the owner can load the
 * following level. Tapping an earlier tab shows its stored level again, and later picks are
 * dropped only when a new item is clicked there. levelData, picked and tabs line up by index: tab
 * i shows pick i and lists levelData i.
 */
package com.bririrex.app.ui.widget.addrselector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.devnet.model.AddrInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an address level by level: one tab per level (province, city, area) above the list of the
 * current level. The owner loads the next level into setCities after each item click; after a
 * pick in the last level, or when a level comes back empty, the names picked so far are handed to
 * onAddrValueSelectListener joined by spaces.
 */
public class AddressSelector extends LinearLayout {
    /**
     * Levels are indexed 0 to 2; a pick at index 2 ends the selection.
     */
    private static final int MAX_LEVEL = 3;
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#E60A14");

    public interface OnTabSelectedListener {
        void onTabSelected(AddressSelector selector, Tab tab);

        void onTabReselected(AddressSelector selector, Tab tab);
    }

    public interface onAddrValueSelectListener {
        void onValue(String addr);
    }

    public class Tab {
        private final int index;
        private final TextView textView;

        Tab(int index) {
            this.index = index;
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            int pad = dp(12);
            textView.setPadding(pad, pad, pad, pad);
            // Tab clicks go through selectTab, which either shows a stored level or reports a
            // reselect.
            textView.setOnClickListener(v -> selectTab(Tab.this));
        }

        public int getIndex() {
            return index;
        }

        public CharSequence getText() {
            return textView.getText();
        }
    }

    private final LinearLayout tabLayout;
    private final ListView listView;
    private final ArrayAdapter<AddrInterface> adapter;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<List<AddrInterface>> levelData = new ArrayList<>();
    private final List<AddrInterface> picked = new ArrayList<>();
    private int currentLevel = -1;
    private OnItemClickListener onItemClickListener;
    private OnTabSelectedListener onTabSelectedListener;
    private onAddrValueSelectListener onAddrSelectListener;

    public AddressSelector(Context context) {
        this(context, null);
    }

    public AddressSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(HORIZONTAL);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemPicked(adapter.getItem(position));
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Fills the next level with the given items (the first call fills the provinces).
     */
    public void setCities(ArrayList cities) {
        // The level to fill is the number of picks so far, capped at the last level. For example,
        // after a province and a city are picked, picked holds 2 items and the new data fills
        // level 2.
        int level = Math.min(picked.size(), MAX_LEVEL - 1);
        // An empty result for a deeper level means the address ends early, so the picks so far are
        // reported instead of an empty list being shown; at level 0 an empty or null list is still
        // shown.
        if ((cities == null || cities.isEmpty()) && level > 0) {
            finishSelect();
            return;
        }
        // Drops stored data for this level and for any deeper one, so the new list lands at index
        // level; levelData must already hold every shallower level, or showLevel's lookup fails.
        while (levelData.size() > level) {
            levelData.remove(levelData.size() - 1);
        }
        List<AddrInterface> data = new ArrayList<>();
        if (cities != null) {
            for (Object o : cities) {
                // Every element must implement AddrInterface; anything else throws
                // ClassCastException here.
                data.add((AddrInterface) o);
            }
        }
        levelData.add(data);
        showLevel(level);
    }

    private void showLevel(int level) {
        currentLevel = level;
        // Tabs past the shown level are removed, and missing tabs are created, so the strip ends
        // exactly at the shown level.
        while (tabs.size() > level + 1) {
            tabLayout.removeView(tabs.remove(tabs.size() - 1).textView);
        }
        while (tabs.size() < level + 1) {
            Tab tab = new Tab(tabs.size());
            tabs.add(tab);
            tabLayout.addView(tab.textView);
        }
        for (Tab tab : tabs) {
            boolean current = tab.index == level;
            // A tab shows its pick through the item's toString, or a dash if that level has no
            // pick yet.
            tab.textView.setText(tab.index < picked.size() ? String.valueOf(picked.get(tab.index)) : "—");
            tab.textView.setTextColor(current ? COLOR_SELECTED : COLOR_NORMAL);
        }
        adapter.clear();
        adapter.addAll(levelData.get(level));
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    private void onItemPicked(AddrInterface item) {
        int level = currentLevel;
        // Picking at a shallower level throws away the picks below it; choosing a new province
        // while a city is picked leaves a single entry.
        while (picked.size() > level) {
            picked.remove(picked.size() - 1);
        }
        picked.add(item);
        tabs.get(level).textView.setText(String.valueOf(item));
        if (onItemClickListener != null) {
            // Fires before finishSelect, so at the last level the owner sees the pick before the
            // joined result.
            onItemClickListener.itemClick(this, item, level);
        }
        if (level >= MAX_LEVEL - 1) {
            finishSelect();
        }
    }

    private void finishSelect() {
        StringBuilder sb = new StringBuilder();
        // Names come from each item's toString; with nothing picked, an empty string is reported.
        for (AddrInterface item : picked) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(item);
        }
        if (onAddrSelectListener != null) {
            onAddrSelectListener.onValue(sb.toString());
        }
    }

    private void selectTab(Tab tab) {
        // Tapping the tab that is already shown only reports a reselect and leaves the list
        // unchanged.
        if (tab.index == currentLevel) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(this, tab);
            }
            return;
        }
        // Only a level with stored data can be shown; the listener hears of the tap either way.
        if (tab.index < levelData.size()) {
            showLevel(tab.index);
        }
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(this, tab);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public void setOnAddrSelectListener(onAddrValueSelectListener listener) {
        onAddrSelectListener = listener;
    }
}
