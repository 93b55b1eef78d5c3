/*
 * Lets the user pick images from the public DCIM and Pictures folders, scanned recursively and
 * sorted newest first. They appear in a grid whose optional first cell opens the camera. Settings
 * come from intent extras read in initView. A single-select tap, or the done button in multi mode,
 * returns the chosen paths and closes through the application object. A camera photo is first
 * registered in MediaStore, and onActivityResult reads its file path back from that entry.
 */
package com.cyvano.zhs.imageSelector;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片：列出外部存储 DCIM 和 Pictures 下的图片。
 * extras：show_camera（第一格拍照）、max_select_count、select_count_mode（0 单选，1 多选）；
 * 以 RESULT_OK 返回 "select_result"（图片路径的 ArrayList）。
 */
public class ImageSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This request code is how onActivityResult recognises the result of openCamera.
     */
    private static final int REQUEST_CAMERA = 100;
    private boolean showCamera;
    private int maxCount;
    private boolean multi;
    /**
     * Absolute paths of every image found, newest first. ImageAdapter reads this list directly and
     * shifts indexes by one when showCamera is on.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Paths picked in multi mode, in tap order. Its size never exceeds maxCount.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageAdapter adapter;
    private TextView tvDone;
    /**
     * The MediaStore entry created for the pending capture. It is kept so onActivityResult can
     * read its path or delete it.
     */
    private Uri photoUri;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_selector;
    }

    @Override
    public void initView() {
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        // Defaults are no camera cell, up to 9 images, and multi-select. Passing select_count_mode
        // 0, or any value other than 1, gives single select.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        multi = getIntent().getIntExtra("select_count_mode", 1) == 1;
        ((TextView) findViewById(R.id.tv_title)).setText("选择图片");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvDone = (TextView) findViewById(R.id.tv_skip);
        // Only multi mode shows the done button, because single mode finishes on the first tap.
        if (multi) {
            tvDone.setVisibility(View.VISIBLE);
            tvDone.setOnClickListener(this);
            updateDone();
        }
        // Both roots feed the same list. A missing or unreadable folder is skipped by findImages.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Sorts by file modification time, newest first. Comparing b before a reverses the
        // ascending order, and lastModified is read from disk on each comparison.
        Collections.sort(images, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        GridView gvImage = (GridView) findViewById(R.id.gv_image_selector);
        adapter = new ImageAdapter();
        gvImage.setAdapter(adapter);
        gvImage.setOnItemClickListener(this);
        // The empty view shows only when getCount is 0, which happens only with no camera cell and
        // no images.
        gvImage.setEmptyView(findViewById(R.id.tv_no_image));
    }

    private void findImages(File dir) {
        // A null dir, or a listFiles call that returns null, ends the scan of that branch with
        // nothing added.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Entries whose names start with a dot are skipped, folders included, so their
            // contents are never scanned.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Subfolders are scanned depth-first, so images at any depth are included.
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                // Matched by lower-cased file extension only. File contents are not checked.
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void updateDone() {
        // Example: 2 picked with a limit of 9 shows 完成(2/9).
        tvDone.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        // In multi mode the live selected list itself is passed as the result.
        data.putStringArrayListExtra("select_result", result);
        setResult(RESULT_OK, data);
        ZhsApplication.getInstance().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.tv_skip:
                // The done button refuses an empty selection instead of returning an empty list.
                if (selected.isEmpty()) {
                    ToastUtil.toast(this, "请选择图片");
                } else {
                    finishWith(selected);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera cell on, position 0 is the camera, and image positions shift by one.
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // getItem applies that shift. For example, position 3 with the camera on reads images
        // index 2.
        String path = (String) adapter.getItem(position);
        if (!multi) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            ToastUtil.toast(this, "最多选择" + maxCount + "张图片");
        }
        // Runs after every branch to refresh the counter and check marks. In single mode it
        // follows finishWith and only touches the hidden done button.
        updateDone();
        adapter.notifyDataSetChanged();
    }

    /**
     * 拍照的图片先登记到媒体库，相机把照片写到它给的地址。
     */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when the entry cannot be created, in which case the camera is not
        // started.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (photoUri == null) {
            ToastUtil.toast(this, "无法打开相机");
            return;
        }
        Intent cameraItt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo into this MediaStore entry instead of returning only a
        // thumbnail in the result intent.
        cameraItt.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            startActivityForResult(cameraItt, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // No app can take the photo, so the empty entry is removed rather than left in the
            // media store.
            getContentResolver().delete(photoUri, null, null);
            ToastUtil.toast(this, "无法打开相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and any result when no capture entry was created.
        if (requestCode != REQUEST_CAMERA || photoUri == null) {
            return;
        }
        String path = null;
        // The file path is read from the DATA column of the entry inserted in openCamera.
        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        // A cancelled capture, or an entry without a path, deletes the placeholder entry and
        // changes nothing else.
        if (resultCode != RESULT_OK || path == null) {
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        // In single mode the new photo is returned at once, without being shown in the grid.
        if (!multi) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
            return;
        }
        // The new photo goes to the front, keeping newest-first order. It is selected only if room
        // remains, so with 9 of 9 already chosen it is shown but left unselected.
        images.add(0, path);
        if (selected.size() < maxCount) {
            selected.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = images.size();
            // 没有图片也没有拍照格时保持为空，显示空视图
            return showCamera ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 with showCamera would give index -1. onItemClick and getView handle the
            // camera cell before calling this.
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the grid as parent but not attached, so the item layout's params
                // are kept.
                convertView = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.item_image_selector, parent, false);
            }
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_selector_image);
            TextView tvCamera = (TextView) convertView.findViewById(R.id.tv_selector_camera);
            TextView tvCheck = (TextView) convertView.findViewById(R.id.tv_selector_check);
            // The camera cell hides the photo with INVISIBLE, which keeps its space, and removes
            // the check mark.
            if (showCamera && position == 0) {
                tvCamera.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.INVISIBLE);
                tvCheck.setVisibility(View.GONE);
                return convertView;
            }
            String path = (String) getItem(position);
            // Every view is set again here, because a recycled cell may last have been the camera
            // cell.
            tvCamera.setVisibility(View.GONE);
            ivImage.setVisibility(View.VISIBLE);
            // Loaded through Universal Image Loader's shared instance from a file URI string built
            // from the path.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), ivImage);
            // Check marks appear only in multi mode.
            tvCheck.setVisibility(multi ? View.VISIBLE : View.GONE);
            // 选中为绿色，未选为半透明灰色
            tvCheck.setBackgroundColor(selected.contains(path) ? 0xFF2E7D32 : 0x88000000);
            return convertView;
        }
    }
}
