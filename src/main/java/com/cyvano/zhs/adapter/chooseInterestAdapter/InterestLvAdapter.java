/*
 * Binds a list of InterestBig groups to rows, each showing the group's name above an inner grid of
 * that group's sub_categories. getView reuses a recycled row through the ViewHolder kept in its
 * tag and inflates only when no row is given. Every bind builds a fresh InterestGvAdapter for the
 * grid and hands it the row position.
 */
package com.cyvano.zhs.adapter.chooseInterestAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.InterestBig;
import com.cyvano.zhs.view.GridViewIn;

import java.util.List;

public class InterestLvAdapter extends BaseAdapter{
    private Context context;
    private List<InterestBig> interestBigList;

    public InterestLvAdapter(Context context, List<InterestBig> interestBigList) {
        this.context = context;
        this.interestBigList = interestBigList;
    }

    @Override
    public int getCount() {
        return interestBigList.size();
    }

    @Override
    public Object getItem(int position) {
        return interestBigList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**holder模式写法*/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the inflater applies no layout params from the root
            // of item_interest_big.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_big, null, false);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_interest_category);
            holder.gv = (GridViewIn) convertView.findViewById(R.id.gv_interest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InterestBig interestBig = interestBigList.get(position);
        holder.tvCategory.setText(interestBig.name);
        // A new grid adapter is created on every bind, recycled rows included, so a reused row
        // never keeps the previous group's sub_categories.
        InterestGvAdapter adapter = new InterestGvAdapter(context, interestBig.sub_categories, position);
        holder.gv.setAdapter(adapter);
        return convertView;
    }

    /**holder类*/
    private class ViewHolder {
        TextView tvCategory;
        GridViewIn gv;
    }
}
