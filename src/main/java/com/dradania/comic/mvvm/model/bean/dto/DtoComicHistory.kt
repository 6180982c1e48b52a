/*
 * One reading-history row. A null id lets SQLite assign the key on insert.
 */
package com.dradania.comic.mvvm.model.bean.dto

data class DtoComicHistory(var id: Long? = null, var comicId: Long = 0, var title: String? = null, var time: Long = 0)
