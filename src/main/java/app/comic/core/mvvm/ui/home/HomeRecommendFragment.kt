/*
 * Comic list tab that loads the "recommend" list type.
 */
package app.comic.core.mvvm.ui.home

class HomeRecommendFragment : ComicListFragment() {
    override val listType = "recommend"
}
