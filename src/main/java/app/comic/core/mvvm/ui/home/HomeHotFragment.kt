/*
 * Comic list tab that loads the "hot" list type.
 */
package app.comic.core.mvvm.ui.home

class HomeHotFragment : ComicListFragment() {
    override val listType = "hot"
}
