/*
 * Gathers the comics whose adapter selection flag is set and sends their ids, joined by commas, to
 * deleteCollections. Nothing is sent when none are selected.
 */
package com.dradania.comic.mvvm.view.fragment

import com.dradania.comic.mvvm.model.bean.Comic

/**
 * 批量刪除收藏的漫畫
 */
internal class ShelfCollectionDeleteAction(private val fragment:ShelfCollectionFragment) : () -> Unit {
    override fun invoke() {
        val adapter = fragment.adapter
        val selectedComics = arrayListOf<Comic>()
        // The selectedStates and comics lists share indices, so selectedStates must not be longer
        // than comics.
        for (i in adapter.selectedStates.indices) {
            if (adapter.selectedStates[i]) selectedComics.add(adapter.comics[i])
        }
        if (selectedComics.isNotEmpty()) {
            // For example, ids 3, 8 and 12 become "3,8,12".
            val json = StringBuilder(selectedComics[0].id.toString())
            for (i in 1 until selectedComics.size) {
                json.append(",")
                json.append(selectedComics[i].id)
            }
            fragment.viewModel.deleteCollections(json.toString())
        }
    }
}
