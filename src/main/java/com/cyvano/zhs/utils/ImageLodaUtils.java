/*
 * Shows network images in an ImageView through the shared Universal Image Loader instance.
 * loadImage builds the address by putting URL.PHOTO in front of the Images large value.
 */
package com.cyvano.zhs.utils;

import android.widget.ImageView;

import com.cyvano.zhs.model.Images;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageLodaUtils {

    public static void loadImgUrl(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void loadImage(ImageView imageView, Images images) {
        loadImgUrl(imageView, URL.PHOTO + images.large);
    }
}
