/*
 * Base for fragments: onCreateView inflates getLayoutId without attaching it to the container,
 * hands the view to initView, then returns it. freshDialog reuses the activity's wait dialog with
 * its default text.
 */
package com.cyvano.zhs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    public Dialog freshDialog(Context context) {
        return BaseActivity.freshDialog(context);
    }
}
