/*
 * Maps a popup gravity to a slide animation resource, picking the in or out variant by the flag;
 * any gravity other than Gravity.BOTTOM yields INVALID.
 */
package com.galbevel.EMBAGOLF.Member.pickerview.utils;

import android.view.Gravity;

import com.galbevel.EMBAGOLF.R;

/**
 * 动画工具类
 */

public class PickerViewAnimateUtil {
    /**
     * Returned in place of an animation resource, so callers must check for -1 before using the
     * result.
     */
    private static final int INVALID = -1;

    /**
     * 获取弹出退出动画
     *
     * @param gravity
     * @param isInAnimation
     * @return
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
