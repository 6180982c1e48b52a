/*
 * Shelf tab for saved comics. load fetches collections through its view model, and
 * onCollectionsLoaded fills the adapter and refreshes the select-all and edit controls. Deletion
 * is handed to ShelfCollectionDeleteAction.
 */
package com.dradania.comic.mvvm.view.fragment

import com.dradania.comic.mvvm.model.bean.Comic
import com.dradania.comic.mvvm.view.adapter.CollectionAdapter
import com.library.core.base.ViewModelUtils
import com.melvitix.tools.bean.Bean

class ShelfCollectionFragment : ShelfListFragment<Comic>() {
    override val adapter = CollectionAdapter()
    lateinit var viewModel: ShelfCollectionViewModel

    override fun load() {
        // viewModel is assigned only here, so load must run before anything else uses it.
        viewModel = ViewModelUtils.get(this, ShelfCollectionViewModel::class.java)
        viewModel.loadCollections()
    }

    override fun delete() = ShelfCollectionDeleteAction(this).invoke()

    fun onCollectionsLoaded(bean: Bean<List<Comic>>) {
        adapter.submitItems(bean.data.orEmpty())
        updateSelectAll()
        updateEditState()
    }
}
