/*
 * Hosts the home screen: three tabbed child pages (hot, recommend, and either a union-membership
 * page or a book store) shown in a ViewPager under a top bar that fades in as the current page
 * scrolls. init builds the pages, the ad view model, the tab listener and the adapter.
 * setListeners then wires each page's scroll callback, so it relies on init having assigned those
 * pages first. Each page's scroll progress is stored per tab, so switching tabs restores that
 * tab's bar style through updateTopBar and setTabColors. EventBus codes 100, 124 and 125 drive
 * tab-state replies, teenager mode and the top overlay's alpha, while a draggable floating ad
 * hides on touch and comes back after release.
 */
package com.dradania.comic.mvvm.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.dradania.comic.R
import com.dradania.comic.mvvm.model.bean.AD
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.view.activity.SearchActivity
import com.melvitix.tools.bean.Bean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.comic.core.databinding.FragmentHomeBinding
import app.comic.core.global.AppConfig
import app.comic.core.global.InterstitialRecord
import app.comic.core.mvvm.contract.AdvertisementView
import app.comic.core.mvvm.ui.home.BookStoreFragment
import app.comic.core.mvvm.ui.home.HomeHotFragment
import app.comic.core.mvvm.ui.home.HomeRecommendFragment
import app.comic.core.mvvm.ui.listener.OnScrollListener
import app.comic.core.mvvm.ui.util.AdClickHandler
import app.comic.core.mvvm.ui.util.AdManager
import app.comic.core.mvvm.ui.util.AdUtils
import app.comic.core.mvvm.ui.util.EventTracker
import app.comic.core.mvvm.viewmodel.AdvertisementViewModel
import app.base.tools.event.MessageEvent
import kit.base.common.ui.BaseFragment
import app.base.tools.mvvm.HomePagerAdapter
import kit.base.common.util.ActivityStack
import java.lang.ref.WeakReference

class HomeFragmentBottom : BaseFragment<FragmentHomeBinding>(), AdvertisementView {
    /**
     * Assigned in init only when a context is present; refreshFloatingAd reads it to request the
     * floating ad.
     */
    private lateinit var advertisementViewModel: AdvertisementViewModel

    // 定义选项卡标题数组
    private val tabTitles: Array<String> = arrayOf("热门", "推荐", "小说")

    /**
     * Position of the current tab; it is broadcast in code-101 events and picks the per-tab
     * progress to restore.
     */
    private var selectedTab: Int = 0
    /**
     * Per-tab scroll progress, capped at 1; values above 0.5 count as scrolled. Keeping them lets
     * a tab switch restore that tab's top-bar style without waiting for a new scroll.
     */
    private var hotProgress: Float = 0f
    private var recommendProgress: Float = 0f
    private var unionProgress: Float = 0f
    /**
     * Whether updateTopBar last applied the scrolled style; the icon and elevation change only
     * when this flips.
     */
    private var isFloatingShown : Boolean = false

    private lateinit var fragments: MutableList<Fragment>
    private lateinit var pagerAdapter: HomePagerAdapter

    private var userInfo : UserInfo? = null

    private lateinit var homeRecommendFragment : HomeRecommendFragment
    var scrollListener :OnScrollListener ?= null
    private lateinit var homeHotFragment: HomeHotFragment
    /**
     * Created only when the coMember config is "1", so every use goes through a null-safe call.
     */
    private var unionFragment: JoIntFragment?= null

