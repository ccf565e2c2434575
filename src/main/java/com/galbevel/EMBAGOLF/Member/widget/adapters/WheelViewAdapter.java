package com.galbevel.EMBAGOLF.Member.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 接口 view的适配器
 */

public interface WheelViewAdapter {

    /**
     * 获取条目数量
     * @return
     */
    int getItemsCount();

    /**
     * 依据索引获取指定项目
     * @param index View项目
     * @param convertView 重用，可复用的转化view
     * @param parent 创建适配器绑定的向视图
     * @return
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空视图
     * @param convertView
     * @param parent
     * @return
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个dataSetObserver当该视图数据发生变更
     * dataSetObserver {@link DataSetObserver}
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 卸载先前已注册的一个DataSetObserver
     * observer {@link DataSetObserver}
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
