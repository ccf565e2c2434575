package com.galbevel.EMBAGOLF.Member.widget;

/**
 * 当WheelView更改时接口
 */
public interface OnWheelChangedListener {
    /**
     * 调用该方法的WheelView方法，传递旧项和新WheelView项
     * oldValue {@link WheelView}
     * newValue {@link WheelView}
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
