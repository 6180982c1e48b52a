/*
 * Shows a bottom-sheet prompt in the comic reader when a chapter has to be paid for. Its buttons
 * can buy the chapter with the coin balance, open the VIP or joint-member screens, start a
 * payment, restore the unlock count, or toggle the reader's night mode. The owning
 * ComicReadActivityV2 is shared state throughout: show() puts it in its loading state and turns
 * off refresh and load-more on its SpringLayout, and the dismiss listener turns both back on and
 * shows content again. Callers set chapter, chapterIndex and countdownSeconds before show(),
 * because update() and the countdown read them when the sheet opens. A positive countdownSeconds
 * starts a one-second ticking coroutine that dismiss() stops by zeroing the count.
 */
package com.dradania.comic.mvvm.view.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dradania.comic.R
import com.dradania.comic.mvvm.model.bean.ChapterList
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.model.bean.VipPrivilege
import com.dradania.comic.mvvm.view.activity.ComicReadActivityV2
import com.dradania.comic.mvvm.view.activity.JointMemberActivity
import com.dradania.comic.mvvm.view.activity.VipActivity
import com.dradania.comic.mvvm.view.widget.NoSpaceTextView
import com.melvitix.tools.widget.banner.IndicatorView
import com.melvitix.tools.widget.nestedscrolling.SpringLayout

import kotlinx.coroutines.delay

import org.json.JSONObject

import app.main.comic.view.read.widget.dialog.ChapterUnlockPopup
import app.main.comic.view.read.widget.dialog.PageChangeCallback
import app.main.comic.view.read.widget.dialog.PayItemSelectCallback
import app.main.comic.view.read.adapter.VipPrivilegeAdapter
import com.app.main.mvvm.view.adapter.PayItemAdapter
import com.library.core.base.BaseRecyclerAdapter
import com.app.main.mvvm.view.utils.StringUtils
import com.app.main.mvvm.view.utils.LoginHelper
import app.comic.core.global.AppConfig
import app.main.comic.databinding.DialogBuyChapterv3Binding
import app.base.common.dialog.BottomSheetDialog
import kit.base.common.util.ActivityStack
import app.comic.core.mvvm.ui.util.EventTracker
import app.track.event.click.ClickTracker
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Owns one BottomSheetDialog, built once in init and reused across every show() and dismiss()
 * cycle. Construction needs a live activity, because init inflates the layout, observes
 * AppConfig.userInfoData with the activity as lifecycle owner, and reads AppConfig.payItems once.
 */
class BuyChapterV3Dialog(val activity: ComicReadActivityV2) {
    /**
     * Assigned only after every required view has been found; otherwise init throws. Because of
     * that, every method after construction can read it directly.
     */
    lateinit var binding: DialogBuyChapterv3Binding
    /**
     * Starts from AppConfig.userInfo and is replaced on each userInfoData emission. While it is
     * null, the purchase button gets no listener from update(), and the footer button sends the
     * user to login.
     */
    var userInfo: UserInfo? = null
    /**
     * Assigned at the end of init. show() and dismiss() both read its showing state or close it,
     * so they must not be called if init threw.
     */
    lateinit var bottomDialog: BottomSheetDialog
    /**
     * Chapter whose price update() shows and buys. The purchase listener is attached only while
     * both this and userInfo are non-null.
     */
    var chapter: ChapterList? = null
    /**
     * Passed unchanged to activity.buyChapter together with chapter when the balance covers the
     * price.
     */
    var chapterIndex = 0
    var pageIndex = 0
    var lastPosition = 0
    /**
     * Remaining seconds for the countdown line. show() starts the ticking coroutine only when this
     * is positive, each tick subtracts one, and dismiss() sets it to 0 so the loop ends at its
     * next check.
     */
    var countdownSeconds = 0L
    /**
     * Supplies the horizontal pay-item list. Its currentCheckedPosition decides which item the
     * footer handler reads, and show() sets that position to 0 whenever pay items exist.
     */
    lateinit var payAdapter: PayItemAdapter
    /**
     * Kept in a field so the popup's own action handler can close its dialog after any tap. It is
     * replaced on every footer tap by a guest user.
     */
    var popup: ChapterUnlockPopup? = null


