/*
 * Collects a kindergarten application, with a business-licence photo chosen through
 * ImageSelectorActivity. The photo is uploaded as soon as it is picked, and the server's image id
 * is kept at index 0 of photoArray. On submit, the text fields are checked in a fixed order and
 * the toast names the first empty one. The photo is checked after them, and then the form is
 * posted with the token as a Bearer header. A successful post closes the screen, and the server's
 * message is shown either way.
 */
package com.cyvano.zhs.activity.applyGarden;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class ApplyGarendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * etInvitedBy is the only optional field; it is sent only when it is not blank.
     */
    private EditText etGardenName, etGardenAddress, etPeopleSum, etHolderName, etHolderPhone, etInvitedBy;
    private ImageView ivLicense;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_garend;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我要申请");
        findAndSetListener(R.id.iv_back);
        findAndSetListener(R.id.bt_apply_submit);
        findAndSetListener(R.id.re_license);
        ivLicense = (ImageView) findViewById(R.id.iv_license);
        findWidget();
    }

    private void findWidget() {
        etGardenName = (EditText) findViewById(R.id.et_garden_name);
        etGardenAddress = (EditText) findViewById(R.id.et_garden_address);
        etPeopleSum = (EditText) findViewById(R.id.et_people_sum);
        etHolderName = (EditText) findViewById(R.id.et_holder_name);
        etHolderPhone = (EditText) findViewById(R.id.et_holder_phone);
        etInvitedBy = (EditText) findViewById(R.id.et_invited_by);
    }

    /**
     * Returns the view so callers can keep it, though initView ignores the return value.
     */
    private View findAndSetListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_license:
                initChoosePhotoItt();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(this);
                break;
            case R.id.bt_apply_submit://提交资料
                checkCanSubmit();
                break;
        }
    }

    /**
     * Every value is trimmed first, so a field holding only spaces counts as empty.
     */
    private void checkCanSubmit() {
        String gardenName = etGardenName.getText().toString().trim();
        String gardenAddress = etGardenAddress.getText().toString().trim();
        String peopleSum = etPeopleSum.getText().toString().trim();
        String holderName = etHolderName.getText().toString().trim();
        String holderPhone = etHolderPhone.getText().toString().trim();
        String invitedBy = etInvitedBy.getText().toString().trim();
        if (gardenName.isEmpty()) {
            ToastUtil.toast(this, "请填写“幼儿园名称”！");
        } else if (gardenAddress.isEmpty()) {
            ToastUtil.toast(this, "请填写“幼儿园地址”！");
        } else if (peopleSum.isEmpty()) {
            ToastUtil.toast(this, "请填写“在园人数”！");
        } else if (holderName.isEmpty()) {
            ToastUtil.toast(this, "请填写“法人姓名”！");
        } else if (holderPhone.isEmpty()) {
            ToastUtil.toast(this, "请填写“联系方式”！");
        } else if (photoArray != null && ((int) photoArray.get(0)) != 0) {

            RequestParams params = new RequestParams(URL.APPLY_GARDEN);
            params.addBodyParameter("name", gardenName);
            params.addBodyParameter("address", gardenAddress);
            params.addBodyParameter("qty_of_children", peopleSum);
            params.addBodyParameter("telephone", holderPhone);
            params.addBodyParameter("name_of_leader", holderName);
            if (!invitedBy.isEmpty()) {
                params.addBodyParameter("invited_by", invitedBy);
            }
            // The array is sent as its JSON text; for example, after an upload returned id 57 the
            // value is "[57]".
            params.addBodyParameter("files", String.valueOf(photoArray));
            // 请求头填充token
            String token = readString("user-token_reLogIn", null);
            params.addHeader("Authorization", "Bearer " + token);
            //上传数据
            submit(params);
        } else {
            ToastUtil.toast(this, "请选择“营业执照照片”！");
        }
    }

    private void submit(RequestParams params) {
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    // Closes the activity by class rather than by instance; the toast below runs
                    // on success and failure alike.
                    ZhsApplication.getInstance().finishActivity(ApplyGarendActivity.class);
                }
                ToastUtil.toast(ApplyGarendActivity.this, returnData.message);
            }
        });
    }

    //上传图片
    JSONArray photoArray;
    public void initChoosePhotoItt() {
        int selectedMode = 0;
        boolean showCamera = true;
        // One image, with the camera option shown; the selector returns its paths under
        // "select_result".
        int maxNum = 1;

        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);

        startActivityForResult(intent, 0x02);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any RESULT_OK result is read as an image selection,
        // and only the first path is used, matching the limit of one set above.
        if (resultCode == RESULT_OK) {
            ArrayList<String> filePathList = data.getStringArrayListExtra("select_result");
            String imgPath = filePathList.get(0);
            upLoadPhoto(imgPath);
        }
    }

    public void upLoadPhoto(final String imagePath) {
        // Created lazily with the 0 marker, so checkCanSubmit sees "no photo yet" until this
        // upload succeeds.
        if (photoArray == null) {
            photoArray = new JSONArray();
            photoArray.set(0, 0);
        }
        RequestParams params = new RequestParams(URL.PHOTO_UPLOAD);
        String token = readString("user-token_reLogIn", null);
        if (token != null) {// 请求头
            params.addHeader("Authorization", "Bearer " + token);
        }
        params.addBodyParameter("file", imagePath);
        params.addBodyParameter("file", new File(imagePath));
        // Multipart is turned on so that the File value under "file" is sent as a file part.
        params.setMultipart(true);
        // The dialog is dismissed in the callback whatever status comes back.
        final Dialog dialog = freshDialog(this, "图片正在上传中...");
        dialog.show();
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                dialog.dismiss();
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    UploadImg img = JSON.parseObject(returnData.data, UploadImg.class);
                    // A new upload overwrites the previous id, so only the last licence photo is
                    // submitted; the preview is decoded from the local path, not downloaded.
                    photoArray.set(0, img.id);
                    ivLicense.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                } else {
                    ToastUtil.toast(ApplyGarendActivity.this, returnData.message);
                }
            }
        });
    }
}
