/*
 * Shelf tab that lists reading history from the local database, newest first, and reloads each
 * time the fragment resumes. Deletion is handed to a separate action object.
 */
package app.comic.reader.mvvm.view.fragment

import app.comic.core.mvvm.ui.home.HomeHotFragment
import app.comic.reader.data.db.DaoHolder
import com.dradania.comic.mvvm.model.bean.dto.DtoComicHistory
import com.dradania.comic.mvvm.model.bean.dto.DtoComicHistoryDao
import com.dradania.comic.mvvm.view.adapter.SelectableAdapter
import com.dradania.comic.mvvm.view.fragment.ShelfHistoryDeleteAction
import com.dradania.comic.mvvm.view.fragment.ShelfListFragment

class ShelfHistoryFragment : ShelfListFragment<DtoComicHistory>() {
    override val adapter = SelectableAdapter<DtoComicHistory>({ it.title }) { it.comicId }
    /**
     * Searches one level down, through the child fragments of every top-level fragment in the
     * activity, and returns the first hot list found, or null.
     */
    val homeHotFragment: HomeHotFragment?
        get() = activity?.supportFragmentManager?.fragments?.flatMap { it.childFragmentManager.fragments }
            ?.filterIsInstance<HomeHotFragment>()?.firstOrNull()

    override fun load() = adapter.submitItems(
        DaoHolder.daoSession?.dtoComicHistoryDao?.queryBuilder()?.orderDesc(DtoComicHistoryDao.Properties.Time)?.list().orEmpty()
    )

    override fun onResume() {
        super.onResume()
        // Reloads on resume, so history written while the user was away shows up on return.
        load()
    }

    override fun delete() = ShelfHistoryDeleteAction(requireActivity(), this).invoke()
}
