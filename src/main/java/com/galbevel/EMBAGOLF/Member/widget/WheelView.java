/*
 * A vertical picker that shows five adapter views centred on a current index and rebuilds all of
 * them when that index or the adapter data changes. setCurrentItem is the only place the index
 * changes: it clamps, rebuilds and notifies change listeners, and both setViewAdapter and dragging
 * go through it. A drag past the touch slop steps the index by whole item heights and tells scroll
 * listeners when it starts and ends; a tap reports the tapped row to click listeners.
 */
package com.galbevel.EMBAGOLF.Member.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.galbevel.EMBAGOLF.Member.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滾輪
 * 顯示 VISIBLE_ITEMS 個項目，目前項目在中間；超出範圍的位置用 getEmptyItem。
 * 拖曳以整個項目為單位移動目前項目，點一下回報被點的項目索引。
 */
public class WheelView extends LinearLayout {

    /** 可見項目數（單數，目前項目在中間） */
    static final int VISIBLE_ITEMS = 5;

    WheelViewAdapter viewAdapter;
    int currentItem = 0;

    List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    // 拖曳狀態
    float downY;
    /**
     * The item index when the finger went down. Each move is measured from here and from downY,
     * not from the previous move.
     */
    int downItem;
    boolean isScrolling;
    int touchSlop;

    // 資料變更時重畫
    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Re-clamps the index to the new item count, which can fire onChanged. rebuildItems still
        // follows because setCurrentItem only rebuilds when the index actually changes.
        setCurrentItem(currentItem);
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 設定目前項目（限在 0 到最後一項），變更時通知 onChanged(舊, 新) */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Clamp example: with 10 items, 12 becomes 9 and -3 becomes 0. With no adapter or 0 items,
        // count - 1 is -1, so the index ends at 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    // 依目前項目重建可見的項目
    void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Builds slots currentItem-2 through currentItem+2. At currentItem 0 the first two slots
        // are empty items, which keeps the current item in the middle slot.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View item = (i >= 0 && i < count) ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            // A null item becomes a blank View so that all five slots still get their share of the
            // height.
            if (item == null) {
                item = new View(getContext());
            }
            // Height 0 with weight 1 splits the wheel's height evenly among the five children,
            // which is what getItemHeight assumes.
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    int getItemHeight() {
        return getHeight() / VISIBLE_ITEMS;
    }

    // 觸控都由滾輪處理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                isScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getY();
                if (!isScrolling && Math.abs(distance) > touchSlop) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrolling) {
                    // Example: with item height 100 px, a drag up of 160 px gives round(1.6) = 2,
                    // so the index becomes downItem + 2; dragging back down lowers it again.
                    setCurrentItem(downItem + Math.round(distance / getItemHeight()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && viewAdapter != null) {
                    // With item height 100 and a tap at y = 30, the tap falls in slot 0, so the
                    // reported index is currentItem - 2. Taps on empty slots outside the data are
                    // not reported.
                    int index = currentItem + (int) (event.getY() / getItemHeight()) - VISIBLE_ITEMS / 2;
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        return true;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }
}
