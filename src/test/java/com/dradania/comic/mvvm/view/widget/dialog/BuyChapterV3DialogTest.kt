/*
 * Tests the chapter purchase sheet that the reader shows on a locked chapter, plus the countdown
 * of BuyChapterDialog. Most tests go through open() or read(), which build ComicReadActivityV2 and
 * wait until its sheet is showing. The sheet then drives coin purchase, pay-item orders, VIP and
 * joint-member navigation, reader settings and the coupon row. The tests read the outcome back
 * from the reader activity and the server, and controller keeps the latest reader so activity,
 * page() and started() refer to it.
 */
package com.dradania.comic.mvvm.view.widget.dialog

import android.content.Context
import android.content.Intent
import android.app.AlertDialog
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.common.dialog.BottomSheetDialog
import app.comic.core.mvvm.ui.home.HomeHotFragment
import app.comic.core.global.AppConfig
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.view.activity.ComicReadActivityV2
import com.dradania.comic.mvvm.view.activity.JointMemberActivity
import com.dradania.comic.mvvm.view.activity.LoginActivity
import com.dradania.comic.mvvm.view.activity.VipActivity
import com.melvitix.tools.bean.Bean
import com.melvitix.tools.widget.nestedscrolling.SpringLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class BuyChapterV3DialogTest : ServerTest() {
    /**
     * A user with 100 coins, exactly the chapter price asserted below.
     */
    private val reader = UserInfo(idnumber = 10001, username = "reader", score = 100)
    private lateinit var controller: ActivityController<ComicReadActivityV2>
    private val activity get() = controller.get()

    private fun open(user: UserInfo? = reader): BuyChapterV3Dialog {
        AppConfig.userInfo = user
        AppConfig.userInfoData.value = Bean(200, "ok", user)
        return read()
    }

    /**
     * Chapter 1 of comic 12 is locked for this user, so the reader opens the purchase sheet; the
     * wait fails if the sheet never shows.
     */
    private fun read(intent: Intent = Intent().putExtra("comicId", "12").putExtra("chapter", 1)): BuyChapterV3Dialog {
        controller = Robolectric.buildActivity(ComicReadActivityV2::class.java, intent).setup()
        waitUntil { activity.sheet?.bottomDialog?.isShowing == true }
        return activity.sheet!!
    }

    /**
     * Starts the full app and returns the home hot list once its three rows have loaded, as the
     * source of comic ids for opened().
     */
    private fun hot() = startApp().get().supportFragmentManager.fragments[0].childFragmentManager.fragments
        .filterIsInstance<HomeHotFragment>().single().also { hot -> waitUntil { hot.adapter.itemCount == 3 } }

    /**
     * The reader's first page: a TextView whose text is the chapter title and whose colours follow
     * the reading mode.
     */
    private fun page() = activity.findViewById<SpringLayout>(R.id.ryComic).getChildAt(0) as TextView

    private fun started() = shadowOf(activity).nextStartedActivity

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun lockedChapterOpensTheSheetOnce() {
        call("test/set/payItems", """[{"id": "VIP_30", "price": "30", "story_ext": {"name": "书城月卡", "old_price": "￥45", "price": "￥30"}}, {"id": "GOLD_100", "price": "10"}]""")
        val sheet = open()
        val ryComic = activity.findViewById<SpringLayout>(R.id.ryComic)
        sheet.show()
        // Showing the sheet again does not refresh the reader a second time. Pull-to-refresh and
        // load-more stay off while the sheet is up and come back after dismissal.
        assertEquals(1, activity.refreshCount)
        assertFalse(ryComic.refreshEnabled || ryComic.loadMoreEnabled)
        assertEquals("本章价格：100漫读币", sheet.binding.tvAmount.text.toString())
        assertEquals("余额：100", sheet.binding.tvDialogBalance.text.toString())
        // Two pay items give two pages and two indicator dots, and the first item is checked by
        // default.
        assertEquals(2, sheet.binding.rcVip.adapter!!.itemCount)
        assertEquals(2, sheet.binding.indicator.count)
        assertEquals(listOf("VIP_30", "GOLD_100"), sheet.payAdapter.items.map { it.id })
        assertEquals(0, sheet.payAdapter.currentCheckedPosition)
        // The old price from story_ext is shown struck through, next to the plain new price.
        val old = sheet.binding.tvQhxsMemberOriginPrice.text as Spanned
        assertEquals("￥45", old.toString())
        assertEquals(1, old.getSpans(0, old.length, StrikethroughSpan::class.java).size)
        assertEquals("30", sheet.binding.tvQhxsMemberRealPrice.text.toString())
        assertTrue(activity.isShowOldPriceFirst)
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ryComic.refreshEnabled && ryComic.loadMoreEnabled)

        // With no pay items on the server, the sheet opens with an empty list.
        call("test/set/payItems", "[]")
        assertEquals(0, open().payAdapter.itemCount)
    }

    @Test
    fun buyingWithCoins() {
        // startApp loads the user from the server, so read() is used here without setting
        // AppConfig first.
        startApp()
        val sheet = read()
        assertEquals("余额：100", sheet.binding.tvDialogBalance.text.toString())
        // Paying 100 coins from a balance of 100 closes the sheet, leaves 0 coins and unlocks
        // chapter index 1, whose page then shows that chapter's title.
        sheet.binding.tvDialogPurchased.performClick()
        assertFalse(sheet.bottomDialog.isShowing)
        waitUntil { AppConfig.userInfo!!.score == 0 && activity.chapters[1].locked.not() }
        assertEquals("第2话 星门", page().text.toString())

        call("test/reset")
        // With 99 coins the price of 100 cannot be covered, so the sheet opens VipActivity with
        // readPage as the origin and the comic id.
        open(reader.copy(score = 99)).binding.tvDialogPurchased.performClick()
        val wallet = started()
        assertEquals(VipActivity::class.java.name, wallet.component!!.className)
        assertEquals("readPage", wallet.getStringExtra("form"))
        assertEquals("12", wallet.getStringExtra("comicId"))
    }

    @Test
    fun otherButtons() {
        val sheet = open()
        val binding = sheet.binding
        binding.tvDialogOpenVip.performClick()
        assertEquals(VipActivity::class.java.name to "readPage", started().let { it.component!!.className to it.getStringExtra("form") })
        binding.tvDialogShare.performClick()
        assertEquals(JointMemberActivity::class.java.name to "vipBookRights", started().let { it.component!!.className to it.getStringExtra("pay") })
        binding.ivSlide.performClick()
        // The slide toggle turns night mode on, flags the reader for a refresh, switches the icon
        // and paints the page black. The balance icon then sets a white page with black text.
        assertTrue(activity.nightMode && activity.needRefresh)
        assertEquals(R.drawable.icon_open, shadowOf(binding.ivSlide.drawable).createdFromResId)
        assertEquals(Color.BLACK, (page().background as ColorDrawable).color)
        binding.ivDialogBalance.performClick()
        assertEquals(Color.WHITE, (page().background as ColorDrawable).color)
        assertEquals(Color.BLACK, page().currentTextColor)
        binding.tvDialogRestoreProgress.performClick()
        // Restore progress sets the unlock count to 50; cancelling the sheet reloads it from the
        // unLockTimes preference, here 7.
        assertEquals(50, activity.unlockCount)
        activity.getSharedPreferences("unLockTimes", Context.MODE_PRIVATE).edit().putInt("unLockTimes", 7).commit()
        sheet.show()
        sheet.bottomDialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, activity.unlockCount)

        sheet.show()
        binding.tvFooter.performClick()
        // With a user, the footer opens the chooser dialog, told apart from the sheet by not being
        // a BottomSheetDialog. With no user the footer starts LoginActivity, and for a tourist it
        // shows a popup whose login entry does.
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it.isShowing && it !is BottomSheetDialog } }
        sheet.userInfo = null
        binding.tvFooter.performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        sheet.userInfo = reader.copy(tourist = 1)
        binding.tvFooter.performClick()
        sheet.popup!!.dialog.findViewById<View>(R.id.fl_pay_login).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun payingForTheChosenItemUnlocksTheChapter() {
        // The comic id comes from hot row 1, which opens on a locked chapter.
        val sheet = read(Intent().putExtra("comicId", opened(hot(), 1)))
        val rows = sheet.binding.rcvDialogChartList
        // Lays the rows out on every call, so their view holders exist and the selection state is
        // current.
        fun row(position: Int): View {
            rows.measure(0, 0)
            rows.layout(0, 0, 1000, 200)
            return rows.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Tapping row 1 moves the selection to it and records it as lastPosition.
        row(1).performClick()
        assertEquals(1, sheet.lastPosition)
        assertTrue(row(1).isSelected && !row(0).isSelected)
        sheet.binding.tvFooter.performClick()
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it.isShowing && it !is BottomSheetDialog } }
        // Choosing the first channel places an order on the server. Once the order is paid and the
        // reader resumes, the chapter page shows, the user is VIP, and the sheet is hidden.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue("\"payItem\":\"VIP_365_YEAR\"" in call("test/get/orders"))
        call("test/pay")
        controller.pause().resume()
        waitUntil { page().text.toString() == "第1话 青空" }
        assertEquals(1, AppConfig.userInfo!!.isvip)
        assertPageShown(sheet)

        // The same unlock done through the VIP screen: the order is paid there, the success
        // message confirms it, and resuming the reader shows the chapter.
        call("test/reset")
        val paywall = read(Intent().putExtra("comicId", opened(hot(), 1)))
        paywall.binding.tvDialogOpenVip.performClick()
        val vipController = Robolectric.buildActivity(VipActivity::class.java, started()).setup()
        val vip = vipController.get()
        waitUntil { vip.checkoutCounters != null && vip.payItemAdapter!!.itemCount > 0 }
        shadowOf(vip.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        vip.binding.tvPay.performClick()
        shadowOf(vip.checkoutPresenter!!.dialog).clickOnItem(0)
        waitUntil { "payItem" in call("test/get/orders") }
        call("test/pay")
        vipController.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { vip.payDialog != null }
        assertEquals("支付成功", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
        controller.pause().resume()
        waitUntil { page().text.toString() == "第1话 青空" }
        assertPageShown(paywall)
    }

    /**
     * The wait on refreshEnabled marks the moment the sheet's lock on the reader is lifted, after
     * which the sheet and the second child of ryComic's parent must be hidden.
     */
    private fun assertPageShown(sheet: BuyChapterV3Dialog) {
        val ryComic = activity.findViewById<SpringLayout>(R.id.ryComic)
        waitUntil { ryComic.refreshEnabled }
        assertFalse(sheet.bottomDialog.isShowing)
        assertEquals(View.GONE, (ryComic.parent as ViewGroup).getChildAt(1).visibility)
    }

    @Test
    fun signedOutReaderOpensFreeChaptersAndAsksForLogin() {
        // A null server user makes the app start signed out. Free chapter 1 still reads, but the
        // locked chapter's footer asks for login, and the VIP screen shows the default nickname
        // without a uid.
        call("test/set/user", "null")
        val hot = hot()
        controller = Robolectric.buildActivity(ComicReadActivityV2::class.java, Intent().putExtra("comicId", opened(hot, 0))).setup()
        waitUntil { page().text.toString() == "第1话 启程" }
        val sheet = read(Intent().putExtra("comicId", opened(hot, 1)))
        sheet.binding.tvFooter.performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        sheet.binding.tvDialogOpenVip.performClick()
        val vip = Robolectric.buildActivity(VipActivity::class.java, started()).setup().get()
        assertEquals(vip.getString(R.string.default_nickname), vip.binding.tvNickName.text.toString())
        assertEquals(View.GONE, vip.binding.tvUid.visibility)
    }

    private fun topMargin(sheet: BuyChapterV3Dialog) = (sheet.binding.tvFooter.layoutParams as ConstraintLayout.LayoutParams).topMargin

    @Test
    fun couponCountdownEndsTheCouponRow() {
        // A coupon with 2 seconds left shows the recharge row and puts the footer 13dp below it.
        // When the countdown reaches zero, the row hides, the margin becomes 20dp and the reader's
        // progress resets to 0.
        call("test/set/coupon", """{"status": 1, "coupon": {"amount": "5", "remainTime": 2}}""")
        val sheet = open()
        val density = Resources.getSystem().displayMetrics.density
        assertEquals(View.VISIBLE, sheet.binding.layoutRecharge.visibility)
        assertEquals((13 * density).toInt(), topMargin(sheet))
        assertEquals("00:00:02", sheet.binding.tvDialogCountdown.text.toString())
        // Progress is set to a nonzero value so that its reset on expiry can be seen.
        activity.getReader().progress = 5
        idleFor(1)
        assertEquals("00:00:01", sheet.binding.tvDialogCountdown.text.toString())
        idleFor(1)
        assertEquals(View.GONE, sheet.binding.layoutRecharge.visibility)
        assertEquals((20 * density).toInt(), topMargin(sheet))
        assertEquals(0, activity.getReader().progress)
    }

    @Test
    fun buyChapterDialogCountsDownAndTopsUp() {
        controller = Robolectric.buildActivity(ComicReadActivityV2::class.java).setup()
        // 3661 seconds is 1 hour, 1 minute and 1 second, so the countdown starts at 01:01:01, with
        // the withdraw and pay rows hidden.
        val dialog = BuyChapterDialog(activity, 3661)
        dialog.show()
        val vb = dialog.getVb()
        assertEquals("01:01:01", vb.tvCountdown.text.toString())
        assertEquals(View.GONE, vb.tvWithdraw.visibility)
        assertEquals(View.GONE, vb.layoutToPay.visibility)
        idleFor(1)
        assertEquals("01:01:00", vb.tvCountdown.text.toString())
        // Dropping the count to 1 lets the timer run out within two seconds. The pay row then
        // appears, and its button opens VipActivity.
        dialog.countdown = 1
        idleFor(2)
        assertEquals(View.VISIBLE, vb.layoutToPay.visibility)
        vb.tvPopGoTopUpTicket.performClick()
        assertEquals(VipActivity::class.java.name, started().component!!.className)

        // A dialog whose count is 0 shows the pay row as soon as runCountdown runs, even after the
        // row was hidden by hand.
        val zero = BuyChapterDialog(activity, 0)
        zero.show()
        zero.getVb().layoutToPay.visibility = View.GONE
        zero.countdown = 0
        zero.runCountdown()
        assertEquals(View.VISIBLE, zero.getVb().layoutToPay.visibility)
    }
}
