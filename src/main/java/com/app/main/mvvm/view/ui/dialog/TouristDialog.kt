/*
 * Shows a login prompt for guest accounts as soon as it is constructed. Confirming opens the login
 * screen; cancelling only closes the prompt.
 */
package com.app.main.mvvm.view.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.app.main.mvvm.view.utils.LoginHelper

class TouristDialog(activity: Activity) {
    val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage("游客账号无法购买，请先登录")
        .setPositiveButton("去登录") { _, _ -> LoginHelper.toLogin(activity) }
        .setNegativeButton("取消", null)
        .show()
}
