/*
 * Tests the collection and history lists on the shelf: edit mode, the deletion paths, and how
 * reading a comic feeds the history list. Fragments are either hosted alone in a bare
 * FragmentActivity through host() or reached inside MainActivity's pager after startApp(). Rows
 * are selected through check(), which enters edit mode and lays the list out so view holders
 * exist. History is read from the local DAO session and collections from the test server.
 */
package com.dradania.comic.mvvm.view.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import app.comic.core.mvvm.ui.home.HomeHotFragment
import com.dradania.comic.R
import com.dradania.comic.mvvm.view.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.comic.reader.data.db.DaoHolder
import app.comic.reader.mvvm.view.fragment.ShelfHistoryFragment
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.dto.DtoComicHistory
import androidx.viewpager.widget.ViewPager
import com.dradania.comic.mvvm.view.activity.ComicReadActivityV2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class ShelfTest : ServerTest() {

    /**
     * commitNow attaches the fragment synchronously, so its binding and adapter are usable as soon
     * as this returns.
     */
    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Enters edit mode only when it is not already on, so repeated calls do not toggle it back
     * off; with no rows it just turns edit mode on. The list is measured and laid out at 1000x1000
     * because findViewHolderForAdapterPosition finds nothing before a layout pass.
     */
    private fun ShelfListFragment<*>.check(vararg rows: Int) {
        if (!adapter.editMode) binding.tvEdit.performClick()
        binding.rv.measure(0, 0)
        binding.rv.layout(0, 0, 1000, 1000)
        for (row in rows) binding.rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    @Test
    fun deletesTheCheckedCollections() {
        val fragment = host(ShelfCollectionFragment())
        waitUntil { fragment.adapter.itemCount == 3 }
        fragment.check()
        // Deleting with nothing checked removes no rows; the later count of one after deleting two
        // shows all three stayed.
        fragment.binding.tvDelete.performClick()
        fragment.check(0, 2)
        assertEquals("删除(2)", fragment.binding.tvDelete.text.toString())
        fragment.binding.tvDelete.performClick()
        waitUntil { fragment.adapter.itemCount == 1 }
        // Rows 0 and 2 held ids 12 and 56, so id 34 remains, and the server received the deleted
        // ids as one comma-joined string.
        assertEquals(listOf(34L), fragment.adapter.comics.map { it.id })
        assertEquals("""{"code":200,"msg":"ok","data":["12,56"]}""", call("test/get/deleted"))
    }

    @Test
    fun rowsOpenTheReaderAndTheHistoryFollowsReading() {
        // History comes from the database, so it is cleared first for the empty-list assertion to
        // hold.
        DaoHolder.daoSession!!.dtoComicHistoryDao.deleteAll()
        val main = startApp()
        val fragments = main.get().supportFragmentManager.fragments
        val hot = fragments[0].childFragmentManager.fragments.filterIsInstance<HomeHotFragment>().single()
        main.get().findViewById<View>(R.id.tv_shelf).performClick()
        main.get().findViewById<ViewPager>(R.id.shelf_pager).currentItem = 1
        waitUntil { hot.adapter.itemCount == 3 }
        val shelf = fragments[1].childFragmentManager.fragments
        val history = shelf.filterIsInstance<ShelfHistoryFragment>().single()
        assertEquals(0, history.adapter.itemCount)
        val reader = Robolectric.buildActivity(ComicReadActivityV2::class.java,
            Intent().putExtra("comicId", opened(hot, 0))).setup().get()
        waitUntil { reader.chapters.isNotEmpty() }
        // Pausing and resuming the main screen makes the history list reload after the reader has
        // recorded chapter 1.
        main.pause().resume()
        assertEquals(listOf("第1话 启程"), titles(history))
        assertEquals("12", opened(history, 0))
        val collections = shelf.filterIsInstance<ShelfCollectionFragment>().single()
        waitUntil { collections.adapter.itemCount == 3 }
        assertEquals("34", opened(collections, 1))

        // With the comics endpoint failing, refreshing the hot list shows the network error toast.
        call("test/set/fail", "[\"comics\"]")
        hot.refresh()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.get().getString(R.string.network_error) }
    }

    private fun titles(fragment: ShelfHistoryFragment) = fragment.adapter.items.map { it.title }

    @Test
    fun deletesTheCheckedHistory() {
        val dao = DaoHolder.daoSession!!.dtoComicHistoryDao
        dao.deleteAll()
        // Entries get times 0, 1 and 2 in list order. The shelf shows the newest time first, so
        // the displayed order is reversed.
        for ((time, title) in listOf("星海漫游", "青空物语", "夜行少年").withIndex()) dao.insert(DtoComicHistory(null, time.toLong(), title, time.toLong()))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_shelf).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.fragments[1].childFragmentManager.fragments.filterIsInstance<ShelfHistoryFragment>().single()
        val hot = main.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<HomeHotFragment>().single()
        assertEquals(listOf("夜行少年", "青空物语", "星海漫游"), titles(fragment))
        call("test/set/comics", """{"hot": [{"id": 1, "title": "新番"}]}""")
        // Checking rows 0 and 2 and deleting leaves only the middle entry, and the hot list then
        // reloads from the new server data.
        fragment.check(0, 2)
        fragment.binding.tvDelete.performClick()
        assertEquals(listOf("青空物语"), titles(fragment))
        assertEquals("已删除", ShadowToast.getTextOfLatestToast())
        waitUntil { hot.adapter.items.map { it.title } == listOf("新番") }
        assertEquals("删除(0)", fragment.binding.tvDelete.text.toString())
        assertEquals(View.VISIBLE, fragment.binding.llEdit.visibility)
        // A freshly hosted history fragment reads the same single entry, so the deletion reached
        // the database.
        assertEquals(listOf("青空物语"), titles(host(ShelfHistoryFragment())))

        // With the DAO session gone, select-all and delete still empty the list and hide the edit
        // bar, while the row stays in the database, as counted through the dao captured earlier.
        DaoHolder.daoSession = null
        fragment.binding.tvSelectAll.performClick()
        fragment.binding.tvDelete.performClick()
        assertEquals(emptyList<String>(), titles(fragment))
        assertEquals(View.GONE, fragment.binding.llEdit.visibility)
        assertEquals(1, dao.count())
    }
}
