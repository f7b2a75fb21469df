/*
 * List adapter base that keeps its own copy of the items and reuses row views through a per-row
 * ViewHolder. Subclasses give a layout id and fill each row in getItemView. getView inflates the
 * layout only when it gets no recycled view carrying a holder, and the holder caches child-view
 * lookups by id. addData appends a page, setData replaces every item, and both make the list
 * redraw.
 */
package com.jalnodex.cdzmerchant.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter 基类
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    /**
     * Never null after the constructor. It is the adapter's own list, so later changes to the
     * caller's list do not show until setData.
     */
    protected List data;
    protected Context context;

    protected SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = (data == null) ? new ArrayList() : new ArrayList<>(data);
    }

    public abstract int getLayoutId();

    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    /**
     * 加载更多
     *
     * @param dataNew 当前页的数据
     */
    public void addData(List dataNew) {
        // A null page is treated as empty but still triggers a redraw.
        if (dataNew == null) {
            dataNew = new ArrayList<>();
        }
        data.addAll(dataNew);
        notifyDataSetChanged();
    }

    /**
     * 数据刷新
     *
     * @param dataNew 数据
     */
    public void setData(List dataNew) {
        data.clear();
        if (dataNew != null) {
            data.addAll(dataNew);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position) {
        // Positions past the end give null instead of throwing: with 3 items, getItem(3) is null,
        // while a negative position still throws.
        return (position >= data.size()) ? null : data.get(position);

    }

    /**
     * The row id is the position, so ids change when items move.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, getLayoutId(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view without a tag was not built here, so it is dropped and the layout is
            // inflated fresh.
            if (convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, getLayoutId(), null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        return getItemView(position, convertView, holder);
    }

    public class ViewHolder {

        private View itemView;
        private SparseArray<View> views;

        public ViewHolder(View itemView) {
            this.views = new SparseArray<>();
            this.itemView = itemView;
        }

        /**
         * The first lookup of an id searches the row's view tree and later ones come from the
         * SparseArray. An id that is not found caches null and is searched again each call. The
         * unchecked cast fails at the caller's assignment if the type is wrong.
         */
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }
}
