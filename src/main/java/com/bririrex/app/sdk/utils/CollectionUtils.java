/*
 * Null-tolerant helpers for lists, collections and maps, each taking a small single-method
 * callback interface declared at the end of the class so callers can pass lambdas. A null list
 * means nothing to do in most helpers: lookups return null and loops do nothing, but map and
 * filter return null while the grouping helpers return an empty map, and size returns -1. The
 * grouping helpers build key-to-list maps and leave out items whose key is null.
 */
package com.bririrex.app.sdk.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static <T> boolean isNullOrEmpty(@Nullable List<T> list) {
        return list == null || list.isEmpty();
    }

    @Nullable
    public static <T> T first(@Nullable List<T> list) {
        // A null list, an empty list and a list whose first element is null all give null, so the
        // result alone does not tell them apart.
        if (isNullOrEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Returns the first item in list order for which action returns true; findOrNull behaves the
     * same way.
     */
    @Nullable
    public static <T> T first(@Nullable List<T> list, FirstMatchAction<T> action) {
        if (list == null) {
            return null;
        }

        for (T item : list) {
            if (action.invoke(item)) {
                return item;
            }
        }
        return null;
    }


    public static <T> T last(@Nullable List<T> list) {
        if (isNullOrEmpty(list)) {
            return null;
        }
        return list.get(list.size() - 1);
    }


    @Nullable
    public static <T, Result> List<Result> map(
            @Nullable List<T> list,
            MapAction<T, Result> action
    ) {
        if (list == null) {
            return null;
        }
        // A new ArrayList is built on each call, so the input list is left unchanged.
        List<Result> resultList = new ArrayList<>();
        for (T item : list) {
            resultList.add(action.invoke(item));
        }
        return resultList;
    }

    public static <T> List<T> filter(
            @Nullable List<T> list,
            FilterAction<T> action
    ) {
        if (list == null) {
            return null;
        }
        List<T> resultList = new ArrayList<>();
        for (T item : list) {
            if (action.invoke(item)) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    public static <T> void foreachIndexed(@Nullable List<T> list, ForEachIndexedAction<T> action) {
        if (list == null) {
            return;
        }
        int index = 0;
        for (T item : list) {
            action.invoke(item, index);
            index++;
        }
    }

    public static <T> void foreach(@Nullable List<T> list, ForEachAction<T> action) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            action.invoke(item);
        }
    }

    public static <T> int size(@Nullable List<T> list) {
        if (list == null) {
            // Null gives -1 rather than 0, so a null list can be told apart from an empty one.
            return -1;
        }
        return list.size();
    }

    public static <TargetKey, Origin> Map<TargetKey, List<Origin>> groupBy(
            @Nullable List<Origin> list,
            GroupByAction<TargetKey, Origin> action
    ) {
        // HashMap gives no defined key order; groupBySort uses LinkedHashMap instead to keep keys
        // in first-seen order. Within each group, items keep their list order.
        Map<TargetKey, List<Origin>> result = new HashMap<>();

        foreach(list, (Origin d) -> {

            TargetKey key = action.invoke(d);
            // This return ends only the lambda call for this item, acting like continue in a loop.
            if (key == null) return;

            if (result.containsKey(key)) {
                List<Origin> originList = result.get(key);
                if (originList != null) originList.add(d);
            } else {
                List<Origin> addList = new LinkedList<>();
                addList.add(d);
                result.put(key, addList);
            }
        });

        return result;
    }

    public static <TargetKey, Origin> Map<TargetKey, List<Origin>> groupBySort(
            @Nullable List<Origin> list,
            GroupByAction<TargetKey, Origin> action
    ) {
        // Example: grouping ["apple", "banana", "avocado"] by first letter gives {a=[apple,
        // avocado], b=[banana]}, with keys in the order first seen.
        Map<TargetKey, List<Origin>> result = new LinkedHashMap<>();

        foreach(list, (Origin d) -> {

            TargetKey key = action.invoke(d);
            if (key == null) return;

            if (result.containsKey(key)) {
                List<Origin> originList = result.get(key);
                if (originList != null) originList.add(d);
            } else {
                List<Origin> addList = new LinkedList<>();
                addList.add(d);
                result.put(key, addList);
            }
        });

        return result;
    }

    public static <K, V> void foreach(@Nullable Map<K, V> map, ForEachMapAction<K, V> action) {
        if (map == null) {
            return;
        }
        // Each value is fetched with map.get(key), so the visiting order is the order of the map's
        // keySet.
        for (K key : map.keySet()) {
            action.invoke(key, map.get(key));
        }
    }

    public static @Nullable
    <T> T findOrNull(
            @Nullable List<T> list,
            FindAction<T> action
    ) {
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (action.invoke(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Overload for any Collection; a List argument selects the List version as the more specific
     * match, and both return an empty map for null input.
     */
    public static <TargetKey, Origin> Map<TargetKey, List<Origin>> groupBySort(
            @Nullable Collection<Origin> collection,
            GroupByAction<TargetKey, Origin> func
    ) {
        Map<TargetKey, List<Origin>> result = new LinkedHashMap<>();

        if (collection == null) {
            return result;
        }

        for (Origin org : collection) {
            TargetKey key = func.invoke(org);
            if (key == null) continue;

            if (result.containsKey(key)) {
                List<Origin> orgList = result.get(key);
                if (orgList != null) orgList.add(org);
            } else {
                List<Origin> addList = new LinkedList<>();
                addList.add(org);
                result.put(key, addList);
            }
        }

        return result;
    }

    public interface ForEachAction<T> {
        void invoke(T item);
    }

    public interface ForEachIndexedAction<T> {
        void invoke(T item, int index);
    }

    public interface GroupByAction<TargetKey, Origin> {
        /**
         * A null key tells the grouping helpers to leave the item out.
         */
        @Nullable
        TargetKey invoke(Origin item);
    }

    public interface FirstMatchAction<T> {
        boolean invoke(T item);
    }

    public interface FindAction<T> {
        boolean invoke(T item);
    }

    public interface MapAction<T, Result> {
        Result invoke(T item);
    }

    public interface FilterAction<T> {
        boolean invoke(T item);
    }

    public interface ForEachMapAction<K, V> {
        void invoke(K key, V value);
    }
}
