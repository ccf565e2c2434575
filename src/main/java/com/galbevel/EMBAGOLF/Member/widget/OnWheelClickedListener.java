package com.galbevel.EMBAGOLF.Member.widget;

/**
 * WheelView item click listener interface
 *
 */
public interface OnWheelClickedListener {
    /**
     * 当WheelView条目被点击时候调用
     * index WheelView项索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
