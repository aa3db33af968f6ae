/*
 * Flattens a list of groups into one run of ListView positions, where each group may start with a
 * header row followed by its items. locate maps a flat position to a group index and an item
 * index, and getItem and getView both go through it. Subclasses supply row and header views
 * through the abstract new and bind methods.
 */
package com.sec.health.health.patient.rongyun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 分区列表适配器：数据分成若干组，每组前有一个标题行。位置按标题行和数据行一起连续计数
 */
public abstract class CompositeAdapter<T> extends BaseAdapter {

    public static class Partition<T> {
        private final boolean mHasHeader;
        private final List<T> mList;

        public Partition(boolean hasHeader, List<T> list) {
            mHasHeader = hasHeader;
            mList = list;
        }

        public boolean getHasHeader() {
            return mHasHeader;
        }

        public List<T> getList() {
            return mList;
        }
    }

    private final Context mContext;
    @SuppressWarnings("unchecked")
    protected Partition<T>[] mPartitions = new Partition[0];

    public CompositeAdapter(Context context) {
        mContext = context;
    }

    public void updateCollection(List<List<T>> collection) {
        @SuppressWarnings("unchecked")
        Partition<T>[] partitions = new Partition[collection.size()];
        for (int i = 0; i < partitions.length; i++) {
            // Every group built here has a header, so each group adds one row to the count even
            // when its list is empty.
            partitions[i] = new Partition<T>(true, collection.get(i));
        }
        mPartitions = partitions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Partition<T> partition : mPartitions) {
            count += (partition.getHasHeader() ? 1 : 0) + partition.getList().size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        // Header rows have no data item and return null.
        return at[1] < 0 ? null : mPartitions[at[0]].getList().get(at[1]);
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift whenever the groups change.
        return position;
    }

    /**
     * 每行都新建：子类可在建行时就把数据项记在行上
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        List<T> list = mPartitions[at[0]].getList();
        if (at[1] < 0) {
            View header = newHeaderView(mContext, at[0], list, parent);
            bindHeaderView(header, at[0], list);
            return header;
        }
        View view = newView(mContext, at[0], list, at[1], parent);
        bindView(view, at[0], list, at[1]);
        return view;
    }

    /**
     * 连续位置所在的分组，以及组内序号（标题行为 -1）
     */
    private int[] locate(int position) {
        for (int i = 0; i < mPartitions.length; i++) {
            // The post-decrement compares the old value, so the header uses up one slot before the
            // item check.
            if (mPartitions[i].getHasHeader() && position-- == 0) return new int[]{i, -1};
            int size = mPartitions[i].getList().size();
            if (position < size) return new int[]{i, position};
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    protected View newView(Context context, int partition, List<T> list, int position, ViewGroup parent) {
        return newView(context, position, parent);
    }

    protected void bindView(View v, int partition, List<T> list, int position) {
        bindView(v, position, list.get(position));
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, int position, T item);

    protected abstract View newHeaderView(Context context, int partition, List<T> list, ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partition, List<T> list);
}