    /**
     * Looks up each required view in a fixed order and records the ID being checked in i. When a
     * lookup returns null, the nesting stops at that level, and the check after the nest uses i to
     * name the first missing view.
     */
    init {
        // Inflated without a parent because the root is handed to BottomSheetDialog below. The
        // root must be a FrameLayout, since the binding constructor casts it to one.
        val view = activity.layoutInflater.inflate(R.layout.dialog_buy_chapter_v3, null,false)
        var i = R.id.clRead
        val clRead = view.findViewById<ImageView>(R.id.clRead)
        if (clRead != null) {
            i = R.id.cl_privileges_vip
            val clPrivilegesVip = view.findViewById<ConstraintLayout>(R.id.cl_privileges_vip)
            if (clPrivilegesVip != null) {
                i = R.id.indicator
                val indicator = view.findViewById<IndicatorView>(R.id.indicator)
                if (indicator != null) {
                    i = R.id.iv_crown
                    val ivCrown = view.findViewById<ImageView>(R.id.iv_crown)
                    if (ivCrown != null) {
                        i = R.id.iv_close
                        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
                        if (ivClose != null) {
                            i = R.id.iv_dialog_balance
                            val ivDialogBalance = view.findViewById<ImageView>(R.id.iv_dialog_balance)
                            if (ivDialogBalance != null) {
                                i = R.id.iv_pay_lock
                                val ivPayLock = view.findViewById<ImageView>(R.id.iv_pay_lock)
                                if (ivPayLock != null) {
                                    i = R.id.iv_pay_one_day
                                    val ivPayOneDay = view.findViewById<ImageView>(R.id.iv_pay_one_day)
                                    if (ivPayOneDay != null) {
                                        i = R.id.ivSlide
                                        val ivSlide = view.findViewById<ImageView>(R.id.ivSlide)
                                        if (ivSlide != null) {
                                            i = R.id.layoutRecharge
                                            val layoutRecharge = view.findViewById<LinearLayout>(R.id.layoutRecharge)
                                            if (layoutRecharge != null) {
                                                i = R.id.ll_layout_member
                                                val llLayoutMember = view.findViewById<ConstraintLayout>(R.id.ll_layout_member)
                                                if (llLayoutMember != null) {
                                                    i = R.id.rc_vip
                                                    val rc_vip = view.findViewById<ViewPager2>(R.id.rc_vip)
                                                    if (rc_vip != null) {
                                                        i = R.id.rcvDialogChartList
                                                        val rcvDialogChartList = view.findViewById<RecyclerView>(R.id.rcvDialogChartList)
                                                        if (rcvDialogChartList != null) {
                                                            i = R.id.tvAmount
                                                            val tvAmount = view.findViewById<TextView>(R.id.tvAmount)
                                                            if (tvAmount != null) {
                                                                i = R.id.title
                                                                val title = view.findViewById<TextView>(R.id.title)
                                                                if (title != null) {
                                                                    i = R.id.tvDialogBalance
                                                                    val tvDialogBalance = view.findViewById<TextView>(R.id.tvDialogBalance)
                                                                    if (tvDialogBalance != null) {
                                                                        i = R.id.tvDialogCountdown
                                                                        val tvDialogCountdown = view.findViewById<TextView>(R.id.tvDialogCountdown)
                                                                        if (tvDialogCountdown != null) {
                                                                            i = R.id.tvDialogOpenVip
                                                                            val tvDialogOpenVip = view.findViewById<TextView>(R.id.tvDialogOpenVip)
                                                                            if (tvDialogOpenVip != null) {
                                                                                i = R.id.tvDialogPurchased
                                                                                val tvDialogPurchased = view.findViewById<TextView>(R.id.tvDialogPurchased)
                                                                                if (tvDialogPurchased != null) {
                                                                                    i = R.id.tvDialogRecharge
                                                                                    val tvDialogRecharge = view.findViewById<NoSpaceTextView>(R.id.tvDialogRecharge)
                                                                                    if (tvDialogRecharge != null) {
                                                                                        i = R.id.tvDialogRestoreProgress
                                                                                        val tvDialogRestoreProgress = view.findViewById<TextView>(R.id.tvDialogRestoreProgress)
                                                                                        if (tvDialogRestoreProgress != null) {
                                                                                            i = R.id.tvDialogShare
                                                                                            val tvDialogShare = view.findViewById<TextView>(R.id.tvDialogShare)
                                                                                            if (tvDialogShare != null) {
                                                                                                i = R.id.tvFooter
                                                                                                val tvFooter = view.findViewById<TextView>(R.id.tvFooter)
                                                                                                if (tvFooter != null) {
                                                                                                    i = R.id.tv_qhxs_member_name
                                                                                                    val tvQhxsMemberName = view.findViewById<TextView>(R.id.tv_qhxs_member_name)
                                                                                                    if (tvQhxsMemberName != null) {
                                                                                                        i = R.id.tv_qhxs_member_origin_price
                                                                                                        val tvQhxsMemberOriginPrice = view.findViewById<TextView>(R.id.tv_qhxs_member_origin_price)
                                                                                                        if (tvQhxsMemberOriginPrice != null) {
                                                                                                            i = R.id.tv_qhxs_member_real_price
                                                                                                            val tvQhxsMemberRealPrice = view.findViewById<TextView>(R.id.tv_qhxs_member_real_price)
                                                                                                            if (tvQhxsMemberRealPrice != null) {
                                                                                                                i = R.id.tv_qhxs_member_recharge
                                                                                                                val tvQhxsMemberRecharge = view.findViewById<NoSpaceTextView>(R.id.tv_qhxs_member_recharge)
                                                                                                                if (tvQhxsMemberRecharge != null) {
                                                                                                                    i = R.id.tv_qhxs_member_tips
                                                                                                                    val tvQhxsMemberTips = view.findViewById<TextView>(R.id.tv_qhxs_member_tips)
                                                                                                                    if (tvQhxsMemberTips != null) {
                                                                                                                        // The arguments follow the binding constructor's
                                                                                                                        // parameter order: the root first, then each found
                                                                                                                        // view in the same order as the lookups above.
                                                                                                                        binding = DialogBuyChapterv3Binding(
                                                                                                                            view as FrameLayout,
                                                                                                                            clRead,
                                                                                                                            clPrivilegesVip,
                                                                                                                            indicator,
                                                                                                                            ivCrown,
                                                                                                                            ivClose,
                                                                                                                            ivDialogBalance,
                                                                                                                            ivPayLock,
                                                                                                                            ivPayOneDay,
                                                                                                                            ivSlide,
                                                                                                                            layoutRecharge,
                                                                                                                            llLayoutMember,
                                                                                                                            rc_vip,
                                                                                                                            rcvDialogChartList,
                                                                                                                            tvAmount,
                                                                                                                            title,
                                                                                                                            tvDialogBalance,
                                                                                                                            tvDialogCountdown,
                                                                                                                            tvDialogOpenVip,
                                                                                                                            tvDialogPurchased,
                                                                                                                            tvDialogRecharge,
                                                                                                                            tvDialogRestoreProgress,
                                                                                                                            tvDialogShare,
                                                                                                                            tvFooter,
                                                                                                                            tvQhxsMemberName,
                                                                                                                            tvQhxsMemberOriginPrice,
                                                                                                                            tvQhxsMemberRealPrice,
                                                                                                                            tvQhxsMemberRecharge,
                                                                                                                            tvQhxsMemberTips
                                                                                                                        )
                                                                                                                        // The sheet is anchored to the bottom edge and hosts
                                                                                                                        // the inflated root. It is created once here, and
                                                                                                                        // show() and dismiss() only toggle it.
                                                                                                                        val dialog = BottomSheetDialog(activity, binding.root, Gravity.BOTTOM)
                                                                                                                        dialog.setCancelParams(true, false)
                                                                                                                        // Runs on every dismissal, whether it comes from
                                                                                                                        // dismiss() or from a cancel. It undoes show(): it
                                                                                                                        // leaves the loading state and re-enables
                                                                                                                        // pull-to-refresh and load-more on the ryComic
                                                                                                                        // SpringLayout.
                                                                                                                        dialog.setOnDismissListener {
                                                                                                                            val springLayout = activity.findViewById<SpringLayout>(R.id.ryComic)
                                                                                                                            activity.showContent()
                                                                                                                            springLayout.setRefreshEnabled(true)
                                                                                                                            springLayout.setLoadMoreEnabled(true)
                                                                                                                        }
                                                                                                                        dialog.dismissOnOutside = false
                                                                                                                        // On cancel, reads the stored unlock count,
                                                                                                                        // defaulting to 50 when the unLockTimes preference
                                                                                                                        // was never written, and pushes it to the activity.
                                                                                                                        // It then calls dismiss(), which zeroes the
                                                                                                                        // countdown before the sheet closes.
                                                                                                                        dialog.setOnCancelListener {
                                                                                                                            activity.setUnlockTimes(activity.getSharedPreferences("unLockTimes",Context.MODE_PRIVATE).getInt("unLockTimes",50))
                                                                                                                            dismiss()
                                                                                                                        }
                                                                                                                        dialog.create()
                                                                                                                        // Stored only after create(), so show() always works
                                                                                                                        // with a dialog that has already been created.
                                                                                                                        bottomDialog = dialog

                                                                                                                        // Created before the observer below runs update(),
                                                                                                                        // and before the pay list and the select callback
                                                                                                                        // are wired to it.
                                                                                                                        payAdapter = PayItemAdapter(activity)

                                                                                                                        // Seeds the cached account first, so the first
                                                                                                                        // show() has data even before any emission. Each
                                                                                                                        // emission then replaces userInfo and reruns
                                                                                                                        // update(), keeping the balance text and the
                                                                                                                        // purchase handler current while the activity's
                                                                                                                        // lifecycle allows it.
                                                                                                                        userInfo = AppConfig.userInfo
                                                                                                                        AppConfig.userInfoData.observe(activity) { it ->

                                                                                                                            userInfo = it.data
                                                                                                                            update()
                                                                                                                        }
                                                                                                                        // The carousel pages come from getVipPrivileges(),
                                                                                                                        // which returns two pages of four entries each. The
                                                                                                                        // indicator count below is therefore 2: one dot per
                                                                                                                        // page.
                                                                                                                        val vipPrivilegeAdapter = VipPrivilegeAdapter(activity)
                                                                                                                        rc_vip.adapter = vipPrivilegeAdapter
                                                                                                                        rc_vip.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                                                                                                                        // 设置原点显示
                                                                                                                        indicator.setColor(Color.parseColor("#3F4359"))
                                                                                                                        // The color given to setColor is the unselected dot
                                                                                                                        // and this one is the selected dot, both as parsed
                                                                                                                        // ARGB integers.
                                                                                                                        indicator.setSelectColor(Color.parseColor("#636987"))
                                                                                                                        vipPrivilegeAdapter.setData(getVipPrivileges())
                                                                                                                        indicator.setCount(getVipPrivileges().size)
                                                                                                                        // The page-change callback receives this dialog, so
                                                                                                                        // it can read and change this instance's state when
                                                                                                                        // the user swipes between pages.
                                                                                                                        rc_vip.registerOnPageChangeCallback(PageChangeCallback(this@BuyChapterV3Dialog))


                                                                                                                        // The pay items scroll horizontally in a single row,
                                                                                                                        // and their adapter is the same payAdapter the
                                                                                                                        // footer reads.
                                                                                                                        rcvDialogChartList.adapter = payAdapter
                                                                                                                        val layoutManager = LinearLayoutManager(activity)
                                                                                                                        layoutManager.orientation = RecyclerView.HORIZONTAL
                                                                                                                        rcvDialogChartList.layoutManager = layoutManager

                                                                                                                        // The adapter gets data only when AppConfig.payItems
                                                                                                                        // is non-null. The member price block is filled from
                                                                                                                        // the first item's story_ext only when its old_price
                                                                                                                        // is non-null and non-empty. For example, an empty
                                                                                                                        // old_price leaves the name and both price texts as
                                                                                                                        // laid out, and isShowOldPriceFirst unchanged.
                                                                                                                        AppConfig.apply {
                                                                                                                            payItems?.let {
                                                                                                                                payAdapter.setData(payItems!!)
                                                                                                                                if (null != payItems!!.firstOrNull()?.story_ext?.old_price && payItems!![0].story_ext?.old_price!!.isNotEmpty()) {
                                                                                                                                    // The strikethrough spans from 0 to the full length,
                                                                                                                                    // so every character of the old price is crossed
                                                                                                                                    // out. For example, all three characters of "￥30"
                                                                                                                                    // are struck.
                                                                                                                                    tvQhxsMemberOriginPrice.text = SpannableString(payItems!![0].story_ext?.old_price).apply {
                                                                                                                                        setSpan(
                                                                                                                                            StrikethroughSpan(),
                                                                                                                                            0,
                                                                                                                                            length,
                                                                                                                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                                                                                                                        )
                                                                                                                                    }
                                                                                                                                    tvQhxsMemberName.text = payItems!![0].story_ext?.name
                                                                                                                                    // Removes every "￥" from the current price, so
                                                                                                                                    // "￥19.9" is shown as "19.9". A null story_ext or
                                                                                                                                    // price sets the text to null.
                                                                                                                                    tvQhxsMemberRealPrice.text = payItems!![0].story_ext?.price?.replace("￥", "", true)
                                                                                                                                    // Set only on this branch. When the first item has
                                                                                                                                    // no old price, the activity keeps whatever value it
                                                                                                                                    // already held.
                                                                                                                                    activity.isShowOldPriceFirst = true
                                                                                                                                }

                                                                                                                            }

                                                                                                                        }

                                                                                                                        // The adapter reports selections through
                                                                                                                        // PayItemSelectCallback, which is given this dialog.
                                                                                                                        // A tap on any row only forwards its position to
                                                                                                                        // selectItem, so every selection goes through the
                                                                                                                        // adapter.
                                                                                                                        payAdapter.onSelect = PayItemSelectCallback(this@BuyChapterV3Dialog)
                                                                                                                        payAdapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener() {
                                                                                                                            override fun onItemClick(view: View?, itemBinding: Any?, data: Any?, position: Int) = payAdapter.selectItem(position)
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 任一必需的视图缺失时抛出
        if (!::binding.isInitialized) {
            // Reached only when a lookup failed. i still holds the ID of the first missing view,
            // and getResourceName expands it to the package:type/entry form for the exception
            // message.
            val resourceName: String = view.resources.getResourceName(i)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }


    /**
     * Switches between two footer layouts. Visible gives tvFooter a 13dp top margin and shows
     * layoutRecharge. Hidden gives it 20dp and removes layoutRecharge from the layout with GONE.
     * countdown() calls this with false once the count reaches zero.
     */
    fun setCouponVisible(visible: Boolean) {
        if (visible) {
            // 调整tvVip的上边距并显示couponGroup
            val layoutParams = binding.tvFooter.layoutParams as ConstraintLayout.LayoutParams
            // Converts dp using the system display metrics rather than the activity's resources,
            // and toInt() truncates the result. At density 2.625, 13dp is 34.125px and becomes 34.
            layoutParams.topMargin = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                13f,
                android.content.res.Resources.getSystem().displayMetrics
            ).toInt()
            // Assigning layoutParams back to the view makes the new margin take effect in the next
            // layout pass.
            binding.tvFooter.layoutParams = layoutParams
            binding.layoutRecharge.visibility = View.VISIBLE
        } else {
            // 恢复tvVip的上边距并隐藏couponGroup
            val layoutParams = binding.tvFooter.layoutParams as ConstraintLayout.LayoutParams
            // Uses the same conversion as the visible branch. At density 3.0, 20dp becomes exactly
            // 60px.
            layoutParams.topMargin = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                20f,
                android.content.res.Resources.getSystem().displayMetrics
            ).toInt()
            binding.tvFooter.layoutParams = layoutParams
            binding.layoutRecharge.visibility = View.GONE
        }
    }

    /**
     * Does nothing while the sheet is already showing. Repeated calls therefore neither increment
     * refreshCount twice nor start a second countdown coroutine.
     */
    fun show() {
        if (!bottomDialog.isShowing) {
            val springLayout = activity.findViewById<SpringLayout>(R.id.ryComic)
            // Enters the activity's loading state and blocks refresh and load-more on the reader
            // list while the sheet is up. The dismiss listener set in init reverses all three.
            activity.showLoading()
            springLayout.setRefreshEnabled(false)
            springLayout.setLoadMoreEnabled(false)
            // Refreshes every text and click handler from the current chapter and userInfo before
            // the sheet becomes visible.
            update()
            // Incremented once per actual opening, because calls made while the sheet is showing
            // return before reaching this line.
            activity.refreshCount++
            AppConfig.payItems?.firstOrNull()?.let {
                payAdapter.selectItem(0)
            }
            bottomDialog.show()
            // Runs the countdown on the activity's lifecycle scope, so the coroutine ends with the
            // activity as well as when the loop condition fails.
            if (countdownSeconds > 0) activity.lifecycleScope.launch { countdown() }

        }
    }


    /**
     * Called from show() and from every userInfoData emission. Each call replaces the previous
     * click listeners, so every handler works with the chapter, userInfo and balance from its
     * latest call.
     */
    private fun update() {
        // Joins a formatted prefix string, the chapter price and a formatted unit string. Each
        // resource string goes through StringUtils.format with "lf", and a null result falls back
        // to an empty string.
        binding.tvAmount.text =
            "${activity.getString(R.string.开通价格)?.let { StringUtils.format(it, "lf") } ?: ""}${chapter?.price.toString()}${activity.getString(R.string.漫读币)?.let { StringUtils.format(it, "lf") } ?: ""}"



        // Shows the formatted balance label followed by the account score, or the label alone
        // while userInfo is null.
        binding.tvDialogBalance.text = "${activity.getString(R.string.余额)?.let { StringUtils.format(it, "lf") } ?: ""}${userInfo?.score ?: ""}"

        // The balance is computed here, when update() runs, not when the button is tapped. With a
        // score of 100 and a price of 30 it is 70, so the tap buys the chapter. With a score of 20
        // and a price of 30 it is -10, so the tap opens VipActivity instead.
        chapter?.let { currentChapter ->
            userInfo?.let { userInfo ->
                val balance = userInfo.score - currentChapter.price
                binding.tvDialogPurchased.setOnClickListener {
                    ClickTracker.track(it)
                    // Tags the click with lockVipPop set to pay_gold, passes the same JSON object
                    // through EventTracker.setCommonParams, and sends it as a pageClick event.
                    val params = JSONObject(
                        mapOf(
                            "lockVipPop" to "pay_gold"
                        )
                    )
                    EventTracker.setCommonParams(params)
                    EventTracker.track("pageClick", params)

                    // The sheet closes before either branch runs, which also zeroes
                    // countdownSeconds.
                    dismiss()
                    // A balance of exactly zero still buys, because the check is ">= 0".
                    if (balance >= 0) {
                        activity.buyChapter(currentChapter, chapterIndex, false)
                    } else {
                        // Sends the same "form" and "comicId" extras that the VIP button below
                        // builds with a Bundle.
                        ActivityStack.startActivity(
                            VipActivity::class.java, bundleOf(
                                "form" to "readPage","comicId" to activity.comicId
                            )
                        )
                    }


                }
            }
        }

        // Unlike the purchase path, this opens VipActivity without dismissing the sheet, so the
        // sheet and any running countdown stay active behind the new screen.
        binding.tvDialogOpenVip.setOnClickListener {
            ClickTracker.track(it)
            val bundle = Bundle()
            bundle.putString("comicId", activity.comicId)
            bundle.putString("form", "readPage")
            ActivityStack.startActivity(VipActivity::class.java,bundle)
        }

        // Opens the joint-member screen with pay set to vipBookRights, and also leaves the sheet
        // open.
        binding.tvDialogShare.setOnClickListener {
            ClickTracker.track(it)
            val bundle = Bundle()
            bundle.putString("pay", "vipBookRights")
            ActivityStack.startActivity(JointMemberActivity::class.java, bundle)

        }

        // Does the same as the cancel listener in init: it reads the stored unlock count,
        // defaulting to 50, passes it to the activity, and then closes the sheet through
        // dismiss().
        binding.tvDialogRestoreProgress.setOnClickListener {
            ClickTracker.track(it)
            val sp = activity.getSharedPreferences("unLockTimes", Context.MODE_PRIVATE)
            var unlockTimes = sp.getInt("unLockTimes", 50)
            activity.setUnlockTimes(unlockTimes)
            dismiss()


        }

        // Flips the activity's night-mode flag, marks the activity as needing a refresh, and
        // updates the switch icon to match. Both ivSlide and ivDialogBalance call it, so either
        // control flips the same flag.
        fun switchMode(){
            activity.nightMode = !activity.nightMode
            val newMode = activity.nightMode
            activity.needRefresh = true
            binding.ivSlide.setImageResource(if (newMode) R.drawable.icon_open else R.drawable.icon_close)

        }

        // Resets the icon on every update() so it matches the activity's night mode, even if the
        // mode changed while the sheet was hidden.
        binding.ivSlide.setImageResource(if (activity.nightMode)R.drawable.icon_open else R.drawable.icon_close)
        binding.ivSlide.setOnClickListener {
            ClickTracker.track(it)
            switchMode()
        }

        binding.ivDialogBalance.setOnClickListener {
            ClickTracker.track(it)
            switchMode()
        }


        // Sends a pageClick event tagged vip_pay_now, then branches on the account. With no
        // account it opens login. A guest account (isTourist() == 1) gets an unlock popup. Any
        // other account starts a payment directly.
        binding.tvFooter.setOnClickListener {
            ClickTracker.track(it)
            val params = JSONObject(
                mapOf(
                    "lockVipPop" to "vip_pay_now"
                )
            )
            EventTracker.setCommonParams(params)
            EventTracker.track("pageClick",params)
            if (userInfo==null){
                LoginHelper.toLogin(activity)
            }else if (userInfo!!.isTourist()==1) {
                activity.getReader()
                // Reads the item at the adapter's checked position, which show() set to 0 when pay
                // items were present.
                val payItem =  payAdapter.items[ payAdapter.currentCheckedPosition]

                popup = ChapterUnlockPopup(activity)
                // Handles taps inside the popup. fl_pay_login opens login and fl_pay starts a
                // payment. The popup's dialog is closed after every tap, including taps on views
                // matched by neither ID.
                popup?.onAction = { v: View ->
                    when (v.id) {
                        R.id.fl_pay_login -> LoginHelper.toLogin(activity)

                        R.id.fl_pay -> {
                            // The payment is started with the current time in milliseconds,
                            // converted to a decimal string.
                            activity.getPayment().startPayment(System.currentTimeMillis().toString())
                        }

                    }
                    popup?.dialog?.dismiss()
                }
            }else{
                activity.getPayment().startPayment(System.currentTimeMillis().toString())
            }

        }

    }

    /**
     * Zeroes the countdown before closing the sheet. The countdown loop then stops at its next
     * check, sees zero, hides the recharge layout and resets reader progress. The dismiss listener
     * from init also runs here.
     */
    fun dismiss() {
        countdownSeconds = 0L
        bottomDialog.dismiss()

    }


    /**
     * Formats the remaining seconds as hours, minutes and seconds, each padded to two digits when
     * below 10. For example, 3725 gives hours 1, minutes 125 / 60 = 2 and seconds 125 % 60 = 5,
     * shown as "01:02:05". Hours above 99 are printed in full, so 360000 shows "100:00:00".
     */
    private suspend fun countdown() {
        while (countdownSeconds > 0 && bottomDialog.isShowing) {
            val hours = countdownSeconds / 3600
            val minutes = (countdownSeconds % 3600) / 60
            val seconds = (countdownSeconds % 3600) % 60
            val hh = if (hours > 9) hours.toString() else "0${hours}"
            val mm = if (minutes > 9) minutes.toString() else "0${minutes}"
            val ss = if (seconds > 9) "${seconds}" else "0${seconds}"
            binding.tvDialogCountdown.text = "$hh:$mm:$ss"
            // The text for the current value is set before the decrement and the one-second delay.
            // The first value therefore appears at once, and the display reaches "00:00:01" before
            // the loop ends.
            countdownSeconds--
            delay(1000L)
        }
        // The loop ends when the count runs out or the sheet stops showing. Only a count at zero
        // or below hides the recharge layout and resets reader progress. If the sheet closed with
        // seconds left and without dismiss(), nothing is reset and the count stays for a later
        // show().
        if (countdownSeconds <= 0) {
            setCouponVisible(false)
            activity.getReader().progress = 0
        }
    }

    /**
     * Builds a new list on every call: two pages of four fixed entries, each a title plus an icon
     * resource. The outer size is the page count passed to the indicator in init. Page two reuses
     * page one's second icon for its first entry.
     */
    fun getVipPrivileges(): List<List<VipPrivilege>> {
        val vipPrivileges = mutableListOf<List<VipPrivilege>>()

        // 第一个页面的特权
        val page1Privileges = mutableListOf<VipPrivilege>()
        page1Privileges.add(
            VipPrivilege(
                title = "全场任看",
                iconRes = R.drawable.icon_vip_privilege_1
            )
        )
        page1Privileges.add(
            VipPrivilege(
                title = "闪亮头衔",
                iconRes = R.drawable.icon_vip_privilege_2
            )
        )
        page1Privileges.add(
            VipPrivilege(
                title = "福利视频",
                iconRes = R.drawable.icon_vip_privilege_3
            )
        )
        page1Privileges.add(
            VipPrivilege(
                title = "去除广告",
                iconRes = R.drawable.icon_vip_privilege_4
            )
        )

        // 第二个页面的特权
        val page2Privileges = mutableListOf<VipPrivilege>()
        page2Privileges.add(
            VipPrivilege(
                title = "解锁免费",
                iconRes = R.drawable.icon_vip_privilege_2
            )
        )
        page2Privileges.add(
            VipPrivilege(
                title = "隐私模式",
                iconRes = R.drawable.icon_vip_privilege_5
            )
        )
        page2Privileges.add(
            VipPrivilege(
                title = "免费下载",
                iconRes = R.drawable.icon_vip_privilege_6
            )
        )
        page2Privileges.add(
            VipPrivilege(
                title = "更多权益",
                iconRes = R.drawable.icon_vip_privilege_7
            )
        )

        // The order of the pages added here is the order the carousel shows them, page one first.
        vipPrivileges.add(page1Privileges)
        vipPrivileges.add(page2Privileges)

        return vipPrivileges
    }



}
