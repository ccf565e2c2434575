package com.galbevel.EMBAGOLF.Member.widget;

/**
 * Adapter that works on strings. getMaximumLength reports the longest item length in characters.
 */
public interface WheelAdapter {

    /**
     * 获取条目数
     * @return
     */
    int getItemsCount();

    /**
     * 获取指定位置的条目内容
     * @param index 索引
     * @return
     */
    String getItem(int index);


    /**
     * 获取条目字符数最大长度
     * @return
     */
    int getMaximumLength();
}
