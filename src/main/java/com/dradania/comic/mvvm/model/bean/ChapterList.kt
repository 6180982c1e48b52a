/*
 * One chapter in a comic's list. A locked chapter makes the reader open the buy sheet.
 */
package com.dradania.comic.mvvm.model.bean

data class ChapterList(val id: Long = 0, val title: String? = null, val price: Int = 0, val locked: Boolean = false)
