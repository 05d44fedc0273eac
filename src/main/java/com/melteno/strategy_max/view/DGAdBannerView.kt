/*
 * Sizes and places a banner container inside a RelativeLayout parent. The companion converts the
 * shared bannerSize from dp to whole pixels, and getBannerLayoutParams combines that size with the
 * stored vertical and horizontal rules. The constructor applies these params once, and setPosition
 * rebuilds them only when the requested rules differ from the stored ones.
 */
package com.melteno.strategy_max.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.widget.RelativeLayout

import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdDips

class DGAdBannerView(context: Context) : RelativeLayout(context) {
    /**
     * setPosition compares against these stored rules so that layout params are rebuilt only on an
     * actual change.
     */
    var verticalRule = RelativeLayout.ALIGN_PARENT_BOTTOM
    var horizontalRule = RelativeLayout.ALIGN_PARENT_RIGHT

    fun setPosition(isTop: Boolean) {
        val vertical = if (isTop) RelativeLayout.ALIGN_PARENT_TOP else RelativeLayout.ALIGN_PARENT_BOTTOM
        val horizontal = RelativeLayout.CENTER_IN_PARENT
        val gravity = Gravity.CENTER
        setGravity(gravity)
        // Horizontal is always CENTER_IN_PARENT here, while the initial horizontal rule is
        // ALIGN_PARENT_RIGHT, so the first call rebuilds the params even when asking for bottom.
        if (verticalRule != vertical || horizontalRule != horizontal) {
            verticalRule = vertical
            horizontalRule = horizontal
            layoutParams = getBannerLayoutParams()
        }
    }

    private fun getBannerLayoutParams(): RelativeLayout.LayoutParams {
        val width = getBannerWidth(context)
        val height = getBannerHeight(context)
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        val bottomMargin = getBottomMargin()
        // getBottomMargin returns 0, so the rule branch is taken; the margin branch would place
        // the banner by top margin from the screen height, e.g. screen 1920, height 150, margin 50
        // gives topMargin 1720, and it needs the context to be an Activity.
        if (bottomMargin > 0) {
            val screenHeight = ViewUtils.getScreenSize(context as Activity).y
            layoutParams.topMargin = screenHeight - height - bottomMargin
        } else {
            layoutParams.addRule(verticalRule)
            // The vertical rule is added through the single-argument addRule, which sets it to
            // TRUE just like this explicit call.
            layoutParams.addRule(horizontalRule, RelativeLayout.TRUE)
        }

        return layoutParams
    }

    private fun getBottomMargin(): Int {
        return 0
    }

    companion object {
        /**
         * x is the width and y the height, both in dp; the float pixel result is truncated to Int.
         */
        var bannerSize: Point = DataTransferStation.bannerSize

        fun getBannerHeight(context: Context): Int {
            return DGAdDips.asFloatPixels(bannerSize.y, context).toInt()
        }

        fun getBannerWidth(context: Context): Int {
            return DGAdDips.asFloatPixels(bannerSize.x, context).toInt()
        }
    }

    init {
        layoutParams = getBannerLayoutParams()
    }
}
