/*
 * Exercises AdManager's banner, native, full-video, interstitial, reward and splash flows under
 * Robolectric, plus the advertisement list request against the test server. A shared callback
 * records each ad event as a string. The main looper is idled by hand, so each test can assert on
 * event order and on the views added to the activity. JUnit builds a fresh instance per test, so
 * the event list and the activity start empty each time.
 */
package app.comic.core.mvvm.ui.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.comic.core.mvvm.contract.AdvertisementView
import app.comic.core.mvvm.viewmodel.AdvertisementViewModel
import app.comic.reader.mvvm.view.ad.reward.RewardAdRequest
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import app.comic.reader.mvvm.view.utils.RewardAdState
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.GMAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.AD
import com.dradania.comic.mvvm.model.bean.AdGroup
import com.dradania.comic.mvvm.view.activity.MainActivity
import com.dradania.comic.mvvm.view.activity.SplashRotationV2Activity
import com.melvitix.tools.bean.Bean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.HttpException
import java.time.Duration

class AdManagerTest : ServerTest() {
    private val events = mutableListOf<String>()
    private val callback = object : AdLoadCallback {
        override fun onLoaded(adGroup: AdGroup) {
            // Records how many children content has when onLoaded fires, which shows whether the
            // ad view was added before or after the load was reported.
            events.add("loaded " + (content?.childCount ?: 0))
        }

        override fun onCached() {
            events.add("cached")
        }

        override fun onFail(msg: String) {
            events.add("fail $msg")
        }

        override fun onShow() {
            events.add("show")
        }
    }
    private val activity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var content: ViewGroup? = activity.findViewById(android.R.id.content)
    private val container = FrameLayout(activity)

    /**
     * Runs every task queued on the main looper, which is where the recorded callbacks are
     * delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bannerAndNativeAdsRenderInTheirContainer() {
        // Points the load count at container, so "loaded 0" means the view was not yet attached.
        content = container
        for (load in listOf(AdManager::loadBannerAd, AdManager::loadNativeAd)) {
            events.clear()
            container.removeAllViews()
            val group = load(activity, container, callback)
            idle()
            val ad = group.adObject as GMNativeAd
            // The load is reported before the express view is attached, and show is reported after
            // it.
            assertEquals(listOf("loaded 0", "show"), events)
            assertSame(ad.expressView, container.getChildAt(0))
            // destroy must detach the view and leave the ad not ready.
            group.destroy!!.invoke()
            assertEquals(0, container.childCount)
            assertFalse(ad.isReady)
        }
    }

    @Test
    fun interstitialAndFullVideoAdsShowOnTheActivity() {
        AdManager.loadFullVideoAd(activity, callback)
        idle()
        // The full-video ad reports a load and a cache and adds one view to the activity content;
        // the interstitial then adds a second.
        assertEquals(listOf("loaded 0", "cached"), events)
        assertEquals(1, content!!.childCount)
        val group = AdManager.showInterstitialAd(activity, null)
        idle()
        assertEquals(2, content!!.childCount)
        assertTrue((group.adObject as GMAd).isReady)
    }

    @Test
    fun rewardAdShowsBeforeItIsReported() {
        var told = false
        val request = RewardAdRequest { told = true }
        AdManager.loadRewardAd(activity, request, callback)
        // The loading flag is raised synchronously and cleared once the queued callbacks run.
        assertTrue(RewardAdState.loading)
        idle()
        // One child already present at onLoaded means the reward ad was on screen before the load
        // was reported, and the request's lambda has run.
        assertEquals(listOf("loaded 1", "cached"), events)
        assertFalse(RewardAdState.loading)
        assertTrue(told)
    }

    private fun splash(): ActivityController<SplashRotationV2Activity> {
        // Stores ageCheck as true and launches the splash with adType 35; commit writes
        // synchronously, before the activity starts.
        activity.getSharedPreferences("ageCheck", Context.MODE_PRIVATE).edit().putBoolean("ageCheck", true).commit()
        return Robolectric.buildActivity(SplashRotationV2Activity::class.java, Intent().putExtra("adType", 35)).setup()
    }

    @Test
    fun splashShowsItsAdThenMovesOn() {
        val controller = splash()
        val splash = controller.get()
        // The splash ad's unit id is the adType extra as text.
        assertEquals("35", (splash.adGroup!!.adObject as com.bytedance.msdk.api.v2.ad.splash.GMSplashAd).adUnitId)
        idle()
        val container = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(1, container.childCount)
        assertFalse(splash.isFinishing)
        // Advances the looper three seconds so the splash can finish and hand over to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun failuresReachTheirCallbacks() {
        GMAd.failNextLoad(AdError(40001, "no fill"))
        AdManager.loadBannerAd(activity, container, callback)
        GMAd.failNextLoad(AdError(40002, "no ad"))
        AdManager.showInterstitialAd(activity, callback)
        GMAd.failNextLoad(AdError(40003, "busy"))
        val request = RewardAdRequest {}
        AdManager.loadRewardAd(activity, request, callback)
        idle()
        // Each queued failure reaches the callback of the call that followed it, in call order, as
        // the AdError text.
        assertEquals(listOf("fail AdError(code=40001, message=no fill)", "fail AdError(code=40002, message=no ad)",
            "fail AdError(code=40003, message=busy)"), events)
        assertFalse(RewardAdState.loading || request.loading)

        GMAd.failNextLoad(AdError(1, "x"))
        // A failing interstitial with no callback must not disturb the later steps.
        AdManager.showInterstitialAd(activity, null)
        idle()
        val ad = GMNativeAd(activity)
        ad.setNativeAdListener(app.comic.reader.mvvm.view.utils.NativeAdListener(ad, callback, activity, container))
        ad.render()
        // Rendering a native ad that was never loaded reports a failure through NativeAdListener.
        assertEquals("fail ad not loaded", events.last())

        GMAd.timeOutNextLoad()
        val timedOut = splash()
        waitUntil { timedOut.get().isFinishing }
        GMAd.failNextLoad(AdError(2, "down"))
        val failed = splash()
        waitUntil { failed.get().isFinishing }
        // A timed-out splash and a failed splash both finish, and their messages appear under
        // Splash in that order.
        assertEquals(listOf("广告加载超时", "AdError(code=2, message=down)"), logs("Splash"))
    }

    @Test
    fun adListComesFromTheServer() {
        var ads: Bean<List<AD>>? = null
        var error: Throwable? = null
        val viewModel = ViewModelProvider(activity as FragmentActivity)[AdvertisementViewModel::class.java]
        // Wires viewGroup and view by hand before requesting.
        viewModel.viewGroup = activity
        viewModel.view = object : AdvertisementView {
            override fun getAD(bean: Bean<List<AD>>) {
                ads = bean
            }

            override fun onError(e: Throwable) {
                error = e
            }
        }
        viewModel.requestAd("1")
        waitUntil { ads != null }
        assertEquals(listOf(AD(R.mipmap.float_vip, "http://127.0.0.1:18090/web")), ads!!.data)
        // After posting ["ads"] to test/set/fail, the same request must end in onError with an
        // HTTP 500.
        call("test/set/fail", "[\"ads\"]")
        viewModel.requestAd("1")
        waitUntil { error != null }
        assertEquals(500, (error as HttpException).code())
    }
}
