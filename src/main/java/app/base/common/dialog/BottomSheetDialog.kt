/*
 * Shows a given view as a dialog that fills the width, wraps its content height and is pinned to
 * the given gravity edge. The outside-touch cancel flag is kept in a readable property whose
 * setter applies it to the dialog.
 */
package app.base.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup

class BottomSheetDialog(activity: Activity, view: View, gravity: Int) : Dialog(activity) {
    var dismissOnOutside = true
        set(value) {
            field = value
            setCanceledOnTouchOutside(value)
        }

    init {
        setContentView(view)
        window?.setGravity(gravity)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Routes the outside-touch flag through dismissOnOutside, so its setter stays the one place
     * that calls setCanceledOnTouchOutside.
     */
    fun setCancelParams(cancelable: Boolean, canceledOnTouchOutside: Boolean) {
        setCancelable(cancelable)
        dismissOnOutside = canceledOnTouchOutside
    }
}
