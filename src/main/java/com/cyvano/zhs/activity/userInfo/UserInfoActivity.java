/*
 * Profile screen that shows the signed-in customer's avatar, nickname, baby details, kindergarten
 * and interests, all read from the customer object held by ZhsApplication. Every clickable view,
 * including those inside the two dialogs it builds, reports to the single onClick, which either
 * opens another screen or starts an edit. Name and avatar edits are posted to URL.UPDATE with the
 * stored bearer token. When the reply's status is 1, the returned customer replaces the global
 * one, is written to the "customer" file and refreshes the matching view. initWidget runs at
 * creation and again on every restart.
 */
package com.cyvano.zhs.activity.userInfo;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.ChooseIntersetsActivity;
import com.cyvano.zhs.activity.FindTeacherActivity;
import com.cyvano.zhs.activity.InputBabyDateActivity;
import com.cyvano.zhs.activity.SettingActivity;
import com.cyvano.zhs.adapter.BabyInterestsAdapter;
import com.cyvano.zhs.imageSelector.ImageSelectorActivity;
import com.cyvano.zhs.model.Baby;
import com.cyvano.zhs.model.ClassInfo;
import com.cyvano.zhs.model.Customer;
import com.cyvano.zhs.model.Images;
import com.cyvano.zhs.model.Interest;
import com.cyvano.zhs.model.ReturnData;
import com.cyvano.zhs.model.School;
import com.cyvano.zhs.utils.FileUtils;
import com.cyvano.zhs.utils.GetData;
import com.cyvano.zhs.utils.HttpUtil;
import com.cyvano.zhs.utils.ImageLodaUtils;
import com.cyvano.zhs.utils.ToastUtil;
import com.cyvano.zhs.view.GridViewIn;
import com.cyvano.zhs.view.RoundImageView;
import com.cyvano.zhs.utils.URL;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView ivUserPhoto;
    /**
     * Set only when the name dialog is built, and read by the bt_save branch, so a save can only
     * come from that dialog.
     */
    private EditText etName;
    /**
     * A new Dialog is created on each show, so this field holds the most recent instance.
     */
    private Dialog editNameDialog;//修改名字
    private Dialog editWhatDialog;//选择修改名字还是图像
    private TextView tvUserName;
    private TextView tvBabyName;
    private TextView tvBabyBirth;
    private TextView tvBabyGender;
    private TextView tvBabyGarden;
    private GridViewIn gvInterest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Binds every row and the setting button to this activity as click listener, keeps the text
     * views that initWidget fills, then fills them.
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivUserPhoto = (RoundImageView) findViewById(R.id.rv_user_photo);
        findViewById(R.id.ll_user_info).setOnClickListener(this);
        findViewById(R.id.ll_baby_name).setOnClickListener(this);
        findViewById(R.id.ll_baby_birth).setOnClickListener(this);
        findViewById(R.id.ll_baby_gender).setOnClickListener(this);
        findViewById(R.id.ll_baby_garden).setOnClickListener(this);
        findViewById(R.id.re_baby_interest).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        tvUserName = (TextView) findViewById(R.id.tv_user_nickname);
        tvBabyName = (TextView) findViewById(R.id.tv_baby_name);
        tvBabyBirth = (TextView) findViewById(R.id.tv_baby_birth);
        tvBabyGender = (TextView) findViewById(R.id.tv_baby_sex);
        tvBabyGarden = (TextView) findViewById(R.id.tv_baby_garden);
        gvInterest = (GridViewIn) findViewById(R.id.gv_interest);
        initWidget();
    }

    /**
     * Copies the global customer into the views. The customer and its interests list must be
     * non-null, while avatar, baby, school and class are each optional; when one is missing, its
     * view is left unchanged.
     */
    private void initWidget() {
        Customer customer = ZhsApplication.getInstance().customer;
        Images avatar = customer.avatar;
        if (avatar != null) {
            ImageLodaUtils.loadImage(ivUserPhoto, avatar);
        }
        tvUserName.setText(customer.name);
        Baby baby = customer.baby;
        if (baby != null) {
            tvBabyName.setText(baby.name);
            tvBabyBirth.setText(baby.birthday);
            // "male" and "female" map to display labels, and any other value leaves the previous
            // text; baby.gender must be non-null here.
            if (baby.gender.equals("male")) {
                tvBabyGender.setText("小王子");
            } else if (baby.gender.equals("female")) {
                tvBabyGender.setText("小公主");
            }
        }
        School school = customer.school_info;
        ClassInfo classInfo = customer.school_class_info;
        if (school != null && classInfo != null) {
            // The school and class names are joined with no separator and shown only when both are
            // present.
            tvBabyGarden.setText(school.name + classInfo.name);
        }
        List<Interest> interestList = customer.interests;
        // An empty list sets no adapter, so an adapter set by an earlier call stays on the grid.
        if (interestList.size() != 0) {
            gvInterest.setAdapter(new BabyInterestsAdapter(this, interestList));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the global customer, so any change made to it while this screen was stopped is
        // shown on return.
        initWidget();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page and both dialogs, dispatching on view id; ids with no case,
        // such as the name field's own click, are ignored.
        switch (v.getId()) {
            case R.id.bt_save:
                // Trimming makes a name of only spaces count as empty; an empty name shows a toast
                // and returns with the dialog still open.
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtil.toast(this, "不能为空呦");
                    return;
                }
                RequestParams params = new RequestParams(URL.UPDATE);
                params.addBodyParameter("name", name);
                changeAInfo(params);
                // The dialog closes as soon as the request is sent; the reply is handled later in
                // changeAInfo's callback.
                editNameDialog.dismiss();
                break;
            case R.id.iv_back:
                ZhsApplication.getInstance().finishActivity(UserInfoActivity.class);
                break;
            // The birth, gender and name rows all open the same baby input screen through
            // initInputBabyDateItt.
            case R.id.ll_baby_birth:
                initInputBabyDateItt();
                break;
            case R.id.ll_baby_garden:
                Intent findTeacherItt = new Intent(this, FindTeacherActivity.class);
                // fromFlag 1 is passed to every screen opened from here except settings.
                findTeacherItt.putExtra("fromFlag", 1);
                startActivity(findTeacherItt);
                break;
            case R.id.ll_baby_gender:
                initInputBabyDateItt();
                break;
            case R.id.ll_baby_name:
                initInputBabyDateItt();
                break;
            case R.id.ll_user_info:
                editWhatDialogShow();
                break;
            case R.id.re_baby_interest:
                Intent chooseInterestItt = new Intent(this, ChooseIntersetsActivity.class);
                chooseInterestItt.putExtra("fromFlag", 1);
                startActivity(chooseInterestItt);
                break;
            case R.id.tv_change_name:
                // The chooser is dismissed before the next step opens, so only one dialog is on
                // screen.
                editWhatDialog.dismiss();
                editNameDialogShow();
                break;
            case R.id.tv_change_photo:
                editWhatDialog.dismiss();
                initChoosePhotoItt();
                break;
            case R.id.tv_setting:
                Intent settingItt = new Intent(this, SettingActivity.class);
                startActivity(settingItt);
                break;
        }
    }

    /**
     * 打开宝宝信息输入页
     */
    private void initInputBabyDateItt() {
        Intent inputBabyDataItt = new Intent(this, InputBabyDateActivity.class);
        inputBabyDataItt.putExtra("fromFlag", 1);
        startActivity(inputBabyDataItt);
    }

    /**
     * Adds the stored token as a bearer header and posts the given parameters. When the reply's
     * status is 1, it parses the data as the new customer, installs it globally, updates the
     * nickname label and writes it to the "customer" file; the server message is toasted either
     * way.
     */
    private void changeAInfo(RequestParams params) {
        final String token = readString("user-token_reLogIn", null);
        params.addHeader("Authorization", "Bearer " + token);
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Customer customer = JSON.parseObject(returnData.data, Customer.class);
                    ZhsApplication.getInstance().customer = customer;
                    tvUserName.setText(customer.name);
                    FileUtils.writeObjectFile("customer", customer);
                }
                ToastUtil.toast(UserInfoActivity.this, returnData.message);
            }
        });
    }

    /**
     * Builds a fresh dialog each time; etName and the save button belong to this instance, so
     * bt_save reads the dialog currently shown.
     */
    private void editNameDialogShow() {
        editNameDialog = new Dialog(this, R.style.ChangeWhatDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_user_info, null);
        etName = (EditText) view.findViewById(R.id.et_user_name);
        etName.setOnClickListener(this);
        view.findViewById(R.id.bt_save).setOnClickListener(this);
        editNameDialog.setContentView(view);
        editNameDialog.setCancelable(true);
        editNameDialog.show();
    }

    /**
     * Builds a fresh chooser whose photo and name entries both route back to onClick.
     */
    private void editWhatDialogShow() {
        editWhatDialog = new Dialog(this, R.style.ChangeWhatDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chang_what, null);
        view.findViewById(R.id.tv_change_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_change_name).setOnClickListener(this);
        editWhatDialog.setContentView(view);
        editWhatDialog.setCancelable(true);
        editWhatDialog.show();
    }

    /**
     * Asks the image selector for one picture with the camera allowed and count mode 0, under
     * request code 2.
     */
    private void initChoosePhotoItt() {
        boolean showCamera = true;
        int maxNum = 1;
        int selectedMode = 0;
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode; the first path in "select_result" is
        // uploaded.
        if (resultCode == RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("select_result");
            upLoadPhoto(list.get(0));
        }
    }

    /**
     * Sends the picked file as a multipart "file" field to the same UPDATE endpoint, adding the
     * bearer header only when a token is stored. On success it reloads the avatar from the
     * returned customer and persists it without a toast; on failure it toasts the server message.
     */
    private void upLoadPhoto(String imagePath) {
        RequestParams params = new RequestParams(URL.UPDATE);
        String token = readString("user-token_reLogIn", null);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token);
        }
        params.addBodyParameter("file", new File(imagePath));
        params.setMultipart(true);
        HttpUtil.HTTPPost(this, params, new GetData() {
            @Override
            public void getString(String strData) {
                ReturnData returnData = JSON.parseObject(strData, ReturnData.class);
                if (returnData.status == 1) {
                    Customer customer = JSON.parseObject(returnData.data, Customer.class);
                    ZhsApplication.getInstance().customer = customer;
                    ImageLodaUtils.loadImage(ivUserPhoto, customer.avatar);
                    FileUtils.writeObjectFile("customer", customer);
                } else {
                    ToastUtil.toast(UserInfoActivity.this, returnData.message);
                }
            }
        });
    }

}
