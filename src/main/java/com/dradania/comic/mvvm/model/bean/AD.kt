/*
 * An ad entry from the ads endpoint: an optional icon and a target url.
 */
package com.dradania.comic.mvvm.model.bean

data class AD(val icon: Int? = null, val url: String? = null)
