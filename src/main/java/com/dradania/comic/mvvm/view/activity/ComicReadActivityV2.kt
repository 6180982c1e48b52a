/*
 * Shows a comic's current chapter and runs the pay-to-unlock flow around it. Start-up runs as a
 * chain of callbacks: onPayItemsLoaded creates the buy sheet once and requests coupons;
 * onCouponInfo sets the sheet's countdown and loads chapters; onChaptersLoaded either opens the
 * sheet for a locked chapter or shows the title and records history. Payment goes from checkout
 * counters to an order and then an external pay launch. The paying flag makes the next onResume
 * query the result, and a successful order refreshes the user, which reloads the chapters.
 */
package com.dradania.comic.mvvm.view.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.comic.core.global.AppConfig
import app.comic.reader.data.db.DaoHolder
import com.app.main.mvvm.contract.UserRefreshView
import com.app.main.mvvm.contract.VipView
import com.app.main.mvvm.view.ui.dialog.pay.CheckoutDialog
import com.app.main.mvvm.view.utils.PayLauncher
import com.app.main.mvvm.view.utils.StringUtils
import com.app.main.mvvm.viewmodel.UserRefreshViewModelImpl
import com.app.main.mvvm.viewmodel.VipViewModelImpl
import com.dradania.comic.R
import com.dradania.comic.mvvm.model.ApiService
import com.dradania.comic.mvvm.model.bean.ChapterList
import com.dradania.comic.mvvm.model.bean.CheckoutCounter
import com.dradania.comic.mvvm.model.bean.CouponInfo
import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.PayResult
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.model.bean.dto.DtoComicHistory
import com.dradania.comic.mvvm.view.widget.dialog.BuyChapterV3Dialog
import com.google.gson.JsonArray
import com.library.core.base.BaseViewModel
import com.library.core.base.ViewModelUtils
import com.library.core.utils.ToastUtils
import com.melvitix.tools.bean.Bean
import com.melvitix.tools.widget.nestedscrolling.SpringLayout
import kit.comic.main.mvvm.contract.CouponCallback
import kit.comic.main.mvvm.viewmodel.CouponViewModelImpl

class ComicReadActivityV2 : FragmentActivity(), VipView, CouponCallback, UserRefreshView {
    /**
     * Kept as the intent string and parsed to Long only for the history row.
     */
    var comicId = ""
    /**
     * The setter recolours content, so it must not run before content exists. onCreate assigns it
     * only after building the view.
     */
    var nightMode = false
        set(value) {
            field = value
            content.setBackgroundColor(if (value) Color.BLACK else Color.WHITE)
            content.setTextColor(if (value) Color.LTGRAY else Color.BLACK)
        }
    var needRefresh = false
    var refreshCount = 0
    var isShowOldPriceFirst = false
    var unlockCount = 0
    var chapters: List<ChapterList> = emptyList()
    /**
     * Index into chapters, taken from the chapter extra (default 0). After a purchase it is set to
     * the bought index, so the reload shows that chapter.
     */
    var chapterIndex = 0
    /**
     * Null until onPayItemsLoaded runs. If chapters arrive first, the null-safe calls simply skip
     * showing it.
     */
    var sheet: BuyChapterV3Dialog? = null
    /**
     * The pay type chosen in the checkout dialog. onPayDataLoaded picks the launch method from it.
     */
    private var payType = 0
    /**
     * Set when a payment launches, so the next onResume queries the result instead of reloading.
     * It is cleared only by a code-200 pay result.
     */
    private var paying = false
    private val reader = Reader()
    private val payment = Payment()
    private lateinit var viewModel: VipViewModelImpl
    private lateinit var readViewModel: ReadViewModel
    private lateinit var checkout: CheckoutDialog
    private lateinit var payLauncher: PayLauncher
    private lateinit var content: TextView
    private lateinit var loading: ProgressBar

    class Reader {
        var progress = 0
    }

    inner class Payment {
        /**
         * Requests checkout counters of type 2 through the VIP view model.
         */
        fun startPayment(t: String) = viewModel.getCheckoutCounter(2)
    }

    /**
     * Runs the chapter and purchase calls through BaseViewModel.request and hands each reply to
     * the matching activity method.
     */
    class ReadViewModel : BaseViewModel<ComicReadActivityV2>() {
        fun loadChapters(comicId: String) = request({ ApiService.api.chapters(comicId) }) { view.onChaptersLoaded(it) }

