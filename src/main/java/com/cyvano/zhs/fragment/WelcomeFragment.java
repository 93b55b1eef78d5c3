/*
 * One page of a three-page guide: the "WHICH" argument chooses background 1, 2 or 3, and only page
 * 3 makes the enter button visible; the button opens login.
 */
package com.cyvano.zhs.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvano.zhs.BaseFragment;
import com.cyvano.zhs.R;
import com.cyvano.zhs.ZhsApplication;
import com.cyvano.zhs.activity.LogInActivity;

/**
 * 欢迎页
 */

public class WelcomeFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void initView(View view) {
        // Needs an arguments Bundle holding "WHICH"; values other than 1 to 3 set no background
        // here.
        int page = getArguments().getInt("WHICH");
        Button btEnter = (Button) view.findViewById(R.id.bt_enter);
        btEnter.setOnClickListener(this);
        LinearLayout rlWelcome = (LinearLayout) view.findViewById(R.id.rl_welcome);

        switch (page) {
            case 1:
                rlWelcome.setBackgroundResource(R.drawable.guide11);
                break;
            case 2:
                rlWelcome.setBackgroundResource(R.drawable.guide22);
                break;
            case 3:
                btEnter.setVisibility(View.VISIBLE);
                rlWelcome.setBackgroundResource(R.drawable.guide33);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent loginIntent = new Intent(getActivity(), LogInActivity.class);
        startActivity(loginIntent);
        // After login has been started, the application object is asked to finish the hosting
        // activity.
        ZhsApplication.getInstance().finishActivity(getActivity());

    }
}
