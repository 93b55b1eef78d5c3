/*
 * Lets the user submit a book for recycling by pairing a scanned barcode with two uploaded photos.
 * initView wires each clickable view to onClick and seeds a two-slot id array with zeros. Tapping
 * a photo records the target slot in flag and opens the image selector; tapping the scan icon or
 * the code text opens the scanner. onActivityResult either uploads each chosen image through
 * upLoadPhoto, whose callback writes the server's image id into the matching slot and shows the
 * picture, or stores the scanned code. submitBookInfo posts the code and both ids only once the
 * code is set and neither slot is zero.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.imageSelector.ImageSelectorActivity;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.UploadImg;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.utils.URL;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class RecycleUseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the scanned code; it is also clickable and reopens the scanner.
     */
    private TextView tvCode;

    private ImageView ivPhotoFirst;
    private ImageView ivPhotoSecond;

    /**
     * Paths from the latest image selection; upLoadPhoto's callbacks read this field when each
     * response arrives to decide which slot the uploaded image fills.
     */
    private List<String> imagePaths;

    /**
     * Barcode returned by the scanner; it stays null until a scan supplies one, and submitBookInfo
     * refuses to submit while it is null.
     */
    private String code;

    private int flag = 0;//flag为1，则是左边图片；flag为2，则是右边图片；

    /**
     * Image ids for the left and right photo, in that order; a 0 in a slot means no upload for it
     * has succeeded yet.
     */
    JSONArray jsonArray;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recycle_use;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("循环利用");

        finAndSetListener(R.id.iv_back);

        ivPhotoFirst = (ImageView) finAndSetListener(R.id.iv_photo_first);
        ivPhotoSecond = (ImageView) finAndSetListener(R.id.iv_photo_second);

        finAndSetListener(R.id.iv_scan_code);

        finAndSetListener(R.id.bt_submit);
        finAndSetListener(R.id.ll_recycle_agreement);

        ZhsApplication.getInstance().initCacheDir("zhs-images");

        tvCode = (TextView) finAndSetListener(R.id.tv_code);
        // The two zero placeholders give the upload callback existing positions 0 and 1 for set to
        // replace.
        jsonArray = new JSONArray();
        jsonArray.add(0);
        jsonArray.add(0);
    }

    /**
     * Looks up a view, makes this activity its click listener and returns it so callers can cast
     * and keep it.
     */
    private View finAndSetListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submitBookInfo();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;

            case R.id.iv_photo_first:
                // flag tells the upload callback which slot a single selected image belongs to; it
                // is not used when two images are picked.
                flag = 1;
                initChoosePhotoItt();
                break;
            case R.id.iv_photo_second:
                flag = 2;
                initChoosePhotoItt();
                break;

            case R.id.iv_scan_code:
                initScanCodeItt();
                break;
            case R.id.ll_recycle_agreement:
                Intent webItt = new Intent(this, WebviewActivity.class);
                webItt.putExtra("URL", "http://www.bookapp.example/own.html");
                startActivity(webItt);
                break;
            case R.id.tv_code:
                initScanCodeItt();
                break;
        }
    }

    //提交书籍信息
    private void submitBookInfo() {
        if (code == null) {
            ToastUtil.toast(this, "请给绘本扫码");
        } else if (((int) jsonArray.get(0)) == 0 || ((int) jsonArray.get(1)) == 0) {
            ToastUtil.toast(this, "请完善绘本图片信息");
        } else {
            //1条形码
            //2图片id号（用数组的方式传递）

            final Dialog dialog = freshDialog(this);
            dialog.show();
            // The request body has the form {"isbn": code, "photos": [leftId, rightId]}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isbn", code);
            jsonObject.put("photos", jsonArray);
            String requestJson = JSONObject.toJSONString(jsonObject);

            StringBody stringBody;
            try {
                stringBody = new StringBody(requestJson, "UTF-8");
                stringBody.setContentType("application/json");

                RequestParams params = new RequestParams(URL.RECYCLE_USE);
                // Token saved at login or registration under this key; without it the request goes
                // out with no Authorization header.
                String token = readString("user-token_reLogIn", null);
                if (token != null) {
                    params.addHeader("Authorization", "Bearer " + token);
                }
                params.setRequestBody(stringBody);


                HttpUtil.HTTPPost(this, params, new GetData() {
                    @Override
                    public void getString(String strData) {
                        dialog.dismiss();

                        ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                        // Status 1 closes the activity and shows the server message; any other
                        // status only shows the message and leaves the form for another try.
                        if (returnData.status == 1) {
                            ZhsApplication.getInstance().finishActivity(RecycleUseActivity.this);
                            ToastUtil.toast(RecycleUseActivity.this, returnData.message);
                        } else {
                            ToastUtil.toast(RecycleUseActivity.this, returnData.message);
                        }

                    }
                });


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    //扫码
    private void initScanCodeItt() {
        // The scanner reports back with result code 999 and the barcode in the CODE extra, which
        // onActivityResult picks up.
        Intent scanItt = new Intent(this, ScanCodeActivity.class);
        //2：表示从循环利用界面的扫码界面跳转
        scanItt.putExtra("WHICHACTIVITY", 2);
        // Scanner and image selector are both started with request code 2, so onActivityResult
        // tells them apart only by resultCode.
        startActivityForResult(scanItt, 2);
    }

    public void initChoosePhotoItt() {
        boolean showCamera = true;
        // Up to two images may be chosen at once; with two, the first fills the left slot and the
        // second the right, whatever flag says.
        int maxNum = 2;
        int selectedMode = 1;

        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        // max select image amount
        intent.putExtra("max_select_count", maxNum);
        // select mode
        intent.putExtra("select_count_mode", selectedMode);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK comes from the image selector, with the paths in select_result; 999 comes from
        // the scanner.
        if (resultCode == RESULT_OK) {
            //选择照片的返回
            // Get the result list of select image paths
            imagePaths = data.getStringArrayListExtra("select_result");

            // Each path gets its own upload request; the responses may arrive in either order,
            // which is why the callback matches by path.
            if (imagePaths.size() == 2) {
                upLoadPhoto(imagePaths.get(0));
                upLoadPhoto(imagePaths.get(1));
            } else if (imagePaths.size() == 1) {
                upLoadPhoto(imagePaths.get(0));
            }

        } else if (resultCode == 999) {
            //扫码是返回的条形码
            code = data.getStringExtra("CODE");
            if (code != null) {
                tvCode.setText(code);
            }
        }
    }

    /**
     * Uploads one image as a multipart request; on status 1 it parses the returned data as an
     * UploadImg, stores its id in the slot chosen below and shows the decoded file in that slot's
     * ImageView.
     */
    public void upLoadPhoto(final String imagePath) {
        RequestParams params = new RequestParams(URL.PHOTO_UPLOAD);
        String token = readString("user-token_reLogIn", null);
        if (token != null) {

            params.addHeader("Authorization", "Bearer " + token);

        }
        params.addBodyParameter("file", imagePath);
        params.addBodyParameter("file", new File(imagePath));
        params.setMultipart(true);
        final Dialog upLoadDialog = freshDialog(this, "图片正在上传中...");
        upLoadDialog.show();

        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                upLoadDialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    UploadImg img = JSON.parseObject(returnData.data, UploadImg.class);

                    // With two selected images the slot follows the path's position in the list.
                    // Example: paths [a, b]; the response for b sets index 1 and fills
                    // ivPhotoSecond.
                    if (imagePaths.size() == 2) {
                        if (imagePath.equals(imagePaths.get(0))) {
                            jsonArray.set(0, img.id);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(0));
                            ivPhotoFirst.setImageBitmap(bitmap);
                        } else if (imagePath.equals(imagePaths.get(1))) {
                            jsonArray.set(1, img.id);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(1));
                            ivPhotoSecond.setImageBitmap(bitmap);
                        }
                    } else if (imagePaths.size() == 1) {
                        // With one selected image the slot follows flag: after tapping the right
                        // photo flag is 2, so the id goes to index 1 and the image to
                        // ivPhotoSecond.
                        if (flag == 1) {
                            jsonArray.set(0, img.id);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(0));
                            ivPhotoFirst.setImageBitmap(bitmap);
                        } else if (flag == 2) {
                            jsonArray.set(1, img.id);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(0));
                            ivPhotoSecond.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    // A failed upload leaves the slot at its previous value, so submitting stays
                    // blocked if that value was still 0.
                    ToastUtil.toast(RecycleUseActivity.this, returnData.message);
                }
            }
        });

    }
}
