/*
 * Handles a chosen pay type and item id for JoIntFragment. It records the type, checks that the
 * needed payment app is present, and either starts an order or shows a toast. Types 2, 7, 9, 12
 * and 15 need WeChat and call createOrder. Type 11 also needs WeChat but opens a mini program with
 * the appId and path taken from the checkout counters. Any other type needs an app that can open
 * the alipays scheme. Each started payment sets pendingRefresh, and afterwards the checkout dialog
 * is closed and the confirm dialog is made to query the pay result.
 */
package com.dradania.comic.mvvm.view.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.library.core.utils.ToastUtils
import com.dradania.comic.R
import com.app.main.mvvm.view.utils.StringUtils

/**
 * Invoked with the pay type and the item id.
 */
internal class JoIntFragmentSetListenersAction(private val owner: JoIntFragment): (Int, String)->Unit {
    override fun invoke(type: Int, id: String) {
        owner.payType = type
        // 只在需要時才檢查是否安裝微信
        val wechatInstalled by lazy {
            // Scans every installed package for the WeChat package name. Because it is lazy, the
            // scan runs only in branches that read it, so the else branch never performs it.
            owner.activity!!.packageManager.getInstalledPackages(0).any {
                it.packageName == "com.tencent.mm"
            }
        }
        // Both values stay empty unless a checkout counter of type 11 is found.
        var payAppId: String? = ""
        var payAppUrl: String? = ""
        when (type) {
            2 -> {
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType,id)

                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            7 -> {
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType,id)

                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            9 -> {
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType,id)

                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            15 -> {
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType,id)
                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            11 -> {//微信小程式
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.checkoutCounters?.forEach {
                        // This is a substring test on the counter's type. With several matches the
                        // last one wins, and a null conf sets both values to null.
                        if ((it.type).contains("11")) {
                            payAppId = it.conf?.miniAppId
                            payAppUrl = it.conf?.path
                        }
                    }
                    // No order is created in this branch; payLauncher opens the mini program, and
                    // nothing happens if payLauncher is null.
                    owner.payLauncher?.payByMiniProgram(id,owner.payType.toString(),payAppId,payAppUrl)
                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            12 -> {
                if (wechatInstalled) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType,id)
                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_not_have_wechat)
                    showToast(owner.activity,toastMsg)
                }
            }
            else -> {
                // Instead of searching the package list, this asks whether any installed app
                // resolves the alipays URL.
                val packageManager: PackageManager = owner.activity!!.getPackageManager()

                val intent = Intent(Intent.ACTION_VIEW)
                // 设置intent的data属性。
                val alipayUrl = "alipays://platformapi/startApp"
                intent.setData(Uri.parse(alipayUrl))

                if (intent.resolveActivity(packageManager) != null) {
                    owner.pendingRefresh = true
                    owner.viewModel.createOrder("",owner.payType, id)
                } else {
                    val toastMsg = owner.getString(R.string.comic_user_center_open_ali_pay_fail)
                    showToast(owner.activity, toastMsg)
                }
            }
        }
        // This runs after every branch, including those that only showed a toast.
        owner.checkoutDialog?.dismiss()
        owner.payConfirmDialog?.onConfirm = {
            owner.viewModel.queryPayResult()
        }
    }

    /** 轉換文字後以共用的 Toast 顯示 */
    private fun showToast(context: Context?, message: String?) {
        // A null message, or one that formats to an empty string, shows nothing.
        val text = if (message != null) StringUtils.format(message, "lf") else ""
        if (context != null && text != "") {
            // One shared toast is reused, so a new message replaces the text instead of queuing.
            // It holds the application context, so no activity is kept alive.
            if (ToastUtils.toast == null) {
                ToastUtils.toast = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT)
            }
            // Duration and text are set on every call because the reused toast keeps whatever it
            // was last given.
            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
            ToastUtils.toast?.setText(text)
            ToastUtils.toast?.show()
        }
    }
}
