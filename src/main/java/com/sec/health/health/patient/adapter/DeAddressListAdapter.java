/*
 * Turns a flat friend list into one partition per search-key character for DePinnedHeaderAdapter.
 * Each partition gets a header row showing its letter, and rows are inflated and bound through the
 * newView/bindView and header hooks. The SectionIndexer built in updateIndexer maps flat list
 * positions to partitions, and configurePinnedHeader uses that mapping to label the pinned header.
 */
package com.sec.health.health.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.rongyun.model.Friend;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 联系人列表：按检索字母分组，每组前有字母标题，顶部固定显示当前字母
 */
public class DeAddressListAdapter extends DePinnedHeaderAdapter<Friend> {
    private final LayoutInflater mInflater;

    public DeAddressListAdapter(Context context, List<Friend> data) {
        super(context);
        mInflater = LayoutInflater.from(context);
        setAdapterData(data);
    }

    /**
     * 按检索字母将数据分组后更新适配器，组的顺序为字母首次出现的顺序
     */
    public void setAdapterData(List<Friend> data) {
        // LinkedHashMap keeps groups in the order their key first appears, and a key that
        // reappears later joins its earlier group. For example, keys A, B, A give two groups: A
        // with 2 friends, then B with 1.
        LinkedHashMap<Character, List<Friend>> groups = new LinkedHashMap<>();
        for (Friend friend : data) {
            List<Friend> group = groups.get(friend.getSearchKey());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(friend.getSearchKey(), group);
            }
            group.add(friend);
        }
        // Every group holds at least one friend, so the get(0) calls in bindHeaderView and
        // updateIndexer always find an item.
        updateCollection(new ArrayList<>(groups.values()));
    }

    public void destroy() {
        // Passing an empty collection removes all rows and headers.
        updateCollection(new ArrayList<List<Friend>>());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // The holder is cached in the view's tag, so bindView reuses these lookups instead of
        // searching the view again.
        View view = mInflater.inflate(R.layout.de_item_friend_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.portrait = (ImageView) view.findViewById(R.id.portrait);
        view.setTag(holder);
        return view;
    }

    /**
     * 头像是资源名（固定行）时显示该资源，否则按网址加载
     */
    @Override
    protected void bindView(View view, int position, Friend friend) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.friend = friend;
        holder.name.setText(friend.getNickname());
        String portrait = friend.getPortrait();
        // Portraits containing ":drawable/" are fully qualified resource names. That is why
        // getIdentifier is passed a null type and a null package.
        if (portrait != null && portrait.contains(":drawable/")) {
            holder.portrait.setImageResource(view.getResources().getIdentifier(portrait, null, null));
        } else {
            // An empty string becomes null, because Picasso treats a null path as no request and
            // shows the placeholder.
            Picasso.with(view.getContext())
                    .load(TextUtils.isEmpty(portrait) ? null : portrait)
                    .placeholder(R.drawable.rc_default_portrait)
                    .error(R.drawable.rc_default_portrait)
                    .into(holder.portrait);
        }
    }

    @Override
    protected View newHeaderView(Context context, int partition, List<Friend> list, ViewGroup parent) {
        return mInflater.inflate(R.layout.de_item_friend_index, parent, false);
    }

    @Override
    protected void bindHeaderView(View view, int partition, List<Friend> list) {
        ((TextView) view.findViewById(R.id.index)).setText(String.valueOf(list.get(0).getSearchKey()));
    }

    /**
     * 每组的标题是组内首项的检索字母，位置是该组标题行的连续位置
     */
    @Override
    protected SectionIndexer updateIndexer(Partition<Friend>[] partitions) {
        // positions[i] is the flat list position of group i's first row, counting headers. For
        // example, group A (header plus 3 friends) and group B (header plus 2) give positions [0,
        // 4] and a total of 7.
        final String[] sections = new String[partitions.length];
        final int[] positions = new int[partitions.length];
        int count = 0;
        for (int i = 0; i < partitions.length; i++) {
            sections[i] = String.valueOf(partitions[i].getList().get(0).getSearchKey());
            positions[i] = count;
            // A header row is counted only when the partition actually has one.
            count += (partitions[i].getHasHeader() ? 1 : 0) + partitions[i].getList().size();
        }
        final int total = count;
        return new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return sections;
            }

            @Override
            public int getPositionForSection(int section) {
                return section < 0 || section >= positions.length ? -1 : positions[section];
            }

            @Override
            public int getSectionForPosition(int position) {
                // Positions outside 0..total-1 belong to no section.
                if (position < 0 || position >= total) return -1;
                // An exact match means the position is a group's first row. Otherwise binarySearch
                // returns -(insertion point) - 1, so -index - 2 is the group just before the
                // insertion point. With positions [0, 4]: position 5 returns -3, giving group 1
                // (B), and position 2 returns -2, giving group 0 (A).
                int index = Arrays.binarySearch(positions, position);
                return index >= 0 ? index : -index - 2;
            }
        };
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // A result of -1 means there is no section, and the pinned header keeps its previous text.
        int section = getSectionForPosition(position);
        if (section != -1) {
            ((TextView) header.findViewById(R.id.index)).setText((String) getSectionIndexer().getSections()[section]);
        }
    }

    public static class ViewHolder {
        public Friend friend;
        public TextView name;
        public ImageView portrait;
    }
}
