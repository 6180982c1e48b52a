/*
 * Asks whether the payment is finished. Only the confirm button runs onConfirm, which is read at
 * click time, so it can be assigned after construction.
 */
package com.app.main.mvvm.view.ui.dialog.pay

import android.app.Activity
import android.app.AlertDialog

class PayConfirmDialog(activity: Activity) {
    var onConfirm: () -> Unit = {}
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage("是否已完成支付？")
        .setPositiveButton("已完成支付") { _, _ -> onConfirm() }
        .setNegativeButton("取消", null)
        .create()

    fun show() = dialog.show()
}
