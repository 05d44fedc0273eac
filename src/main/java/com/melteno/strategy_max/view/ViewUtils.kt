/*
 * Supplies the layer that hosts ads and the size used to place them. getAdParentLayout attaches a
 * full-size RelativeLayout to the activity content view and, after its first layout pass, caches
 * its measured size. getScreenSize then returns that cached size instead of the display's real
 * size. A content view can be preset through setContentView; it is held weakly, and
 * android.R.id.content is used when none is set or it has been collected.
 */
package com.melteno.strategy_max.view

import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import java.lang.ref.WeakReference

object ViewUtils {
    /**
     * Held weakly so a view set through setContentView can still be released with its activity.
     */
    private var contentViewRef: WeakReference<View>? = null

    fun setCachedSize(cachedSize: Point?) {
        ViewUtils.cachedSize = cachedSize
    }

    private var cachedSize: Point? = null

    /**
     * Before any ad parent has finished a global layout, or after setCachedSize(null), this reads
     * the real display size; afterwards it returns the ad parent's measured width and height.
     */
    fun getScreenSize(activity: Activity): Point {
        if (cachedSize != null) {
            return cachedSize!!
        } else {
            val outPoint = Point()
            activity.windowManager.defaultDisplay.getRealSize(outPoint)
            return outPoint
        }
    }

    private fun getContentView(activity: Activity): View {
        if (contentViewRef != null) {
            val contentView = contentViewRef!!.get()
            if (contentView != null) {
                return contentView
            }
        }

        return activity.findViewById(android.R.id.content)
    }

    fun getAdParentLayout(activity: Activity): RelativeLayout {
        val adParentLayout = RelativeLayout(activity)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adParentLayout.layoutParams = layoutParams

        val contentView = getContentView(activity)
        (contentView as ViewGroup).addView(adParentLayout)

        val observer = adParentLayout.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback, so each created parent writes the cache once, and
                // the most recent one to lay out wins.
                observer.removeOnGlobalLayoutListener(this)
                val cachedWidth = adParentLayout.measuredWidth
                val cachedHeight = adParentLayout.measuredHeight
                ViewUtils.setCachedSize(Point(cachedWidth, cachedHeight))
            }
        })
        return adParentLayout
    }

    fun setContentView(contentView: View) {
        contentViewRef = WeakReference<View>(contentView)
    }
}
