/*
 * Screen that only supplies its edit-user-info layout to BaseActivity and sets up no views of its
 * own.
 */
package com.cyvano.zhs.activity.userInfo;

import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;

public class EditUserInfoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public void initView() {
    }

}
