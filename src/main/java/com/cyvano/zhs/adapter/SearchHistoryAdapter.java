/*
 * Shows search history strings, one per recycled text row. The on-screen order is exactly the
 * list's order, because nothing here sorts it.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;

import java.util.List;

/**
 * 搜索历史，最新的在前
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public SearchHistoryAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the query string itself, so click handlers can read the text without looking at
        // the row view.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_search_history);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is shown as-is. The list is held by reference, so the caller must call
        // notifyDataSetChanged after editing it.
        holder.tvText.setText(list.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView tvText;
    }
}
