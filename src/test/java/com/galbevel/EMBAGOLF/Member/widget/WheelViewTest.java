/*
 * Drives a WheelView with hand-made touch events over a 100 by 500 layout and records what its
 * scrolling, changing and clicking listeners report in one events list. The adapter wraps a list
 * of strings as TextViews, uses "-" for empty rows, and registers with a shared DataSetObservable,
 * so the test can edit an item and notify the wheel. texts reads the wheel's child rows back as a
 * space-separated string, which shows the items on screen.
 */
package com.galbevel.EMBAGOLF.Member.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Member.widget.adapters.WheelViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    /**
     * Every listener appends here, so the order of entries is the order of the callbacks.
     */
    final List<String> events = new ArrayList<>();
    final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
    /**
     * Shared by every adapter built with adapter, so notifyChanged reaches whichever one the wheel
     * holds.
     */
    final DataSetObservable observable = new DataSetObservable();

    /** Five visible rows of 100 px; the current item sits in the middle row (y 200..300). */
    @Test
    public void dragMovesByWholeItemsAndTapReportsTheItem() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(adapter(items));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) { events.add("start"); }
            public void onScrollingFinished(WheelView w) { events.add("finish"); }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView w, int itemIndex) { events.add("click " + itemIndex); }
        });
        // The wheel has no child rows to read until it has been measured and laid out.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 500);
        // Item 0 sits in the middle row, so the two rows above it are empty.
        assertEquals("- - a b c", texts(wheel));

        touch(wheel, MotionEvent.ACTION_DOWN, 250);
        touch(wheel, MotionEvent.ACTION_MOVE, 130);   // 1.2 items up
        touch(wheel, MotionEvent.ACTION_MOVE, 40);    // 2.1 items up
        // The drag covers 210 px, or 2.1 rows, and only whole items count, so release settles on
        // item 2, with the change reported one step at a time: 0>1, then 1>2.
        touch(wheel, MotionEvent.ACTION_UP, 40);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("a b c d e", texts(wheel));

        // A touch with no movement is a click: y 350 is in the row under the middle one, so
        // current item 2 plus one gives item 3, and no change is reported.
        touch(wheel, MotionEvent.ACTION_DOWN, 350);   // the row below the middle: item 3
        touch(wheel, MotionEvent.ACTION_UP, 350);
        assertEquals(Arrays.asList("start", "0>1", "1>2", "finish", "click 3"), events);

        // Editing the backing list and notifying makes the wheel rebuild its rows with the new
        // text.
        items.set(2, "C");
        observable.notifyChanged();
        assertEquals("a b C d e", texts(wheel));

        // With only two items, current item 2 is out of range and drops to the last item, 1, which
        // is reported as 2>1; y now fills the middle row.
        wheel.setViewAdapter(adapter(Arrays.asList("x", "y")));   // shorter than the current item
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("- x y - -", texts(wheel));
        assertEquals("2>1", events.get(events.size() - 1));
    }

    WheelViewAdapter adapter(final List<String> list) {
        return new WheelViewAdapter() {
            public int getItemsCount() { return list.size(); }
            // A new TextView on each call, so convertView is never reused.
            public View getItem(int index, View convertView, ViewGroup parent) { return label(list.get(index)); }
            public View getEmptyItem(View convertView, ViewGroup parent) { return label("-"); }
            public void registerDataSetObserver(DataSetObserver observer) { observable.registerObserver(observer); }
            public void unregisterDataSetObserver(DataSetObserver observer) { observable.unregisterObserver(observer); }
        };
    }

    TextView label(String text) {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setText(text);
        return tv;
    }

    static String texts(WheelView wheel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) wheel.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    static void touch(View view, int action, float y) {
        // x 50 is the middle of the 100 px width; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
