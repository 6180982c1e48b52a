/*
 * Builds a dialog with two tappable labels, one to buy directly and one to buy after login, and
 * shows it at once. Each label carries a layout id, so onAction can tell them apart through the
 * clicked view.
 */
package app.main.comic.view.read.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradania.comic.R

class ChapterUnlockPopup(activity: Activity) {
    var onAction: (View) -> Unit = {}
    val dialog = Dialog(activity)

    init {
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for ((viewId, label) in listOf(R.id.fl_pay to "直接购买", R.id.fl_pay_login to "登录后购买")) {
            layout.addView(TextView(activity).apply {
                id = viewId
                text = label
                setPadding(48, 32, 48, 32)
                // onAction is read when the click happens, so a handler assigned after
                // construction still takes effect, even though the dialog is already showing.
                setOnClickListener { onAction(it) }
            })
        }
        dialog.setContentView(layout)
        dialog.show()
    }
}
