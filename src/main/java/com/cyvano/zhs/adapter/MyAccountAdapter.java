/*
 * Lists account money entries from a WhyPay list, followed by one fixed "no more" footer row.
 * getCount reports one more row than the list holds. getView builds either an inflated entry row,
 * reused through a ViewHolder tag, or a plain centred TextView for the last position.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.WhyPay;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MyAccountAdapter extends BaseAdapter {
    private Context context;
    private List<WhyPay> list;

    public MyAccountAdapter(Context context, List<WhyPay> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The extra row is the footer, so an empty list still shows one row.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no backing item and returns null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < list.size()) {
            ViewHolder holder;
            // The footer TextView has no tag, so when it is recycled into an entry position a new
            // row is inflated instead of casting a missing holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_account_child_item, null);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvEarn = (TextView) convertView.findViewById(R.id.tv_earn);
                holder.tvReason = (TextView) convertView.findViewById(R.id.tv_earn_reason);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WhyPay whyPay = list.get(position);
            holder.tvReason.setText(whyPay.description);
            holder.tvEarn.setText(whyPay.money);
            // when.date must hold a date, a space and a time with a fractional part. The date
            // label gets the part before the space, and the time label keeps everything up to the
            // last dot. A missing space or dot makes this throw.
            String[] str = whyPay.when.date.split(" ");
            holder.tvDate.setText(str[0]);
            holder.tvTime.setText(str[1].substring(0, str[1].lastIndexOf(".")));
        } else {
            TextView textView = new TextView(context);
            // The height is 45 dp converted to pixels, and setTextSize(15) is measured in sp.
            textView.setHeight(DensityUtil.dip2px(45));
            textView.setText("没有更多！");
            textView.setTextColor(context.getResources().getColor(R.color.new_hui));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            convertView = textView;
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvReason;
        TextView tvEarn;
    }
}
