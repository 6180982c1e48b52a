package com.dradania.comic.mvvm.view.widget.dialog

import android.view.View

import com.dradania.comic.R

/**
 * Any view id, including both top-up buttons, ends in a NullPointerException.
 */
class BuyChapterDialogUpdateClick(private val update: BuyChapterDialogUpdate4) : (View) -> Unit {
    // Every branch ends in a null dereference
    override fun invoke(view: View) {
        when (view.id) {
            R.id.tv_pop_go_top_up_coins -> {
                throw NullPointerException()
            }
            R.id.tv_pop_go_top_up_ticket -> {
                throw NullPointerException()
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
