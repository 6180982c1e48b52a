/*
 * Base activity that builds its view binding and sets it as content, then calls initView and
 * setListeners, so subclasses can use binding in both.
 */
package com.library.core.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : FragmentActivity(), View.OnClickListener {
    lateinit var binding: VB
    val activity: FragmentActivity get() = this
    val mTag: String = javaClass.simpleName
    var isFullScreen = false
    var statusBarDark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding()
        setContentView(binding.root)
        initView()
        setListeners()
    }

    abstract fun createBinding(): VB

    abstract fun initView()

    abstract fun setListeners()

    fun updateStatusBar(dark: Boolean) {
        statusBarDark = dark
        // Replaces all UI flags. Layout always extends under the status bar; dark adds dark
        // status-bar icons, otherwise the layout is kept stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
