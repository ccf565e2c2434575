package com.galbevel.EMBAGOLF.Member.pickerview.listener;

/**
 * WheelView item selected listener
 */

public interface OnItemSelectedListener {
    /**
     * Receives the index of the newly selected wheel item, not the item object.
     */
    void onItemSelected(int index);
}
