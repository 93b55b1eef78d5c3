/*
 * Serves the welcome guide fragments from a supplied list to a FragmentPagerAdapter. Page count
 * and order follow that list, and the same fragment instances are returned on each call.
 */
package com.cyvano.zhs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvano.zhs.fragment.WelcomeFragment;

import java.util.List;

/**
 * 欢迎页引导图的适配器
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {
    private List<WelcomeFragment> fragmentList;

    public WelcomePagerAdapter(FragmentManager fm, List<WelcomeFragment> fragmentList) {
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
