/*
 * Lists collected book bags, plus one trailing add cell at position size. In book mode a bag is
 * shown by the title and first image of its first book. Otherwise it is shown by the bag's own
 * title and image.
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
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.model.Book;
import com.cyvano.zhs.model.BookBag;
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

/**
 * 我的收藏：收藏的书包，最后多一格“去选书”（position == size）
 */
public class CollectAdapter extends BaseAdapter {
    private Context context;
    private List<BookBag> list;

    public CollectAdapter(Context context, List<BookBag> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // One extra cell for the trailing add cell, so an empty list still shows one cell: size 0
        // gives a count of 1.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no data object, so position size returns null, and click handlers must
        // check for it.
        return position < list.size() ? list.get(position) : null;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
            holder.ivBookBag = (ImageView) convertView.findViewById(R.id.iv_collect);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_collect_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add cell returns early after setting its icon and text. Because cells are recycled,
        // the bag path below sets both views again.
        if (position == list.size()) {
            holder.ivBookBag.setImageResource(R.drawable.btn_add);
            holder.tvTitle.setText(R.string.adapter_choose_book);
            return convertView;
        }
        BookBag bookBag = list.get(position);
        holder.ivBookBag.setImageResource(R.drawable.atry);
        // Book mode applies only when ZhsApplication.bookMode equals "book" and the bag holds at
        // least one book. A bag with a null or empty books_list falls back to its own title and
        // image even in book mode.
        if ("book".equals(ZhsApplication.bookMode) && bookBag.books_list != null && bookBag.books_list.size() != 0) {
            Book book = bookBag.books_list.get(0);
            holder.tvTitle.setText(book.title);
            if (book.images.size() != 0)
                ImageLodaUtils.loadImage(holder.ivBookBag, book.images.get(0));
        } else {
            holder.tvTitle.setText(bookBag.title);
            ImageLodaUtils.loadImage(holder.ivBookBag, bookBag.images);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivBookBag;
        TextView tvTitle;
    }
}
