/*
 * Hosts a JoIntFragment in a FrameLayout built in code and hands it the pay extra. It also posts
 * EventBus messages: 133 on every resume, and 134 once, after the root's queued post runs
 * following the fragment commit.
 */
package com.dradania.comic.mvvm.view.activity

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.base.tools.event.MessageEvent
import com.dradania.comic.R
import com.dradania.comic.mvvm.view.fragment.JoIntFragment
import com.library.core.base.BaseActivity
import org.greenrobot.eventbus.EventBus

class JointMemberActivity : BaseActivity<ViewBinding>() {

    override fun createBinding() = object : ViewBinding {
        // This id must match the container used in the replace call below.
        override val root = FrameLayout(this@JointMemberActivity).apply { id = R.id.container }
    }

    override fun initView() {
        val fragment = JoIntFragment()
        fragment.payPosition = intent.getStringExtra("pay") ?: ""
        // commitNow attaches the fragment synchronously, before the posted 134 event fires.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        binding.root.post { EventBus.getDefault().post(MessageEvent(134, null)) }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(MessageEvent(133, null))
    }

    override fun setListeners() {}

    override fun onClick(v: View?) {}
}
