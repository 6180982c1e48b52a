/*
 * Tests the home screen container: its tabs, ad overlays and tracking, how it maps list scrolling
 * to the top bar, the floating ad, and its answers to EventBus messages. Events records the code
 * and data of every MessageEvent posted on the default bus. It is registered before each test and
 * removed after it, and AppConfig is then reloaded from the last opened activity after tests
 * overwrite AppConfig.config. open builds a fresh MainActivity and returns its first fragment.
 */
package com.dradania.comic.mvvm.view.fragment

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.base.tools.event.MessageEvent
import app.comic.core.global.AppConfig
import app.comic.core.global.InterstitialRecord
import app.comic.core.mvvm.ui.home.BookStoreFragment
import app.comic.core.mvvm.ui.home.ComicListFragment
import app.comic.core.mvvm.ui.home.HomeHotFragment
import app.comic.core.mvvm.ui.listener.OnScrollListener
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.Config
import com.dradania.comic.mvvm.view.activity.MainActivity
import com.dradania.comic.mvvm.view.activity.SearchActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeFragmentBottomTest : ServerTest() {
    class Events {
        val received = mutableListOf<Pair<Int, Any?>>()

        @Subscribe
        fun on(event: MessageEvent<Any?>) {
            received.add(event.code to event.data)
        }
    }

    private val events = Events()
    private lateinit var activity: MainActivity

    @Before
    fun listen() {
        // Cleared so each test starts with no interstitial records.
        InterstitialRecord.records.clear()
        EventBus.getDefault().register(events)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(events)
        AppConfig.load(activity)
    }

    private fun open(): HomeFragmentBottom {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments[0] as HomeFragmentBottom
    }

    /**
     * Counts the children of the content view besides the first, which is where the screen's
     * overlays are added.
     */
    private fun ads() = activity.findViewById<ViewGroup>(android.R.id.content).childCount - 1

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun tabsTrackShowAdsAndPostEvents() {
        val home = open()
        val tabs = home.binding.tabLayout
        assertEquals(listOf("热门", "推荐", "联合会员"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val union = home.childFragmentManager.fragments.filterIsInstance<JoIntFragment>().single()
        assertTrue(union.hideUnion)
        assertEquals("vipUnionTab", union.payPosition)
        assertEquals(1, ads())

        tabs.getTabAt(2)!!.select()
        idleFor(100)
        tabs.getTabAt(0)!!.select()
        idleFor(100)
        // Each tab selection posts 101 with the tab index. Leaving for the union tab and coming
        // back also post 133 and 134 just before, and the return to the hot tab adds a second
        // overlay.
        assertEquals(listOf(101 to 0, 133 to null, 101 to 2, 134 to null, 101 to 0), events.received)
        assertEquals(listOf("hotShow ", "vipUnionShow ", "hotShow "), logs("EventTracker").filter { it.endsWith("Show ") })
        assertEquals(2, ads())

        // With coMember 0 and a member user, the third tab becomes a book store instead of the
        // union tab; selecting it shows no overlay and keeps the top bar opaque.
        AppConfig.config = AppConfig.config.copy(coMember = "0")
        AppConfig.userInfo = com.dradania.comic.mvvm.model.bean.UserInfo(isvip = 5)
        val store = open()
        // Waits until every comic list on the store tabs has loaded items from the stub.
        waitUntil { store.childFragmentManager.fragments.filterIsInstance<ComicListFragment>().all { it.adapter.itemCount > 0 } }
        idleFor(100)
        assertEquals("小说", store.binding.tabLayout.getTabAt(2)!!.text.toString())
        assertTrue(store.childFragmentManager.fragments[2] is BookStoreFragment)
        store.binding.tabLayout.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ads())
        assertEquals(1f, store.binding.fl.alpha)
        assertEquals("bookStoreShow ", logs("EventTracker").last())
    }

    @Test
    fun scrollingSetsTheTopBar() {
        val home = open()
        val binding = home.binding
        var forwarded: Pair<Int, Int>? = null
        home.scrollListener = object : OnScrollListener {
            override fun onScrolled(total: Int, scrollY: Int) {
                forwarded = total to scrollY
            }
        }
        val hot = home.childFragmentManager.fragments.filterIsInstance<HomeHotFragment>().single()
        // The bar height is added to 1000, so the forwarded total and the alpha work on the
        // remaining 1000. scrollY 700 gives alpha 0.7, 2000 clamps to 1, and 300 drops elevation
        // to 0 and shows the white search icon.
        val total = 1000 + binding.fl.height
        hot.onScrollListener!!.onScrolled(total, 700)
        assertEquals(1000 to 700, forwarded)
        assertEquals(0.7f, binding.fl.alpha, 0.001f)
        assertEquals(2f, binding.fl.elevation)
        assertEquals(R.mipmap.search, shadowOf(binding.ivSearch.drawable).createdFromResId)
        hot.onScrollListener!!.onScrolled(total, 2000)
        assertEquals(1f, binding.fl.alpha)
        hot.onScrollListener!!.onScrolled(total, 300)
        assertEquals(0f, binding.fl.elevation)
        assertEquals(R.mipmap.search_white, shadowOf(binding.ivSearch.drawable).createdFromResId)

        EventBus.getDefault().post(MessageEvent(125, 100f))
        assertEquals(0.5f, binding.flTop.alpha)
        binding.ivSearch.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatingAdShowsHidesAndOpens() {
        val binding = open().binding
        waitUntil { binding.dragView.drawable != null }
        assertEquals(R.mipmap.float_vip, shadowOf(binding.dragView.drawable).createdFromResId)
        val time = SystemClock.uptimeMillis()
        // Touching the content dims the float to 0.5; it stays dimmed 400 ms after the finger
        // lifts and is back at 1 by 1000 ms.
        binding.flContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        idleFor(400)
        assertEquals(0.5f, binding.dragView.alpha)
        binding.flContent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idleFor(400)
        assertEquals(0.5f, binding.dragView.alpha)
        idleFor(600)
        assertEquals(1f, binding.dragView.alpha)
        binding.dragView.performClick()
        assertEquals("http://127.0.0.1:18090/web", shadowOf(activity).nextStartedActivity.dataString)

        // An ad display setting of 0 hides the float on the next open.
        AppConfig.config = AppConfig.config.copy(adDisplay = Config.AdDisplay(0))
        assertEquals(View.GONE, open().binding.dragView.visibility)
    }

    @Test
    fun eventsAnswerTabAndSwitchTeenagerMode() {
        val binding = open().binding
        events.received.clear()
        EventBus.getDefault().post(MessageEvent(100, 0))
        EventBus.getDefault().post(MessageEvent(100, 1))
        // Code 100 is answered with 101: data 0 gives tab index 0, data 1 gives -1.
        assertEquals(listOf(100 to 0, 101 to 0, 100 to 1, 101 to -1), events.received)
        EventBus.getDefault().post(MessageEvent(124, true))
        assertEquals(View.VISIBLE, binding.llTeenager.visibility)
        assertEquals(View.GONE, binding.flContent.visibility)

        // The teenager flag stored in preferences shows the teenager layout on a fresh open
        // without any event.
        activity.getSharedPreferences("teenagerStatus", Context.MODE_PRIVATE).edit().putBoolean("teenagerStatus", true).commit()
        assertEquals(View.VISIBLE, open().binding.llTeenager.visibility)
    }
}
