/*
 * Gates start-up. Without a stored age check, it sends the user to the age screen and closes.
 * Otherwise it loads a splash ad and refreshes the user at the same time. waiting counts the two
 * sides, ad and user, and moveOn opens MainActivity only when the second side reports. The ad
 * group is released in onDestroy.
 */
package com.dradania.comic.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.comic.core.global.AppConfig
import app.comic.core.mvvm.ui.util.AdManager
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import com.app.main.mvvm.contract.UserRefreshView
import com.app.main.mvvm.viewmodel.UserRefreshViewModelImpl
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.dradania.comic.mvvm.model.bean.AdGroup
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.library.core.base.ViewModelUtils
import com.melvitix.tools.bean.Bean

class SplashRotationV2Activity : FragmentActivity(), AdLoadCallback, UserRefreshView {
    var adGroup: AdGroup? = null
    /**
     * Starts at 2 because the ad side and the user side each call moveOn. For example, the ad
     * fails (1 left, returns), then the user loads (0 left, main opens).
     */
    private var waiting = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Age is read before the check, so AppConfig has it even when the age screen opens.
        AppConfig.age = getSharedPreferences("age", MODE_PRIVATE).getInt("age", 0)
        if (!getSharedPreferences("ageCheck", MODE_PRIVATE).getBoolean("ageCheck", false)) {
            startActivity(Intent(this, AgeActivity::class.java))
            // return finish() ends onCreate, so no ad or user request starts.
            return finish()
        }
        val container = FrameLayout(this)
        setContentView(container)
        val adType = intent.getIntExtra("adType", 0)
        adGroup = AdManager.loadSplashAd(this, container, adType.toString(), this)
        ViewModelUtils.get(this, UserRefreshViewModelImpl::class.java).refreshUser()
    }

    override fun onLoaded(adGroup: AdGroup) {
        (adGroup.adObject as GMSplashAd).setAdSplashListener { moveOn() }
    }

    override fun onFail(msg: String) {
        Log.w("Splash", msg)
        moveOn()
    }

    override fun onUserInfoLoaded(data: Bean<UserInfo>) = moveOn()

    override fun onError(e: Throwable) = moveOn()

    private fun moveOn() {
        // The pre-decrement makes the first call drop waiting to 1 and return. After finish(),
        // isFinishing stops any further call from launching again.
        if (--waiting > 0 || isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad through the group's callback, if one was set.
        adGroup?.destroy?.invoke()
    }
}
