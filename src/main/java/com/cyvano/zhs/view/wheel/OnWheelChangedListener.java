package com.cyvano.zhs.view.wheel;

//滚轮选中项改变的监听
public interface OnWheelChangedListener {
    /**
     * Called when the item in the middle of the wheel changes.
     *
     * @param wheel    the wheel that changed
     * @param oldValue the index shown before
     * @param newValue the index shown now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
