package com.bririrex.app.ui.widget.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gives each item class a view type within its domain (one domain per list adapter), in the order
 * the classes are first met.
 */
public class DisplayItemWithDomainManager {
    private static final HashMap<String, List<Class<?>>> domains = new HashMap<>();

    private static synchronized List<Class<?>> classesOf(String domain) {
        List<Class<?>> list = domains.get(domain);
        if (list == null) {
            list = new ArrayList<>();
            domains.put(domain, list);
        }
        return list;
    }

    public static synchronized int getViewType(Class<?> clazz, String domain) {
        List<Class<?>> list = classesOf(domain);
        int index = list.indexOf(clazz);
        if (index < 0) {
            list.add(clazz);
            index = list.size() - 1;
        }
        return index;
    }

    public static synchronized int getViewCount(String domain) {
        return Math.max(1, classesOf(domain).size());
    }
}
