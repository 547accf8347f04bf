/*
 * A ListView/GridView adapter that inflates only when no row is recycled. Each row keeps a
 * ViewHolder in its tag. A recycled row reuses its holder, and the holder caches child lookups by
 * id, so findViewById runs about once per child per row. The data list is kept by reference, and a
 * null list shows zero rows.
 */
package com.belderix.biosec.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView/GridView adapter for one row layout: subclasses fill a row in bindView through the
 * row's ViewHolder, whose setters can be chained.
 */
public abstract class CommListAdapter<T> extends android.widget.BaseAdapter {

    /**
     * Not copied: edits to this list from outside show only after notifyDataSetChanged.
     */
    private List<T> mData;
    private final int mLayoutRes;

    public CommListAdapter(List<T> mData, int mLayoutRes) {
        this.mData = mData;
        this.mLayoutRes = mLayoutRes;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getItem and getView are not called.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent, convertView, mLayoutRes);
        // Recycled rows come back with the previous item's values, so bindView must set every
        // field that varies.
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

    /**
     * Fills the row of obj.
     */
    public abstract void bindView(ViewHolder holder, T obj);

    public List<T> getmData() {
        return mData;
    }

    /**
     * Shows another list (the adapter keeps the list object itself) and redraws.
     */
    public void setmData(List<T> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * Holds one row view and the child views looked up in it, kept as the row's tag.
     */
    public static class ViewHolder {

        /**
         * Keyed by view id; the cache lives as long as the row view, because the holder is its
         * tag.
         */
        private final SparseArray<View> mViews = new SparseArray<>();
        private final View item;

        private ViewHolder(View item) {
            this.item = item;
        }

        static ViewHolder bind(ViewGroup parent, View convertView, int layoutRes) {
            if (convertView == null) {
                // attachToRoot false: the parent's layout params are used, but the AdapterView
                // adds the row itself.
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                return holder;
            }
            // Assumes every recycled view was made by bind, so its tag is a ViewHolder.
            return (ViewHolder) convertView.getTag();
        }

        /**
         * The child view with this id, looked up once per row.
         */
        public View getView(int id) {
            View view = mViews.get(id);
            // A null result is cached too, so an id missing from the layout is looked up again on
            // each call.
            if (view == null) {
                view = item.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        public View getItemView() {
            return item;
        }

        public ViewHolder setText(int id, CharSequence text) {
            View view = getView(id);
            // A view of another type is skipped silently; the chain goes on.
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public ViewHolder setTextColor(int id, int color) {
            View view = getView(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            return this;
        }

        public ViewHolder setImageResource(int id, int resId) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
            return this;
        }

        public ViewHolder setVisibility(int id, int visible) {
            // No type check here: an id missing from the row layout gives null, and this call
            // throws NullPointerException.
            getView(id).setVisibility(visible);
            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
            return this;
        }
    }
}
