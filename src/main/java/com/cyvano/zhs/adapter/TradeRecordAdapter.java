/*
 * Adapts a list of string lists to an expandable list. Each inner list is one group, and each of
 * its strings is one child row. A group header shows the number of entries through the
 * adapter_trade_group format string. Rows are recycled without a holder, so their text view is
 * looked up on every call.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;

import java.util.List;

/**
 * 我的收益：每组一个标题（记录条数），组内每条记录一行
 */
public class TradeRecordAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<List<String>> list;

    public TradeRecordAdapter(Context context, List<List<String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups. With hasStableIds returning false, the list does not
        // rely on ids to track rows.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the layout is reused. The header text is rewritten below on every call, so a
            // recycled header never keeps another group's count.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_record_group, null);
        }
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_trade_group);
        // The header text comes from the child count alone. Example: a group of 3 strings formats
        // the resource with 3, and the group itself supplies no title.
        tvGroup.setText(context.getString(R.string.adapter_trade_group, getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_record_child, null);
        }
        TextView tvChild = (TextView) convertView.findViewById(R.id.tv_trade_child);
        // The child row shows the record string exactly as stored in the inner list.
        tvChild.setText(list.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as not selectable, so the list treats record rows as display-only.
        return false;
    }
}
