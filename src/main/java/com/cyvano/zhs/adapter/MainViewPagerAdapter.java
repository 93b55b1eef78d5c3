/*
 * Serves the main screen's tab fragments from a supplied list to a FragmentPagerAdapter. Page
 * count and order follow that list, and getItem returns the same fragment instances each time.
 */
package com.cyvano.zhs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvano.zhs.BaseFragment;

import java.util.List;

/**
 * 主页四个标签页的适配器
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragmentList;

    public MainViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
