/*
 * A generic list adapter that keeps its rows in the items list and builds each row from one of the
 * layout ids given to the constructor. getView picks a layout by view type, inflates it when no
 * recycled view is offered, and caches the subclass's holder on the view's tag. It then hands the
 * view, item and holder to bindViewHolder. Only notifyDataChanged, removeItem and
 * removeItemByIndex refresh the list themselves; the other mutators leave notifyDataSetChanged to
 * the caller.
 */
package com.lanbevex.android.framework.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.model.Node;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * 功能说明：万能的 Adapter
 * 
 * 说明：应对大多数情况，如需其它特殊效果重写某个方法
 * 
 */
public abstract class BaseListAdapter<T extends Node> extends BaseAdapter {

	/**
	 * 上下文
	 */
	protected Activity activity;

	protected LayoutInflater inflater;
	/**
	 * 数据
	 */
	protected final ArrayList<T> items = new ArrayList<T>();

	/**
	 * 布局
	 */
	protected int[] itemLayoutIds;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param itemLayoutIds
	 */
	public BaseListAdapter(Activity activity, int... itemLayoutIds) {
		this.activity = activity;
		// Indexed by view type in getView, and its length is the view-type count, so at least one
		// layout id must be passed.
		this.itemLayoutIds = itemLayoutIds;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Called only when a row is newly inflated; the object returned is stored on the view's tag
	 * and passed back to bindViewHolder each time that view is reused.
	 */
	protected abstract Object createViewHolder(View view, int viewType);

	/**
	 * Runs on every getView, for new and recycled rows alike, so it must set every field it uses
	 * rather than rely on earlier values.
	 */
	protected abstract void bindViewHolder(View view, T data, int position,
			Object holder, int viewType);

	/**
	 * 添加数据
	 * 
	 * @param data
	 */
	public void add(T data) {
		// Does not call notifyDataSetChanged; the caller must notify for the list to redraw, and
		// the same holds for addAll and clear.
		items.add(data);
	}

	/**
	 * 批量添加数据
	 * 
	 * @param data
	 */
	public void addAll(Collection<T> data) {
		items.addAll(data);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
     * 返回前 count 个数据组成的List
     *
     * @param count
     * @return
     */
    public ArrayList<T> getData(int count) {
    	ArrayList<T> retList = new ArrayList<>();
    	// The count is capped at the list size: with 5 items, count 3 gives the first 3, count 10
    	// gives all 5, and zero or a negative count gives an empty list.
    	int tempCnt = Math.min(items.size(), count);
    	for (int j = 0; j < tempCnt; j++) {
    		retList.add(items.get(j));

        }
        return retList;
    }

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter returns 0 here, so every row uses itemLayoutIds[0]. An override must return
		// values from 0 to itemLayoutIds.length - 1, because getView indexes the array with it.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		int type = getItemViewType(position);
		// A new row is inflated and gets a fresh holder, stored under the item_tag_viewhold key; a
		// recycled row reads its holder back from that same key.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutIds[type], null);
			holder = createViewHolder(convertView, type);
			convertView.setTag(R.id.item_tag_viewhold, holder);
		} else {
			holder = convertView.getTag(R.id.item_tag_viewhold);
		}
		bindViewHolder(convertView, getItem(position), position, holder, type);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return itemLayoutIds.length;
	}

	/**
	 * 获取某个数据的下标
	 * 
	 * @param data
	 * @return
	 */
	public int index(Object data) {
		return items.indexOf(data);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * 通知数据
	 * 
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public synchronized void notifyDataChanged(Collection<? extends Node> data) {
		// A null collection changes nothing and sends no notification; otherwise every element is
		// appended and the list is told to redraw once.
		if (data != null) {
			for (Node item : data) {
				items.add((T) item);

			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * An out-of-range index is ignored, and unlike removeItemByIndex no redraw is requested.
	 */
	public void removeDataByIndex(int index) {
		if (index >= 0 && index < items.size())
			items.remove(index);
	}

	/**
	 * 删除数据
	 * 
	 * @param data
	 */
	public void removeItem(Object data) {
		// List.remove(Object) drops only the first element equal to data.
		if (items.contains(data)) {
			items.remove(data);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 删除指定位置的数据
	 * 
	 * @param index
	 */
	public void removeItemByIndex(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
			this.notifyDataSetChanged();
		}
	}
}
