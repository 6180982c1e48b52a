/*
 * Starts a payment from an activity in one of several ways. A URL or an order string is opened by
 * whichever app claims it; a URL can also be loaded in the in-app web page; or a weixin
 * mini-program deep link is opened.
 */
package com.app.main.mvvm.view.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dradania.comic.mvvm.view.activity.WebViewActivity

class PayLauncher(private val activity: Activity) {

    fun payByUrl(url: String) = open(url)

    fun payByH5(url: String) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("title", "").putExtra("url", url))
    }

    fun pay(orderInfo: String) = open(orderInfo)

    fun payByMiniProgram(id: String, payType: String, appId: String?, path: String?) =
        open("weixin://dl/business/?appid=$appId&path=$path&query=" + Uri.encode("id=$id&payType=$payType"))

    private fun open(uri: String) {
        // If no installed app handles the URI, startActivity throws.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
