/*
 * Wraps a plain Dialog around the joint-success layout; the close text dismisses it.
 */
package kit.comic.main.mvvm.view.widget.dialog

import android.app.Activity
import android.app.Dialog
import kit.comic.main.databinding.DialogJointSuccessBinding

class JointSuccessDialog(activity: Activity) {
    val binding = DialogJointSuccessBinding.inflate(activity.layoutInflater)
    var onDismiss: (() -> Unit)? = null
    val dialog = Dialog(activity)

    init {
        dialog.setContentView(binding.root)
        // onDismiss is read at dismiss time, so it can be set after construction.
        dialog.setOnDismissListener { onDismiss?.invoke() }
        binding.tvClose.setOnClickListener { dialog.dismiss() }
    }

    fun show() = dialog.show()
}
