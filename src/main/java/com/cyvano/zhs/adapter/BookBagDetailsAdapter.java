/*
 * Shows a book bag's detail pictures, one ImageView per Images entry. Each picture is loaded with
 * ImageLodaUtils into a recycled cell whose holder is kept as the view tag.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

/**
 * 书包详情里一本书的图片，横向排列
 */
public class BookBagDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<Images> list;

    public BookBagDetailsAdapter(Context context, List<Images> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bookbag_details, null);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_bookbag_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The default book drawable is set first, so a recycled cell shows the placeholder rather
        // than the previous picture until the load replaces it.
        holder.ivImage.setImageResource(R.drawable.book);
        ImageLodaUtils.loadImage(holder.ivImage, list.get(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
    }
}
