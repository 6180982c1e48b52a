package com.dradania.comic.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.comic.core.mvvm.ui.util.AdManager
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.dradania.comic.mvvm.model.bean.AdGroup

class SplashRotationV2Activity : FragmentActivity(), AdLoadCallback {
    var adGroup: AdGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        val adType = intent.getIntExtra("adType", 0)
        adGroup = AdManager.loadSplashAd(this, container, adType.toString(), this)
    }

    override fun onLoaded(adGroup: AdGroup) {
        (adGroup.adObject as GMSplashAd).setAdSplashListener { moveOn() }
    }

    override fun onFail(msg: String) {
        Log.w("Splash", msg)
        moveOn()
    }

    private fun moveOn() {
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        adGroup?.destroy?.invoke()
    }
}
