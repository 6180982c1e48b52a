/*
 * Dialog whose binding is inflated at construction, so getVb works before show. On creation it
 * sets the content, routes both top-up taps to one BuyChapterDialogUpdateClick, and calls
 * runCountdown.
 */
package com.dradania.comic.mvvm.view.widget.dialog

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentDialog
import com.dradania.comic.databinding.DialogBuyChapterBinding
import kotlinx.coroutines.Job

class BuyChapterDialog(activity: Activity, var countdown: Long) : ComponentDialog(activity) {
    private val vb = DialogBuyChapterBinding.inflate(activity.layoutInflater)
    var timerJob: Job? = null

    fun getVb() = vb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vb.root)
        val click = BuyChapterDialogUpdateClick(this)
        vb.tvPopGoTopUpCoins.setOnClickListener(click)
        vb.tvPopGoTopUpTicket.setOnClickListener(click)
        runCountdown()
    }
}
