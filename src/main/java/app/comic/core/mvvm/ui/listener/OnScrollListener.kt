/*
 * Receives a list's total vertical scroll range and its current offset on each scroll.
 */
package app.comic.core.mvvm.ui.listener

interface OnScrollListener {
    fun onScrolled(total: Int, scrollY: Int)
}