    /**
     * Posts delayedRestoreRunnable for the floating view after a touch ends.
     */
    private val handler = Handler()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent<Any>) {
        // Code 100 is answered with code 101 carrying the selected tab when the state is 0, or -1
        // otherwise. Code 124 toggles teenager mode, and code 125 fades the top overlay.
        when (event.code) {
            100 -> {
                // The event data must be an Int here; any other type makes the cast throw.
                val mState = event.data as Int
                if (mState == 0){
                    val evt = MessageEvent(101,selectedTab)
                    EventBus.getDefault().post(evt)
                }else{
                    val evt = MessageEvent(101,-1)
                    EventBus.getDefault().post(evt)
                }

            }
            124 -> {
                val s = event.data as Boolean
                setTeenagerMode(s)
            }
            125 -> run{
                // The scroll distance is divided by 200 and capped at 1. For example, 50 gives
                // 0.25 and an overlay alpha of 0.75, while 300 gives 1 and alpha 0, so the overlay
                // is gone.
                val position = (event.data as Float) / 200f
                val p = if (position>1)1f else position

                getBinding().flTop.alpha = 1 - p
            }
            else -> {
            }
        }
    }

    override fun inflateBinding(): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(layoutInflater)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_search -> {
                ActivityStack.startActivity(SearchActivity::class.java)
            }
        }
    }

    /**
     * Only a 200 response with a non-empty list is used, and only its first ad. The icon is
     * replaced only when the ad supplies one, and taps are forwarded with the position "floating".
     */
    override fun getAD(bean: Bean<List<AD>>) {
        if (bean.code == 200) {
            if (bean.data == null || bean.data!!.isEmpty()) return
            val floatingAd = bean.data!![0]

            if (floatingAd.icon != null) {
                getBinding().dragView.setImageResource(floatingAd.icon!!)
            }
            getBinding().dragView.setClickIcon {
                AdClickHandler.handleClick(floatingAd,"floating","")
            }
        }
    }

    override fun init() {
        userInfo = AppConfig.userInfo
        context?.let {
            // Comparing against the cached userInfo means the floating ad is refreshed only when
            // the observed user data actually changes.
            AppConfig.userInfoData.observe(this) { t ->
                if (userInfo != t.data){
                    userInfo = t.data
                    refreshFloatingAd()
                }
            }

            // 顶部栏留出状态栏高度
            val flStatusBarId = it.resources.getIdentifier("status_bar_height", "dimen", "android")
            // Top padding equals the status bar height; if the system dimension is not found, -1
            // is passed instead.
            getBinding().fl
                .setPadding(
                    0, if (flStatusBarId > 0) it.resources.getDimensionPixelSize(flStatusBarId) else -1, 0, 0
                )
            val flTopStatusBarId = it.resources.getIdentifier("status_bar_height", "dimen", "android")
            getBinding().flTop.setPadding(
                0, if (flTopStatusBarId > 0) it.resources.getDimensionPixelSize(flTopStatusBarId) else -1, 0, 0
            )

            // Page order must match tabTitles and the when in onTabSelected: hot at 0, recommend
            // at 1, the third page at 2.
            fragments = ArrayList()
            homeRecommendFragment = HomeRecommendFragment()
            homeHotFragment = HomeHotFragment()
            fragments.add(homeHotFragment)
            fragments.add(homeRecommendFragment)
            val coMember = AppConfig.config.coMember
            // With coMember "1", the union page and its title replace the book store in slot 2.
            if (coMember == "1"){
                tabTitles[2] = "联合会员"
                unionFragment = JoIntFragment()
                fragments.add(unionFragment!!)
                unionFragment?.hideUnion = true
                unionFragment?.payPosition = "vipUnionTab"
            }else{
                fragments.add(BookStoreFragment())
            }


            // The view model holds the context only weakly and gets this fragment as both its view
            // and its viewGroup.
            advertisementViewModel = ViewModelProvider(this).get(AdvertisementViewModel::class.java).apply {
                context = WeakReference(this@HomeFragmentBottom.context)

                viewGroup = this@HomeFragmentBottom
                view = this@HomeFragmentBottom
                adType = this.configValue()
            }

            // 获取TabLayout并设置自定义监听器
            val tabLayout: TabLayout = getBinding().tabLayout
            // 创建TabLayout.OnTabSelectedListener处理选项卡切换
            val tabChangeListener = object : TabLayout.OnTabSelectedListener {
                // Undoes the scale and lift applied in onTabSelected.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    //取消选择时恢复原始状态
                    tab.view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .start()
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // A selection enlarges and lifts the tab, tracks the view, tries that tab's
                    // interstitial and restores the bar from the tab's stored progress.
                    selectedTab = tab.position
                    //选中动画
                    tab.view.animate()
                        .scaleX(1.3f)
                        .scaleY(1.3f)
                        .translationY(-6f)
                        .start()

                    // 根据选中的选项卡统计、展示插屏广告并更新顶部栏
                    when (selectedTab) {
                        0 -> {
                            EventTracker.track("hotShow")
                            showInterstitialAd(0,"interstitialAdByHot")
                            // For example, if the hot page was left at 0.7, returning to it shows
                            // the scrolled style at once.
                            if (hotProgress > 0.5f) {
                                setTabColors(true)
                                updateTopBar(true, hotProgress)
                            } else {
                                setTabColors(false)
                                updateTopBar(false, hotProgress)
                            }
                        }
                        1 -> {
                            EventTracker.track("recommendShow")

                            showInterstitialAd(1,"interstitialAdByTanmei")

                            if (recommendProgress > 0.5f) {
                                updateTopBar(true, recommendProgress)
                                setTabColors(true)
                            } else {
                                updateTopBar(false, recommendProgress)
                                setTabColors(false)
                            }

                        }
                        2 -> {

                            // The third tab uses the interstitial key interstitialAdByBookStore
                            // whether it shows the union page or the book store.
                            showInterstitialAd(5,"interstitialAdByBookStore")

                            if (AppConfig.config.coMember == "1") {
                                // Code 134 is posted after a 100 ms delay inside lifecycleScope,
                                // so it is dropped if the fragment's lifecycle ends first.
                                lifecycleScope.launch {
                                    delay(100)
                                    val model = MessageEvent(134, null)
                                    EventBus.getDefault().post(model)
                                }
                                EventTracker.track("vipUnionShow")

                                if (unionProgress > 0.5) {
                                    updateTopBar(true, unionProgress)
                                    setTabColors(true)
                                } else {
                                    updateTopBar(false, unionProgress)
                                    setTabColors(false)
                                }
                            }else {
                                EventTracker.track("bookStoreShow")
                                // The book store has no scroll tracking, so it always gets the
                                // fully scrolled bar.
                                updateTopBar(true, 1f)
                                setTabColors(true)
                            }

                        }
                    }

                  
                    // Every selection broadcasts the new position with code 101, the same code
                    // used to answer code-100 requests.
                    EventBus.getDefault().post(
                        MessageEvent(
                            101,
                            selectedTab
                        )
                    )
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            }

            // 为TabLayout添加自定义监听器
            tabLayout.addOnTabSelectedListener(tabChangeListener)

            pagerAdapter =
                HomePagerAdapter(childFragmentManager, tabTitles, fragments)

            // 将ViewPagerAdapter设置到ViewPager中
            getBinding().vp.adapter = pagerAdapter
            // 将ViewPager与TabLayout关联
            getBinding().vp.offscreenPageLimit = fragments.size - 1
            getBinding().tabLayout.setupWithViewPager(getBinding().vp)


            // Teenager mode starts from the saved "teenagerStatus" flag, which defaults to off;
            // later changes arrive as code-124 events.
            val sp: SharedPreferences = it.getSharedPreferences("teenagerStatus", Context.MODE_PRIVATE)
            val teenagerStatus = sp.getBoolean("teenagerStatus", false)
            setTeenagerMode(teenagerStatus)
        }


        refreshFloatingAd()

    }

    /**
     * Each key is marked in InterstitialRecord before showing, so an interstitial is attempted at
     * most once per key while the record holds. If no activity is attached, that attempt is lost
     * rather than retried.
     */
    private fun showInterstitialAd(type: Int,key : String) {

        if (AdUtils.canShowAd()) {
            val shown = InterstitialRecord.records[key]
            if (shown == null || !shown) {
                InterstitialRecord.records[key] = true
                activity?.let {
                    AdManager.showInterstitialAd(it,null)
                }
            }
        }
    }


    /**
     * A config value of 0 hides the drag view and skips the request. Any other value, including a
     * missing one, shows the view and passes the value as text to requestAd.
     */
    private fun refreshFloatingAd() {
        getBinding().dragView.visibility = if (AppConfig.config.adDisplay?.floatingAd == 0 ) View.GONE else View.VISIBLE
        val floatingAd = AppConfig.config.adDisplay?.floatingAd

        if (floatingAd == null || floatingAd != 0) advertisementViewModel.requestAd(floatingAd.toString())
    }

  
    override fun setListeners() {
        // 设置触摸监听：按下时隐藏悬浮视图，抬起后延迟恢复
        getBinding().flContent.disTouchEvent = { ev: MotionEvent ->
            when (ev.action) {
                // Touch down hides the floating view. Touch up cancels any pending restore before
                // reposting it, so only the last release restores it, 500 ms later.
                MotionEvent.ACTION_DOWN -> {
                    getBinding().dragView.hide()
                }
                MotionEvent.ACTION_UP -> {
                    // 延迟恢复
                    handler.removeCallbacks(delayedRestoreRunnable)
                    handler.postDelayed(delayedRestoreRunnable, 500)
                }
                else -> {

                }
            }
        }

        // 为每个Fragment设置滚动监听器
        homeRecommendFragment.onScrollListener = object : OnScrollListener {
            // The bar's own height is subtracted from the scroll range. For example, a total of
            // 1200 with a 200 px bar gives 1000, so a scrollY of 600 gives 0.6 and the scrolled
            // style. Outer listeners receive the adjusted total.
            override fun onScrolled(total: Int, scrollY: Int) {
                val newTotal = total - getBinding().fl.height
                var progress = (scrollY * 1f) / newTotal
                if (progress > 1) progress = 1f
                recommendProgress = progress

                if (progress > 0.5f) {
                    updateTopBar(true, progress)
                } else {
                    updateTopBar(false, progress)
                }

                scrollListener?.onScrolled(newTotal,scrollY)
            }
        }
        // Same computation as the recommend page, but stored in hotProgress.
        homeHotFragment.onScrollListener = object : OnScrollListener {
            override fun onScrolled(total: Int, scrollY: Int) {
                val newTotal = total - getBinding().fl.height
                var progress = (scrollY * 1f) / newTotal
                if (progress > 1) progress = 1f
                hotProgress = progress
                if (progress > 0.5f) {
                    updateTopBar(true, progress)
                } else {
                    updateTopBar(false, progress)
                }
                scrollListener?.onScrolled(newTotal,scrollY)
            }
        }
        // Attached only when the union page exists; its progress goes to unionProgress.
        unionFragment?.onScroll = { total, scrollY ->
            val newTotal = total - getBinding().fl.height
            var progress = (scrollY * 1f) / newTotal
            if (progress > 1) progress = 1f
            unionProgress = progress
            if (progress > 0.5f) {
                updateTopBar(true, progress)
            } else {
                updateTopBar(false, progress)
            }
            scrollListener?.onScrolled(newTotal, scrollY)
        }

        getBinding().ivSearch.setOnClickListener(this)
    }

    // 延迟恢复悬浮视图的任务
    private val delayedRestoreRunnable = Runnable {
        // Kept as a single instance so removeCallbacks can cancel the exact runnable posted
        // earlier.
        getBinding().dragView.restore()
    }
    /**
     * The scrolled style paints both text states and the indicator in home_tab_indicator_selected,
     * and the unscrolled style paints them all white. Selected and unselected text therefore
     * always share one color.
     */
    @SuppressLint("UseCompatLoadingForColors")
    private fun setTabColors(isScrolled: Boolean) {
        val regularColor: Int
        val selectedColor: Int
        if (isScrolled) {
            getBinding().tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.home_tab_indicator_selected))
            regularColor = resources.getColor(R.color.home_tab_indicator_selected)
            selectedColor = resources.getColor(R.color.home_tab_indicator_selected)

            getBinding().tabLayout.setTabTextColors(regularColor, selectedColor)
        }else{
            regularColor = resources.getColor(R.color.white)
            selectedColor = resources.getColor(R.color.white)
            getBinding().tabLayout.setTabTextColors(regularColor, selectedColor)
            getBinding().tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.white))
        }

    }

    /**
     * The icon and elevation switch only on a change of style, while the bar's alpha follows
     * progress on every call. For example, progress 0.3 gives alpha 0.3 with the white icon, and
     * 0.8 gives alpha 0.8 with the dark icon and elevation 2.
     */
    private fun updateTopBar(show: Boolean,progress: Float) {

        if (show) {
            if (!isFloatingShown) {
                getBinding().ivSearch.setImageResource(R.mipmap.search)
                getBinding().fl.elevation = 2f
                getBinding().flTop.elevation = 2f
            }
        } else {
            if (isFloatingShown) {
                getBinding().ivSearch.setImageResource(R.mipmap.search_white)
                getBinding().fl.elevation = 0f
                getBinding().flTop.elevation = 0f

            }
        }

            getBinding().fl.alpha = progress
        isFloatingShown = show
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 1 shows the floating view; any other value removes it from layout.
     */
    fun setDragViewVisible(i: Int) {
        getBinding().dragView.visibility = if (i == 1) View.VISIBLE else View.GONE
    }

    private var isTeenager = false
    /**
     * Teenager mode replaces the whole content area with the teenager layout; turning it off swaps
     * them back.
     */
    private fun setTeenagerMode(isTeenager: Boolean) {
        this.isTeenager = isTeenager
        getBinding().llTeenager.visibility = if (this.isTeenager) View.VISIBLE else View.GONE
        getBinding().flContent.visibility = if (this.isTeenager) View.GONE else View.VISIBLE
    }

    override fun onError(e: Throwable) {
    }


}
