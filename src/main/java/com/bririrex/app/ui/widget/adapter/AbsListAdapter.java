/*
 * Backs a ListView with DisplayListItem objects that each supply their own holder class and draw
 * themselves through onShow. getView builds a holder by reflection when no recycled view is given,
 * or takes the one stored in the recycled view's tag, then files it in a map under the item's
 * display id and binds the item. View types and their count come from DisplayItemWithDomainManager
 * for the domain the subclass returns, so every item class shown must be known there. setList
 * replaces the data, addList appends, and both refresh the list.
 */
package com.bririrex.app.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsListAdapter<T extends DisplayListItem> extends BaseAdapter{

    /**
     * A holder sits in this map under at most one id, the one kept in its tag; if two holders are
     * filed under the same id, the later one wins.
     */
    private HashMap<String, AbsViewHolder> viewHolderHashMap; // 按当前显示的item id 记录holder

    private Context  mContext;
    protected List<T>         items;

    public AbsListAdapter(Context context){
	mContext = context;
	viewHolderHashMap = new HashMap<>();
	items = new ArrayList<>();
	// init runs last in this constructor, before a subclass's own field initializers have run, so
	// it must not rely on them.
	init();
    }

    protected abstract void init();

    protected abstract String getViewDomain();

    private void addViewHolder(AbsViewHolder absViewHolder, T item) {
	String id = item.getDisplayItemId();
	absViewHolder.tag = id;
	viewHolderHashMap.put(id, absViewHolder);
    }

    /**
     * The old entry is dropped only if it still points to this holder, so a newer holder filed
     * under the same id is kept.
     */
    private void removeOldViewHolder(AbsViewHolder absViewHolder) {
	if(viewHolderHashMap.containsKey(absViewHolder.tag) && viewHolderHashMap.get(absViewHolder.tag) == absViewHolder){
	    viewHolderHashMap.remove(absViewHolder.tag);
	}
    }

    protected void bindItem(AbsViewHolder absViewHolder, T item, int position){
	item.onShow(mContext, absViewHolder, position, getCount());
    }

    public void addList(List<T> list){
	if(list == null || list.size() == 0)
	    return;
	if(items == null)
	    items = new ArrayList<T>();
	items.addAll(list);
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
	// An empty list gives null; any other out-of-range position throws from List.get.
	return items == null || items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public int getItemViewType(int position) {
	T t = getItem(position);
	// The type is chosen by the item's runtime class, not by its position, so items of the same
	// class share recycled views.
	Class<? extends DisplayListItem> c = t.getClass();
	return DisplayItemWithDomainManager.getViewType(c, getViewDomain());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	AbsViewHolder absViewHolder = null;
	T t = getItem(position);

	if(view == null){
	    try {
		// The holder class needs an accessible no-argument constructor; if reflection fails, the
		// exception is only printed and no holder is made.
		absViewHolder = t.getViewHolderClazz().newInstance();
	    } catch (InstantiationException e) {
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    }

	    if(absViewHolder != null) {
		view = absViewHolder.inflate(mContext, parent);
		view.setTag(absViewHolder);
	    }
	}else{
	    absViewHolder = (AbsViewHolder) view.getTag();
	}

	// Re-keying comes before binding: a holder that drew item "a" and is reused for item "b"
	// leaves the map under "a" and is filed under "b".
	if(absViewHolder != null) {
	    removeOldViewHolder(absViewHolder);
	    addViewHolder(absViewHolder, t);
	    bindItem(absViewHolder, t, position);
	}

	return view;
    }

    @Override
    public int getViewTypeCount() {
	return DisplayItemWithDomainManager.getViewCount(getViewDomain());
    }

    /**
     * Unlike addList, a null or empty list here still clears the adapter and refreshes it.
     */
    public void setList(List<T> list){
	if(items != null)
	    items.clear();
	else
	    items = new ArrayList<T>();

	if(list != null && list.size() != 0){
	    items.addAll(list);
	}
	notifyDataSetChanged();
    }
}
