/*
 * Lists books for listening. Each row shows the title and the first cover image. The row whose
 * book id matches ZhsApplication.listeningBook gets a visible playing label and the playing text
 * colour. That static field is read on every getView call, so rows change only after the caller
 * calls notifyDataSetChanged.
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
import com.cyvano.zhs.utils.ImageLodaUtils;

import java.util.List;

/**
 * 宝宝悦听列表，正在听的书（ZhsApplication.listeningBook）标出来
 */
public class BabyListenAdapter extends BaseAdapter {
    private Context context;
    private List<Book> list;

    public BabyListenAdapter(Context context, List<Book> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_listen, null);
            holder.ivBook = (ImageView) convertView.findViewById(R.id.iv_listen_book);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_listen_name);
            holder.tvPlaying = (TextView) convertView.findViewById(R.id.tv_listen_playing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Book book = list.get(position);
        holder.tvName.setText(book.title);
        // The default picture goes in first, so a recycled row does not keep a previous book's
        // cover when this book has no images.
        holder.ivBook.setImageResource(R.drawable.music);
        if (book.images != null && book.images.size() != 0) {
            ImageLodaUtils.loadImage(holder.ivBook, book.images.get(0));
        }
        // Matches on the id field, and a null listeningBook marks no row as playing.
        boolean playing = ZhsApplication.listeningBook != null && ZhsApplication.listeningBook.id == book.id;
        holder.tvPlaying.setVisibility(playing ? View.VISIBLE : View.GONE);
        // Visibility and colour are both set on every call, whichever way the test goes, so a
        // recycled row never keeps the playing style of another book.
        holder.tvName.setTextColor(context.getResources().getColor(playing ? R.color.adapter_playing : R.color.adapter_text));
        return convertView;
    }

    private class ViewHolder {
        ImageView ivBook;
        TextView tvName;
        TextView tvPlaying;
    }
}