        fun buyChapter(comicId: String, index: Int, chapter: ChapterList) =
            request({ ApiService.api.buyChapter(comicId, chapter.id) }) { view.onChapterBought(index, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        comicId = intent.getStringExtra("comicId") ?: ""
        chapterIndex = intent.getIntExtra("chapter", 0)
        // Builds the screen in code: a SpringLayout with id ryComic holds the text, and the
        // spinner sits above it in a FrameLayout.
        content = TextView(this)
        loading = ProgressBar(this).apply { visibility = View.GONE }
        val root = FrameLayout(this)
        root.addView(SpringLayout(this).apply {
            id = R.id.ryComic
            addView(content)
        })
        root.addView(loading)
        setContentView(root)
        checkout = CheckoutDialog(this)
        // Remembers the chosen type for onPayDataLoaded and creates an order for this comic with
        // the chosen item id.
        checkout.onPayClick = { type, id ->
            payType = type
            viewModel.createOrder(comicId, type, id)
        }
        payLauncher = PayLauncher(this)
        // Runs the setter once to paint the day colours, now that content exists.
        nightMode = false
        viewModel = ViewModelUtils.get(this, VipViewModelImpl::class.java)
        readViewModel = ViewModelUtils.get(this, ReadViewModel::class.java)
        // Start-up begins by requesting pay items, with the current time in milliseconds passed as
        // a string.
        viewModel.getPayItems(System.currentTimeMillis().toString())
    }

    fun getReader() = reader

    fun getPayment() = payment

    fun setUnlockTimes(times: Int) {
        unlockCount = times
    }

    fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    fun showContent() {
        loading.visibility = View.GONE
    }

    /**
     * The index is passed through so onChapterBought can move to the bought chapter.
     */
    fun buyChapter(chapter: ChapterList, index: Int, flag: Boolean) = readViewModel.buyChapter(comicId, index, chapter)

    fun onChaptersLoaded(bean: Bean<List<ChapterList>>) {
        // Null data counts as no chapters. An index past the end returns with nothing shown.
        chapters = bean.data.orEmpty()
        val chapter = chapters.getOrNull(chapterIndex) ?: return
        if (chapter.locked) {
            sheet?.chapter = chapter
            sheet?.chapterIndex = chapterIndex
            sheet?.show()
        } else {
            // An unlocked chapter closes any open sheet and shows the chapter title.
            if (sheet?.bottomDialog?.isShowing == true) sheet?.dismiss()
            content.text = chapter.title
            // The row's key is the comic id, so insertOrReplace keeps one row per comic holding
            // the latest title and time; for example, comicId "42" writes id 42 and comicId 42. A
            // non-numeric id gives a null key and comic id 0, so each visit inserts a new row.
            DaoHolder.daoSession?.dtoComicHistoryDao?.insertOrReplace(
                DtoComicHistory(comicId.toLongOrNull(), comicId.toLongOrNull() ?: 0, chapter.title, System.currentTimeMillis()))
        }
    }

    fun onChapterBought(index: Int, bean: Bean<UserInfo>) {
        // Any code other than 200 only shows the server message; nothing is stored and nothing
        // reloads.
        if (bean.code != 200) return ToastUtils.show(this, bean.msg)
        // Stores the returned user both as the current user and as the observable value.
        AppConfig.userInfo = bean.data
        AppConfig.userInfoData.value = bean
        chapterIndex = index
        readViewModel.loadChapters(comicId)
    }

    override fun onPayItemsLoaded(data: Bean<List<PayItem>>) {
        // This guard keeps a single sheet even if pay items load again.
        if (sheet != null) return
        sheet = BuyChapterV3Dialog(this)
        ViewModelUtils.get(this, CouponViewModelImpl::class.java).loadCoupons(2)
    }

    override fun onCouponInfo(bean: Bean<CouponInfo>) {
        // A missing coupon or remainTime counts as 0, which hides the coupon row. For example,
        // remainTime 300 sets a 300 countdown and shows the row.
        val remainTime = bean.data?.coupon?.remainTime ?: 0
        sheet?.countdownSeconds = remainTime
        sheet?.setCouponVisible(remainTime > 0)
        readViewModel.loadChapters(comicId)
    }

    override fun onCheckoutCounterLoaded(checkoutCounter: Bean<String>) {
        // Decodes the string payload into a JSON array; if parsing fails, the method stops with no
        // dialog. Each element is re-serialised and parsed as a CheckoutCounter, and null results
        // are dropped.
        val array = AppConfig.fromJson(StringUtils.decode(checkoutCounter.data ?: ""), JsonArray::class.java) ?: return
        checkout.setCheckoutCounters(array.mapNotNull { AppConfig.fromJson(it.toString(), CheckoutCounter::class.java) })
        // Without a sheet the dialog is not shown. The pay item is the adapter's checked row, or
        // null if that position is out of range.
        val adapter = sheet?.payAdapter ?: return
        checkout.setPayItem(adapter.items.getOrNull(adapter.currentCheckedPosition))
        checkout.dialog.show()
    }

    override fun onPayDataLoaded(data: Bean<String>) {
        // Missing pay data shows the message and leaves paying unset, so the next resume does not
        // query a result.
        val payData = data.data ?: return ToastUtils.show(this, data.msg)
        paying = true
        // Type 2 opens a URL, types 5 and 7 open an H5 page, and any other type uses the default
        // pay call.
        when (payType) {
            2 -> payLauncher.payByUrl(payData)
            5, 7 -> payLauncher.payByH5(payData)
            else -> payLauncher.pay(payData)
        }
    }

    override fun onResume() {
        super.onResume()
        // After a pay launch it queries the result. Otherwise, while the sheet is open, it reloads
        // chapters to pick up their current lock state.
        if (paying) viewModel.queryPayResult()
        else if (sheet?.bottomDialog?.isShowing == true) readViewModel.loadChapters(comicId)
    }

    override fun onPayResult(data: Bean<PayResult>) {
        // A non-200 reply leaves paying set, so the next resume queries again.
        if (data.code != 200) return
        paying = false
        // Only orderStatus 1 refreshes the user; onUserInfoLoaded then reloads the chapters.
        if (data.data?.orderStatus == 1) ViewModelUtils.get(this, UserRefreshViewModelImpl::class.java).refreshUser()
    }

    override fun onUserInfoLoaded(data: Bean<UserInfo>) = readViewModel.loadChapters(comicId)

    override fun onRequestFinished(data: Bean<String>) {}

    override fun onCouponResult(bean: Bean<CouponInfo>) {}

    override fun onError(e: Throwable) = ToastUtils.show(this, getString(R.string.network_error))
}
