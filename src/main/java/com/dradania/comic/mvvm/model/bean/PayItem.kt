/*
 * A purchasable item. Because every field has a default, Kotlin provides a no-argument
 * constructor, so Gson keeps these defaults for fields missing from the JSON. Prices stay as the
 * strings the server sends.
 */
package com.dradania.comic.mvvm.model.bean

data class PayItem(
    val id: String = "",
    val type: Int = 0,
    val title: String? = null,
    val price: String? = null,
    val originalPrice: String? = null,
    val center_info: String? = null,
    val sub_title_b: String? = null,
    val sub_title_c: String? = null,
    val story_ext: StoryExt? = null,
) {
    data class StoryExt(val name: String? = null, val old_price: String? = null, val price: String? = null)
}
