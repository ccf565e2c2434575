package com.galbevel.EMBAGOLF.Member.widget;

/**
 * WheelView滚动监听器接口
 *
 */
public interface OnWheelScrollListener {
    /**
     * 调用方法当滚动开始
     * {@link WheelView}
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 调用完成时呼叫
     * {@link WheelView}
     */
    void onScrollingFinished(WheelView wheel);
}
