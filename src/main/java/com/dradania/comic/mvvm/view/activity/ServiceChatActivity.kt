/*
 * Shows the support QQ and WeChat contacts from AppConfig.config in one text view, read when the
 * screen opens.
 */
package com.dradania.comic.mvvm.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.comic.core.global.AppConfig

class ServiceChatActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "客服 QQ：${AppConfig.config.serviceQQ}  微信：${AppConfig.config.serviceWechat}"
        })
    }
}
