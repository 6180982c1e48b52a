// Stand-in for Tencent's QQ SDK (sign-in, not served here and not rebuilt): hands an activity result to
// the listener as done or cancelled.
package com.tencent.tauth

import android.app.Activity
import android.content.Intent

interface IUiListener {
    fun onComplete(response: Any?)
    fun onCancel()
}

object Tencent {
    @JvmStatic
    fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
        // requestCode is ignored; the QQ SDK checks it.
        if (resultCode == Activity.RESULT_OK) listener?.onComplete(data?.extras) else listener?.onCancel()
        return listener != null
    }
}
