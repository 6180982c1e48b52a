/*
 * Wraps the buy-chapter dialog layout and finds each of its views by id once, when the binding is
 * built. The views cover the countdown, club list, pay area and the two top-up actions.
 */
package com.dradania.comic.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R

class DialogBuyChapterBinding(override val root: LinearLayout) : ViewBinding {
    val tvCountdown: TextView = root.findViewById(R.id.tv_countdown)
    val tvWithdraw: View = root.findViewById(R.id.tv_withdraw)
    val rvClub: RecyclerView = root.findViewById(R.id.rv_club)
    val layoutToPay: View = root.findViewById(R.id.layout_to_pay)
    val tvPopGoTopUpCoins: View = root.findViewById(R.id.tv_pop_go_top_up_coins)
    val tvPopGoTopUpTicket: View = root.findViewById(R.id.tv_pop_go_top_up_ticket)

    companion object {
        // Inflates with no parent, so the root gets no layout params from a container. The caller
        // must put the root into a window or parent itself.
        fun inflate(inflater: LayoutInflater) = DialogBuyChapterBinding(inflater.inflate(R.layout.dialog_buy_chapter, null) as LinearLayout)
    }
}
