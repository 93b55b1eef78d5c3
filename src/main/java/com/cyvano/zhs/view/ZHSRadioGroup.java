package com.cyvano.zhs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

//底部导航的RadioGroup
public class ZHSRadioGroup extends RadioGroup {
    private OnCheckedChangeListener listener;

    public ZHSRadioGroup(Context context) {
        super(context);
    }

    public ZHSRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Checks the button with this id without telling the listener: the page already shows it, so
     * the listener must not switch the pager again.
     */
    public void setCheckedStateForView(int id) {
        super.setOnCheckedChangeListener(null);
        check(id);
        super.setOnCheckedChangeListener(listener);
    }
}
