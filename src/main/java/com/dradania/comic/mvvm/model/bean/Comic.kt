/*
 * A minimal comic record: the id opens the reader and the title labels the row.
 */
package com.dradania.comic.mvvm.model.bean

data class Comic(val id: Long = 0, val title: String? = null)
