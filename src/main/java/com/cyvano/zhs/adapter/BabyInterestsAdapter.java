/*
 * Lists a baby's interests as text rows, one per Interest, showing its name. The adapter keeps the
 * caller's list by reference, so edits to it appear after notifyDataSetChanged.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.Interest;

import java.util.List;

/**
 * 用户信息页里宝宝的兴趣
 */
public class BabyInterestsAdapter extends BaseAdapter {
    private Context context;
    private List<Interest> list;

    public BabyInterestsAdapter(Context context, List<Interest> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the list does not apply the layout params from the
            // item layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_interests, null);
            holder.tvInterest = (TextView) convertView.findViewById(R.id.tv_baby_interest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position indexes straight into the list, and getCount keeps it within 0..size-1.
        holder.tvInterest.setText(list.get(position).name);
        return convertView;
    }

    private class ViewHolder {
        TextView tvInterest;
    }
}
