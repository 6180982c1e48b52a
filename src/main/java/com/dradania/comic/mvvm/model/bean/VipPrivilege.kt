/*
 * A VIP perk row: its title and an icon resource id.
 */
package com.dradania.comic.mvvm.model.bean

data class VipPrivilege(val title: String, val iconRes: Int)
