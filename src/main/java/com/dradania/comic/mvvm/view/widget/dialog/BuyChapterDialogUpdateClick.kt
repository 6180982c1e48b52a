/*
 * Maps a clicked view's id to navigation, starting VipActivity through ActivityStack rather than
 * from the dialog itself.
 */
package com.dradania.comic.mvvm.view.widget.dialog

import android.view.View

import com.dradania.comic.R
import com.dradania.comic.mvvm.view.activity.VipActivity
import kit.base.common.util.ActivityStack

/**
 * Both top-up buttons open the top-up screen; any other view id does nothing.
 */
class BuyChapterDialogUpdateClick(private val update: BuyChapterDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        // Dispatch uses only view.id, so one handler instance can serve several views.
        when (view.id) {
            R.id.tv_pop_go_top_up_coins -> {
                ActivityStack.startActivity(VipActivity::class.java)
            }
            R.id.tv_pop_go_top_up_ticket -> {
                ActivityStack.startActivity(VipActivity::class.java)
            }
            else -> {
            }
        }
    }
}
