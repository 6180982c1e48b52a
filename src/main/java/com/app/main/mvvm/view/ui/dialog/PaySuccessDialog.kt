/*
 * Pay-success alert whose listener runs on every dismissal, whether by the button or by back.
 */
package com.app.main.mvvm.view.ui.dialog

import android.app.Activity
import android.app.AlertDialog

class PaySuccessDialog(activity: Activity, val type: Int) {
    var listener: () -> Unit = {}
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage("支付成功")
        .setPositiveButton("好的", null)
        .setOnDismissListener { listener() }
        .create()

    fun show() = dialog.show()
}
