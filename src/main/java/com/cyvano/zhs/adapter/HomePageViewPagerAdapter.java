/*
 * Backs a carousel that reports Integer.MAX_VALUE pages over a few reused ImageViews, where page p
 * shows image p % size. A new page can ask for a view before its old page is destroyed. So
 * instantiateItem moves the view and records the page in shownAt. destroyItem removes a view only
 * if it is still recorded at that page.
 */
package com.cyvano.zhs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页轮播图：页数几乎无限，第 position 页显示 position % size 张图，调用方从 2^30 开始，可以向两边一直滑动。
 */
public class HomePageViewPagerAdapter extends PagerAdapter {
    private List<ImageView> imgList;
    /** 每张图最后显示在哪一页 */
    private Map<View, Integer> shownAt = new HashMap<>();

    public HomePageViewPagerAdapter(List<ImageView> imgList) {
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        // An empty list reports zero pages, which also keeps the modulo in instantiateItem from
        // dividing by zero. Example: with 3 images, page 7 shows image 1.
        return imgList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = imgList.get(position % imgList.size());
        // 同一张图会轮到别的页，先从原来的位置取下
        ViewGroup parent = (ViewGroup) iv.getParent();
        if (parent != null) {
            parent.removeView(iv);
        }
        container.addView(iv);
        shownAt.put(iv, position);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 图少时这张图可能已换到新的一页，那时不取下
        if (Integer.valueOf(position).equals(shownAt.get(object))) {
            container.removeView((View) object);
        }
    }
}
