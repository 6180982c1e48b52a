/*
 * Keeps the purchase dialog's page index and its indicator in step with the page selected in the
 * VIP pager.
 */
package app.main.comic.view.read.widget.dialog

import androidx.viewpager2.widget.ViewPager2
import com.dradania.comic.mvvm.view.widget.dialog.BuyChapterV3Dialog

class PageChangeCallback(private val dialog: BuyChapterV3Dialog) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        dialog.pageIndex = position
        dialog.binding.indicator.setSelectedIndex(position)
    }
}
