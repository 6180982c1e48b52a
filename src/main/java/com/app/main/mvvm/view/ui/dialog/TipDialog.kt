/*
 * Wraps a message alert with one button; the caller must show dialog itself.
 */
package com.app.main.mvvm.view.ui.dialog

import android.app.Activity
import android.app.AlertDialog

class TipDialog(activity: Activity, msg: String?) {
    val dialog: AlertDialog = AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("知道了", null).create()
}
