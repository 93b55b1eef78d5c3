/*
 * Returns fragment_interest as the layout and, in initView, fills its list with an
 * InterestTrainAdapter that is built from the context alone, with no data passed in.
 */
package com.cyvano.zhs.fragment;

import android.view.View;
import android.widget.ListView;

import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.adapter.InterestTrainAdapter;

/**兴趣培训界面*/
public class InterestFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_interest;
    }

    @Override
    public void initView(View view) {
        initListView(view);
    }

    private void initListView(View view) {
        ListView lvInterest = (ListView) view.findViewById(R.id.lv_interest);
        lvInterest.setAdapter(new InterestTrainAdapter(getContext()));
    }
}
