/*
 * Shows the books found for one-key lending in a horizontal list. Each cell shows the book title,
 * with its first image loaded over a default book drawable.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

/**
 * 一键借书：扫到的书包里的书，横向排列
 */
public class OneKeyLenHlvAdapter extends BaseAdapter {
    private Context context;
    private List<Book> list;

    public OneKeyLenHlvAdapter(Context context, List<Book> list) {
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
        // Ids are plain positions, so they follow list order rather than identifying a particular
        // book.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_one_key_lend_hlv, null);
            holder.ivBook = (ImageView) convertView.findViewById(R.id.iv_one_key_book);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_one_key_book);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Book book = list.get(position);
        holder.tvName.setText(book.title);
        // The default drawable is reset every time, so a recycled cell does not show a previous
        // book's cover when this book has no images.
        holder.ivBook.setImageResource(R.drawable.book);
        // Only the first image is loaded. An empty images list leaves the placeholder in place.
        if (book.images.size() != 0)
            ImageLodaUtils.loadImage(holder.ivBook, book.images.get(0));
        return convertView;
    }

    private class ViewHolder {
        ImageView ivBook;
        TextView tvName;
    }
}
