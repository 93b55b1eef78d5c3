package com.cyvano.zhs.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 书包图片轮播，与首页轮播相同：第 position 页显示 position % size 张图。
 */
public class BookbagViewPagerAdapter extends HomePageViewPagerAdapter {

    public BookbagViewPagerAdapter(List<ImageView> imgList) {
        super(imgList);
    }
}
