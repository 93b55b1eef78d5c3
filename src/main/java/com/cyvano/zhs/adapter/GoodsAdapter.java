/*
 * Shows a fixed catalogue of goods whose images, names and prices are hard-coded by list position
 * rather than read from data. No list or model backs the adapter, so getItem returns null and
 * getItemId returns 0 for every row. getView reuses rows through a ViewHolder stored as the view
 * tag.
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

public class GoodsAdapter extends BaseAdapter {
    private Context context;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases in getView's switch; a position with no case would keep whatever
        // its recycled row last showed.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row's views are looked up once on inflation and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null, false);
            holder.ivGoods = (ImageView) convertView.findViewById(R.id.iv_photo_goods);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_goods);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_goods);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 0 to 3 each set one drawable, one name and one yuan price.
        switch (position) {
            case 0:
                holder.ivGoods.setImageResource(R.drawable.goods_1);
                holder.tvName.setText("卡通蛋壳书包");
                holder.tvPrice.setText("￥80");
                break;
            case 1:
                holder.ivGoods.setImageResource(R.drawable.goods_2);
                holder.tvName.setText("益智儿童电子琴");
                holder.tvPrice.setText("￥168");
                break;
            case 2:
                holder.ivGoods.setImageResource(R.drawable.goods_3);
                holder.tvName.setText("小天才儿童电话手表");
                holder.tvPrice.setText("￥598");
                break;
            case 3:
                holder.ivGoods.setImageResource(R.drawable.goods_4);
                holder.tvName.setText("贝灵点读笔");
                holder.tvPrice.setText("￥198");
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivGoods;
        TextView tvName;
        TextView tvPrice;
    }
}
