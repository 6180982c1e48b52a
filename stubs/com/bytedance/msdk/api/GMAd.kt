// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): every ad loads at once on the main
// thread, unless a test's own call to failNextLoad or timeOutNextLoad says otherwise, and shows a plain
// view that says it is an ad.
package com.bytedance.msdk.api

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

abstract class GMAd(protected val context: Context) {
    var isReady = false
        private set
    var expressView: View? = null
        private set

    fun destroy() {
        isReady = false
        expressView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        expressView = null
    }

    protected fun load(onLoad: () -> Unit, onFail: (AdError) -> Unit, onTimeout: () -> Unit = { onFail(AdError(-1, "timeout")) }) {
        val error = nextError
        val timeout = nextTimeout
        nextError = null
        nextTimeout = false
        Handler(Looper.getMainLooper()).post {
            when {
                timeout -> onTimeout()
                error != null -> onFail(error)
                else -> {
                    isReady = true
                    onLoad()
                }
            }
        }
    }

    protected fun createView(onClick: () -> Unit): View = TextView(context).apply {
        text = "广告"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
        setOnClickListener { onClick() }
        expressView = this
    }

    protected fun showIn(container: ViewGroup, onClick: () -> Unit) {
        container.addView(createView(onClick), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private var nextError: AdError? = null
        private var nextTimeout = false

        fun failNextLoad(error: AdError) {
            nextError = error
        }

        fun timeOutNextLoad() {
            nextTimeout = true
        }
    }
}
