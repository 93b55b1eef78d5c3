/*
 * Lists a fixed set of training courses from two parallel static arrays. Each recycled row shows a
 * course name with its description.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;

/**
 * 兴趣培训：固定的课程列表，名称和介绍写在这里，不从数据来
 */
public class InterestTrainAdapter extends BaseAdapter {
    /**
     * NAMES and DESCRIPTIONS are paired by index, so both must keep the same length and order.
     * getCount reads only NAMES, so a shorter DESCRIPTIONS would throw
     * ArrayIndexOutOfBoundsException in getView.
     */
    private static final String[] NAMES = {"少儿美术", "少儿舞蹈", "少儿英语", "围棋启蒙"};
    private static final String[] DESCRIPTIONS = {"涂鸦、手工与创意绘画", "芭蕾与民族舞基础",
            "绘本阅读与情景对话", "培养专注力与思考力"};
    private Context context;

    public InterestTrainAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the course name string itself, since no model object exists for these rows.
        return NAMES[position];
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_train, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_train_name);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_train_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(NAMES[position]);
        holder.tvDescription.setText(DESCRIPTIONS[position]);
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvDescription;
    }
}
