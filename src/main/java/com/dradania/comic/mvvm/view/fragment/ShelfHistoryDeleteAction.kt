/*
 * Deletes the shelf history entries the user has marked. It pairs each adapter item with the flag
 * at the same index in the selected list. Unmarked items are pushed back to the adapter, and
 * marked ones are removed from the database in one transaction. It then clears selection and edit
 * state, shows a toast and refreshes another fragment. The class is a no-argument function, so it
 * can be passed wherever a () -> Unit is expected.
 */
package com.dradania.comic.mvvm.view.fragment

import androidx.fragment.app.FragmentActivity

import com.dradania.comic.R
import com.dradania.comic.mvvm.model.bean.dto.DtoComicHistory

import app.comic.reader.data.db.DaoHolder
import app.comic.reader.mvvm.view.fragment.ShelfHistoryFragment
import com.app.main.mvvm.view.utils.StringUtils
import com.library.core.utils.ToastUtils

class ShelfHistoryDeleteAction(private val activity: FragmentActivity, private val fragment: ShelfHistoryFragment) :
    () -> Unit {
    override fun invoke() {

        val adapter = fragment.adapter

        val remainItems = ArrayList<DtoComicHistory>()
        val deleteItems = ArrayList<DtoComicHistory>()

        // Selected items are deleted, the rest stay in the list
        var index = 0
        // The loop runs over the size of selected and reads items at the same index, so both lists
        // must be the same length. For example, flags [true, false] send item 0 to deleteItems and
        // keep item 1.
        while (index < adapter.selected.size) {
            val s = adapter.selected.get(index)
            if (s) {
                deleteItems.add(adapter.items[index])
            } else {
                remainItems.add(adapter.items[index])
            }
            index++
        }
        // The screen is updated before the database delete, so the rows disappear even if the
        // delete below fails.
        adapter.submitItems(remainItems)

        val daoSession = DaoHolder.daoSession
        val dtoComicHistoryDao = daoSession?.dtoComicHistoryDao
        try {
            // A null session or DAO makes !! throw, and the catch only prints it, so nothing is
            // removed from storage in that case.
            dtoComicHistoryDao!!.deleteInTx(deleteItems)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.clearSelection()
        fragment.updateSelectAll()
        fragment.updateEditState()
        ToastUtils.show(
            activity,
            fragment.getString(R.string.text_toast_item_delete)?.let { StringUtils.format(it, "lf") } ?: ""
        )
        // Edit mode is left once the delete has emptied the list.
        if (fragment.adapter.itemCount == 0) {
            fragment.setEditMode(false)
        }
        fragment.homeHotFragment?.refresh()

    }

}
