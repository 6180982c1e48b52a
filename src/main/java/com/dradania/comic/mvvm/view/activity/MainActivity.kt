/*
 * Hosts the two main pages, home and shelf. Both fragments are added once, and two tab views
 * toggle which one is visible. Every resume posts event 133 on EventBus.
 */
package com.dradania.comic.mvvm.view.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.base.tools.event.MessageEvent
import com.dradania.comic.R
import com.dradania.comic.mvvm.view.fragment.HomeFragmentBottom
import com.dradania.comic.mvvm.view.fragment.ShelfFragment
import org.greenrobot.eventbus.EventBus

class MainActivity : FragmentActivity() {
    /**
     * show() assumes exactly two entries, so 1 - index is always the other page.
     */
    private val pages = listOf<Fragment>(HomeFragmentBottom(), ShelfFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val transaction = supportFragmentManager.beginTransaction()
        // Both pages are added up front with the shelf hidden, so switching tabs keeps each page's
        // state instead of recreating it.
        pages.forEach { transaction.add(R.id.main_container, it) }
        transaction.hide(pages[1]).commitNow()
        findViewById<android.view.View>(R.id.tv_home).setOnClickListener { show(0) }
        findViewById<android.view.View>(R.id.tv_shelf).setOnClickListener { show(1) }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(MessageEvent(133, null))
    }

    private fun show(index: Int) {
        // Uses commit rather than commitNow, so the switch runs asynchronously.
        supportFragmentManager.beginTransaction().show(pages[index]).hide(pages[1 - index]).commit()
    }
}
