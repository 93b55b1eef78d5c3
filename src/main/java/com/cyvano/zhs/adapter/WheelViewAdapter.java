/*
 * Renders address wheel entries as plain centred TextViews. The level field decides how each
 * element is read: 1 reads Province.name, 2 reads City.name, and any other value treats the
 * element as a String.
 */
package com.cyvano.zhs.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvano.zhs.R;
import com.cyvano.zhs.model.address.City;
import com.cyvano.zhs.model.address.Province;

import java.util.List;

/**
 * 地址滚轮：level 1 省（List<Province>），2 市（List<City>），3 区（List<String>）
 */
public class WheelViewAdapter extends BaseAdapter {
    private Context context;
    private List<?> list;
    /**
     * Must match the element type of list, or the cast in getView throws ClassCastException.
     */
    private int level;

    public WheelViewAdapter(Context context, List<?> list, int level) {
        this.context = context;
        this.list = list;
        this.level = level;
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
        TextView textView;
        // Only a TextView is reused, since that is all this adapter creates. Gravity, size and
        // colour are set once at creation and kept on reuse.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(context.getResources().getColor(R.color.adapter_text));
        }
        Object item = list.get(position);
        switch (level) {
            case 1:
                textView.setText(((Province) item).name);
                break;
            case 2:
                textView.setText(((City) item).name);
                break;
            // The default case covers level 3 and any other number. For example, level 0 with a
            // province list would fail the String cast.
            default:
                textView.setText((String) item);
                break;
        }
        return textView;
    }
}
