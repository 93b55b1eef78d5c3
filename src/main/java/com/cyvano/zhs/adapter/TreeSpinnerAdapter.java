/*
 * Supplies the rows of the library's filter pop-up list, one CategoryItem per row, showing its
 * name in a recycled text view.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.CategoryItem;

import java.util.List;

/**
 * 书库筛选弹出列表：年级、主题、排序
 */
public class TreeSpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryItem> list;

    public TreeSpinnerAdapter(Context context, List<CategoryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the CategoryItem, so a selection handler gets the whole item rather than just
        // its displayed name.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tree_spinner, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_tree_spinner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is displayed. Any other fields of the item are left to whoever handles the
        // selection.
        holder.tvName.setText(list.get(position).name);
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
    }
}
