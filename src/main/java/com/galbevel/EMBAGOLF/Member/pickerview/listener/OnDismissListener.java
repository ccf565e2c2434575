package com.galbevel.EMBAGOLF.Member.pickerview.listener;

/**
 * Called when a dialog is dismissed. The caller decides what the argument object is.
 */
public interface OnDismissListener {

    /**
     * Dismiss the dialog
     * @param object
     */
    void onDismiss(Object object);
}
