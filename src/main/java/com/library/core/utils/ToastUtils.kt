/*
 * Shows short toasts through one shared Toast, created once from the first caller's application
 * context and only retitled after that.
 */
package com.library.core.utils

import android.content.Context
import android.widget.Toast
import kit.base.common.util.ActivityStack

object ToastUtils {
    var toast: Toast? = null

    fun show(context: Context?, text: String?) {
        // A null context or empty text shows nothing.
        if (context == null || text.isNullOrEmpty()) return
        if (toast == null) toast = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT)
        toast?.duration = Toast.LENGTH_SHORT
        toast?.setText(text)
        toast?.show()
    }

    fun showTip(text: String?) = show(ActivityStack.currentActivity(), text)
}
