/*
 * Shows one category's interests as toggle cells. Each tap flips Interest.checked and restyles
 * that cell at once. The flag lives on the model and getView restyles from it, so the choice
 * survives view recycling and rebuilding the adapter.
 */
package com.cyvano.zhs.adapter.chooseInterestAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.Interest;

import java.util.List;

/**
 * 一个兴趣分类下的兴趣，点一下选中或取消；选中与否记在 Interest.checked 上，整行重建适配器时不丢。
 */
public class InterestGvAdapter extends BaseAdapter {
    private Context context;
    private List<Interest> interestList;

    /**
     * row 是所在分类在列表中的位置；选中状态在 Interest 上，这里用不到它。
     */
    public InterestGvAdapter(Context context, List<Interest> interestList, int row) {
        this.context = context;
        this.interestList = interestList;
    }

    @Override
    public int getCount() {
        return interestList.size();
    }

    @Override
    public Object getItem(int position) {
        return interestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvInterest;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_gv, null);
            tvInterest = (TextView) convertView.findViewById(R.id.tv_interest_gv);
            // The tag holds the TextView itself rather than a holder object.
            convertView.setTag(tvInterest);
        } else {
            tvInterest = (TextView) convertView.getTag();
        }
        final Interest interest = interestList.get(position);
        tvInterest.setText(interest.name);
        // Styles from the model flag on every call, so a recycled cell never shows another
        // interest's state.
        showChecked(tvInterest, interest.checked);
        // A new listener is bound on every getView, so a recycled cell toggles the interest now at
        // its position, not the one it showed before.
        tvInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and restyles only the tapped view, without notifyDataSetChanged.
                // Later getView calls read the same flag.
                interest.checked = !interest.checked;
                showChecked((TextView) v, interest.checked);
            }
        });
        return convertView;
    }

    private void showChecked(TextView tvInterest, boolean checked) {
        // Background and text colour switch together between the chosen and the normal resources.
        tvInterest.setBackgroundResource(checked ? R.color.adapter_chosen_bg : R.color.adapter_cell_bg);
        tvInterest.setTextColor(context.getResources().getColor(checked ? R.color.adapter_chosen_text : R.color.adapter_text));
    }
}
