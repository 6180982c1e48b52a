/*
 * Collection list that labels rows by comic title and opens comics by id.
 */
package com.dradania.comic.mvvm.view.adapter

import com.dradania.comic.mvvm.model.bean.Comic

class CollectionAdapter : SelectableAdapter<Comic>({ it.title }, { it.id }) {
    val comics get() = items
    val selectedStates get() = selected
}
