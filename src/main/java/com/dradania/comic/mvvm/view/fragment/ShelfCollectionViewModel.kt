/*
 * Fetches the shelf's collections into the fragment, and after a successful delete reloads the
 * list so the view matches the server.
 */
package com.dradania.comic.mvvm.view.fragment

import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel

class ShelfCollectionViewModel : BaseViewModel<ShelfCollectionFragment>() {
    fun loadCollections() = request({ ApiService.api.collections() }) { view.onCollectionsLoaded(it) }

    fun deleteCollections(ids: String) = request({ ApiService.api.deleteCollections(ids) }) { loadCollections() }
}
