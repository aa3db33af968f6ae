/*
 * Adds a SectionIndexer to the grouped adapter and rebuilds it every time the groups are replaced.
 * It also exposes section-to-position lookups for the pinned header list view, returning -1
 * whenever no indexer exists.
 */
package com.sec.health.health.patient.rongyun.ui;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import com.sec.health.health.patient.rongyun.adapter.CompositeAdapter;

import java.util.List;

/**
 * 带分组索引的分区适配器，DePinnedHeaderListView 据此在顶部固定显示当前分组的标题
 */
public abstract class DePinnedHeaderAdapter<T> extends CompositeAdapter<T> {
    private SectionIndexer mIndexer;

    public DePinnedHeaderAdapter(Context context) {
        super(context);
    }

    /**
     * 没有分组时没有索引
     */
    @Override
    public void updateCollection(List<List<T>> collection) {
        super.updateCollection(collection);
        // updateIndexer sees the new groups because it runs after super has replaced mPartitions.
        // With zero groups the indexer is cleared instead.
        mIndexer = mPartitions.length == 0 ? null : updateIndexer(mPartitions);
    }

    protected abstract SectionIndexer updateIndexer(Partition<T>[] partitions);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public SectionIndexer getSectionIndexer() {
        return mIndexer;
    }

    public int getPositionForSection(int section) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }
}
