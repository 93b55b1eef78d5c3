/*
 * Feeds a horizontal lend-details list from a list holding either Book or Images objects. getView
 * checks each element's type. A Book shows its title and first image. Anything else is cast to
 * Images and shown as a picture with the title hidden.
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
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

/**
 * 借阅详情的横向列表：书包模式是包里的书（List<Book>），单书模式是这本书的图片（List<Images>）
 */
public class LendDetailsHlvAdapter extends BaseAdapter {
    private Context context;
    /**
     * A wildcard list because it may hold Book or Images. Any other element type fails the Images
     * cast in getView.
     */
    private List<?> list;

    public LendDetailsHlvAdapter(Context context, List<?> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lend_details_hlv, null);
            holder.ivBook = (ImageView) convertView.findViewById(R.id.iv_lend_details_book);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_lend_details_book);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder goes in first, so a recycled cell does not keep another item's picture
        // when a book has no images.
        holder.ivBook.setImageResource(R.drawable.book);
        Object item = list.get(position);
        if (item instanceof Book) {
            Book book = (Book) item;
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(book.title);
            // Only the first image of a book is loaded. An empty images list leaves the
            // placeholder.
            if (book.images.size() != 0)
                ImageLodaUtils.loadImage(holder.ivBook, book.images.get(0));
        } else {
            // The title is hidden because this cell may last have shown a book. Visibility is set
            // in both branches for that reason.
            holder.tvName.setVisibility(View.GONE);
            ImageLodaUtils.loadImage(holder.ivBook, (Images) item);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivBook;
        TextView tvName;
    }
}
