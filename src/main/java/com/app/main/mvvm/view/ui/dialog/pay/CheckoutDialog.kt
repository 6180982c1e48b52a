/*
 * Lists payment methods for one pay item. Tapping a row calls onPayClick with that method's type
 * as an Int and the item id, or with an empty id when no item is set.
 */
package com.app.main.mvvm.view.ui.dialog.pay

import android.app.Activity
import android.app.AlertDialog
import android.widget.ArrayAdapter
import com.dradania.comic.mvvm.model.bean.CheckoutCounter
import com.dradania.comic.mvvm.model.bean.PayItem

class CheckoutDialog(activity: Activity) {
    var onPayClick: (Int, String) -> Unit = { _, _ -> }
    var couponAmount = 0
    private var payItem: PayItem? = null
    private val counters = mutableListOf<CheckoutCounter>()
    private val names = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
    val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("")
        .setAdapter(names) { _, which -> onPayClick(counters[which].type.toInt(), payItem?.id ?: "") }
        .create()

    fun setPayItem(item: PayItem?) {
        payItem = item
        // Example: a price of "30" with couponAmount 5 shows ￥25. A price that is not numeric
        // counts as 0, and toInt truncates, so 29.9 shows 29. couponAmount must be set before this
        // call to affect the title.
        val price = (item?.price?.toDoubleOrNull() ?: 0.0) - couponAmount
        dialog.setTitle("${item?.title ?: ""} ￥${price.toInt()}")
    }

    fun setCheckoutCounters(list: List<CheckoutCounter>?) {
        counters.clear()
        counters.addAll(list.orEmpty())
        names.clear()
        // A row shows the counter's name, or its type when the name is null. counters and names
        // stay aligned by index for the click lookup.
        names.addAll(counters.map { it.name ?: it.type })
    }

    fun dismiss() = dialog.dismiss()
}
