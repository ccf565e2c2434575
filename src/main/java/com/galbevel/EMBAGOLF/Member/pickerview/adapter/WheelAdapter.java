package com.galbevel.EMBAGOLF.Member.pickerview.adapter;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter<T> {
    /**
     * 获取数据条目
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * 获取条目对象
     *
     * @param index the item index
     * @return the wheelview item object
     */
    T getItem(int index);

    /**
     * 获取条目索引
     *
     * @param o the item object
     * @return label index
     */
    int indexOf(T o);
}
