/*
 * Moves the joint fragment's header as the nested scroll view scrolls, in one of two modes fixed
 * at construction. Mode 1 passes the bottom edge of bgUserContent and the vertical offset to the
 * fragment's onScroll callback, if one is set. Mode 0 cross-fades flTopBlack in and fl out as the
 * offset nears the content's top minus the status bar height. Once the fade is complete, it sets
 * system UI flags on Android M and later. Any other mode does nothing.
 */
package com.dradania.comic.mvvm.view.fragment

import android.os.Build
import android.view.View
import androidx.core.widget.NestedScrollView
import com.library.core.base.BaseActivity

/**
 * 滑動視圖移動效果
 */
internal class JoIntFragmentScrollListener(private val mode: Int,private val target:JoIntFragment):
        NestedScrollView.OnScrollChangeListener{

    override fun onScrollChange(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
    ) {
        // Mode 1 only reports the content bottom and scroll offset to the callback, while mode 0
        // fades the top bars here.
        when(mode){
            1->{//回傳內容區底部位置與滑動距離
                var action = target.onScroll
                if (action != null) {
                    action.invoke(target.binding.bgUserContent.top + target.binding.bgUserContent.height,scrollY)
                }
            }
            0->{//區塊滑動
                val top = target.binding.bgUserContent.top
                val activity = target.activity!!
                val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                // The value is -1 when the platform dimension is missing, which makes the divisor
                // top + 1.
                val statusBarHeight = if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else -1
                // This is the fraction already scrolled. With top 600 and status bar 60, a scrollY
                // of 270 gives 0.5, so both bars are half visible; the cap keeps alpha at 1 once
                // scrolled further.
                var f = scrollY.toFloat()/(top - statusBarHeight)
                if (f > 1) f = 1f
                target.binding.flTopBlack.alpha = f
                target.binding.fl.alpha = 1 - f

                // Flags are set only at full fade: a light status bar when the activity is not
                // full screen, otherwise stable layout. This listener never clears them when
                // scrolling back.
                if (f == 1f){
                    val act = target.activity as BaseActivity<*>
                    if (!act.isFullScreen) {
                        with(target.activity!!){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }
                    }
                    else if (act.isFullScreen) {
                        with(target.activity!!) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            }
                        }

                    }
                }


            }
        }

    }
}
