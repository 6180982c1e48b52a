/*
 * Function object that stores the selected pay item position as the purchase dialog's
 * lastPosition.
 */
package app.main.comic.view.read.widget.dialog

import com.dradania.comic.mvvm.view.widget.dialog.BuyChapterV3Dialog

class PayItemSelectCallback(private val dialog: BuyChapterV3Dialog) : (Int) -> Unit {
    override fun invoke(position: Int) {
        dialog.lastPosition = position
    }
}
