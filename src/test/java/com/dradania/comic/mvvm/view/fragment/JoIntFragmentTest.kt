/*
 * Drives the joint-membership pay screen inside JointMemberActivity under Robolectric against the
 * local test server. It checks prices, the coupon countdown, member codes, the pay flow for each
 * kind of user, channel launches, the partner-app download, and the scroll and pull effects. Each
 * test calls open(), which writes the user into AppConfig before building the activity, so the
 * fragment reads that user when it is created. After the server data changes, the screen only
 * updates after an event post, a refresh gesture or a direct view-model call. The controller field
 * always holds the latest activity, so activity refers to the last one opened.
 */
package com.dradania.comic.mvvm.view.fragment

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.base.tools.event.MessageEvent
import app.comic.core.global.AppConfig
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.view.activity.JointMemberActivity
import com.dradania.comic.mvvm.view.activity.LoginActivity
import com.dradania.comic.mvvm.view.activity.ServiceChatActivity
import com.melvitix.tools.bean.Bean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class JoIntFragmentTest : ServerTest() {
    /**
     * Default signed-in user, neither a joint member nor a tourist; the tests derive the other
     * kinds of user from it with copy().
     */
    private val reader = UserInfo(idnumber = 10001, mobile = "13800000000", jointMember = "0", username = "reader")
    private lateinit var controller: ActivityController<JointMemberActivity>
    /**
     * Read through controller on every access, so after a second open() it points at the newly
     * built activity.
     */
    private val activity get() = controller.get()

    /**
     * Both AppConfig.userInfo and the userInfoData value are set before setup(), so the fragment
     * sees the user on its first lifecycle pass; the pay extra becomes payPosition. It waits for a
     * positive coupon discount, so every caller starts with prices and the coupon loaded; a server
     * reply without a coupon would make this wait fail.
     */
    private fun open(user: UserInfo? = reader): JoIntFragment {
        AppConfig.userInfo = user
        AppConfig.userInfoData.value = Bean(200, "ok", user)
        controller = Robolectric.buildActivity(JointMemberActivity::class.java, Intent().putExtra("pay", "vipBookRights")).setup()
        val fragment = activity.supportFragmentManager.fragments[0] as JoIntFragment
        waitUntil { fragment.couponDiscount > 0 }
        return fragment
    }

    /**
     * Converts dp to pixels with the system density and truncates, which matches how the asserted
     * margins are compared.
     */
    private fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * The cast holds only while sl sits directly in a FrameLayout.
     */
    private fun margin(fragment: JoIntFragment) = (fragment.binding.sl.layoutParams as FrameLayout.LayoutParams).bottomMargin

    @Test
    fun priceIsTheYearPlanLessTheCoupon() {
        val fragment = open()
        assertEquals("vipBookRights", fragment.payPosition)
        assertEquals("VIP_365_YEAR", fragment.selectedPayItem!!.id)
        // Worked numbers: the year plan sells at 198 with an original price of 360, and the coupon
        // takes 5. So money is 198 - 5 = 193, and the discount line shows 360 - 193 = 167.
        assertEquals("193", fragment.binding.money.text.toString())
        assertEquals(activity.getString(R.string.coupon_discount) + "167", fragment.binding.tvDiscount.text.toString())

        // With price 99.9 and original 360, the same rules give 99.9 - 5 = 94.9, shown truncated
        // as 94, and 360 - 94.9 = 265.1, shown as 265.
        call("test/set/payItems", """[{"id": "VIP_365_YEAR", "type": 2, "price": "99.9", "originalPrice": "360"}]""")
        // The fragment does not poll the server; the test posts this event and then waits for the
        // new price to appear.
        EventBus.getDefault().post(MessageEvent(134, null))
        waitUntil { fragment.binding.money.text.toString() == "94" }
        assertEquals(activity.getString(R.string.coupon_discount) + "265", fragment.binding.tvDiscount.text.toString())
    }

    @Test
    fun couponCountsDownThenExpires() {
        val fragment = open()
        val binding = fragment.binding
        assertEquals("5元优惠券", binding.tvCouponPrice.text.toString())
        // The countdown reads hours:minutes:seconds, and one second of main-looper time moves it
        // back by one.
        assertEquals("01:02:05", binding.tvCountdown.text.toString())
        assertEquals(View.VISIBLE, binding.couponGroup.visibility)
        // While the coupon row is visible, the scroll content keeps a 100dp bottom margin; without
        // the coupon it drops to 70dp.
        assertEquals(dp(100), margin(fragment))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("01:02:04", binding.tvCountdown.text.toString())

        // Sets a coupon of 8 with 2 seconds left. After event 107 the discount becomes 8. Once the
        // looper runs those 2 seconds, the fragment reports the expiry and the server's coupon
        // record turns to status 2.
        call("test/set/coupon", """{"status": 1, "coupon": {"amount": "8", "remainTime": 2}}""")
        EventBus.getDefault().post(MessageEvent(107, null))
        waitUntil { fragment.couponDiscount == 8 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { call("coupons").contains("\"status\":2") }

        // Status 0 means no coupon: the discount drops to 0, the coupon group hides, the margin
        // shrinks, and the full price of 198 shows.
        call("test/set/coupon", """{"status": 0}""")
        EventBus.getDefault().post(MessageEvent(107, null))
        waitUntil { fragment.couponDiscount == 0 }
        assertEquals(View.GONE, binding.couponGroup.visibility)
        assertEquals(dp(70), margin(fragment))
        assertEquals("198", binding.money.text.toString())
    }

    @Test
    fun memberCodeForJointMembers() {
        val other = open()
        assertEquals(View.VISIBLE, other.binding.clPay.visibility)
        // A non-member sees the masked code and cannot copy it.
        assertEquals("***********", other.binding.tvRedemptionCode.text.toString())
        assertFalse(other.binding.tvCopy.isClickable)

        // For a joint member the real code arrives with the member data, which is why the test
        // waits for the copy button to become clickable before tapping it.
        val fragment = open(reader.copy(jointMember = "1"))
        val binding = fragment.binding
        waitUntil { binding.tvCopy.isClickable }
        assertEquals(View.GONE, binding.clPay.visibility)
        binding.tvCopy.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("QH8FJ2KD93", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("兑换码已复制", ShadowToast.getTextOfLatestToast())

        // After the server marks the code as redeemed with status 1, reloading the member state
        // through the view model swaps the copy label for the redeemed text and disables copying.
        call("test/set/jointMember", """{"conversion_code": "QH8FJ2KD93", "status": 1}""")
        fragment.jointMemberViewModel.loadMember("10001", "13800000000", null)
        waitUntil { binding.tvCopy.text.toString() == "已兑换" }
        assertFalse(binding.tvCopy.isClickable)
    }

    @Test
    fun payNowDependsOnTheUser() {
        // With no user, tapping pay now starts LoginActivity.
        val signedOut = open(null)
        signedOut.binding.tvPayNow.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Once a user is published through userInfoData, the same tap no longer routes to login;
        // the assertion only shows that this click started no activity.
        AppConfig.userInfoData.value = Bean(200, "ok", reader)
        signedOut.binding.tvPayNow.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // A tourist gets a popup instead of login. Its login entry starts LoginActivity and
        // dismisses the popup.
        val tourist = open(reader.copy(tourist = 1))
        tourist.binding.tvPayNow.performClick()
        tourist.popup!!.dialog.findViewById<View>(R.id.fl_pay_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(tourist.popup!!.dialog.isShowing)

        // Overriding the checkout-counter reply with a message makes pay now toast that message
        // instead of opening the chooser. The empty override then restores the normal reply, which
        // lists three channels.
        call("test/set/replies", """{"checkoutCounters": {"code": 200, "msg": "暂无可用支付方式", "data": "W10="}}""")
        val fragment = open()
        fragment.binding.tvPayNow.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "暂无可用支付方式" }
        call("test/set/replies", "{}")
        fragment.binding.tvPayNow.performClick()
        waitUntil { fragment.checkoutDialog!!.dialog.isShowing }
        assertEquals(3, fragment.checkoutDialog!!.dialog.listView.adapter.count)
    }

    @Test
    fun channelTapsCheckAppsAndLaunchTheOrder() {
        val fragment = open()
        val chooser = fragment.checkoutDialog!!
        // Reopens the same chooser before each tap, because each channel tap is expected to
        // dismiss it. The chooser already exists right after open().
        fun tap(type: Int) {
            chooser.dialog.show()
            fragment.checkoutDialog!!.onPayClick(type, "VIP_365_YEAR")
            assertFalse(chooser.dialog.isShowing)
        }
        // Without the required app installed, channel 2 only toasts that the app is missing and
        // channel 3 toasts that opening the external app failed. Neither sets pendingRefresh.
        tap(2)
        assertEquals(activity.getString(R.string.comic_user_center_not_have_wechat), ShadowToast.getTextOfLatestToast())
        tap(3)
        assertEquals(activity.getString(R.string.comic_user_center_open_ali_pay_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.pendingRefresh)

        // After the package is installed, the counters are cleared and fetched again, so the
        // chooser works from a fresh list before channel 11 is tapped.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        fragment.checkoutCounters = null
        fragment.viewModel.getCheckoutCounter(2)
        waitUntil { fragment.checkoutCounters != null }
        // Channel 11 opens a deep link whose query carries the item id and pay type URL-encoded:
        // id=VIP_365_YEAR&payType=11 becomes id%3DVIP_365_YEAR%26payType%3D11.
        tap(11)
        assertEquals("weixin://dl/business/?appid=gh_comic&path=pages/pay/index&query=id%3DVIP_365_YEAR%26payType%3D11",
            shadowOf(activity).nextStartedActivity.data.toString())
        // Channel 7 places an order, opens a web page at the pay URL the server returned, and sets
        // pendingRefresh.
        tap(7)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("http://127.0.0.1:18090/pay/1", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        assertTrue(fragment.pendingRefresh)
    }

    @Test
    fun paidOrderShowsTheSuccessDialog() {
        // A single book item with its own title and name, so the tracking event checked below
        // carries its values.
        call("test/set/payItems", """[{"id": "VIP_365_BOOK", "title": "书城年卡", "price": "30", "originalPrice": "60", "story_ext": {"name": "书城"}}]""")
        val fragment = open()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        fragment.checkoutDialog!!.onPayClick(2, "VIP_365_BOOK")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        call("test/pay")
        // The order is marked paid on the server first. The activity is then paused and resumed
        // twice before the latest dialog is taken as the confirm prompt.
        controller.pause().resume()
        controller.pause().resume()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { fragment.successDialog != null }
        assertEquals(View.GONE, fragment.successDialog!!.binding.tvLookPrivilege.visibility)
        // The tracked event records the pay item kind, the price 30, the pay position, an empty
        // book id and platform 2, which is the channel tapped above.
        assertEquals("pay {\"pay_vip\":\"lifeBookVip\",\"pack_price\":\"30\",\"pay_positon\":\"vipBookRights\",\"book_id\":\"\",\"pay_platform\":\"2\"}",
            logs("EventTracker").last())

        // Closing the success dialog reloads the pay items, so the new server list replaces the
        // current selection.
        call("test/set/payItems", """[{"id": "VIP_365_NEW", "price": "99", "originalPrice": "199"}]""")
        fragment.successDialog!!.binding.root.findViewById<View>(R.id.tv_close).performClick()
        waitUntil { fragment.selectedPayItem!!.id == "VIP_365_NEW" }
        // With coMember set to 0, a successful pay result is expected to open payDialog.
        AppConfig.config = AppConfig.config.copy(coMember = "0")
        fragment.onPayResult(Bean(200, "ok", com.dradania.comic.mvvm.model.bean.PayResult(1)))
        AppConfig.load(activity)
        assertNotNull(fragment.payDialog)
    }

    @Test
    fun theHomeTabPaysForTheSignedInUserAndConfirmsOnReturn() {
        // The same fragment hosted as tab 2 of the home screen, found through the child fragment
        // manager. It pays through the first chooser row and ends on the success message dialog.
        val main = startApp()
        val home = main.get().supportFragmentManager.fragments[0] as HomeFragmentBottom
        home.binding.tabLayout.getTabAt(2)!!.select()
        val fragment = home.childFragmentManager.fragments.filterIsInstance<JoIntFragment>().single()
        waitUntil { fragment.selectedPayItem != null }
        shadowOf(main.get().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        fragment.binding.tvPayNow.performClick()
        waitUntil { fragment.checkoutDialog!!.dialog.isShowing }
        shadowOf(fragment.checkoutDialog!!.dialog).clickOnItem(0)
        waitUntil { shadowOf(main.get()).peekNextStartedActivity() != null }
        call("test/pay")
        main.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { fragment.payDialog != null }
        assertEquals("支付成功", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
    }

    @Test
    fun downloadsThePartnerAppOnceAtATime() {
        val fragment = open()
        // The second tap arrives while the first download is still running, so it only shows the
        // in-progress toast.
        fragment.binding.tvDownload.performClick()
        fragment.binding.tvDownload.performClick()
        assertEquals("下载中", ShadowToast.getTextOfLatestToast())
        // When the download finishes, an install intent starts with the package-archive MIME type
        // and a content URI whose bytes are the file served by the test server.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("partner app package\n", activity.contentResolver.openInputStream(install.data!!)!!.reader().readText())

        // Making the server fail that file path ends the download with a failure toast and clears
        // isDownloading.
        call("test/set/fail", "[\"files/partner.apk\"]")
        fragment.binding.tvDownload.performClick()
        waitUntil { !fragment.isDownloading }
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scrollPullAndButtons() {
        val fragment = open()
        val binding = fragment.binding
        var reported: Pair<Int, Int>? = null
        // onScroll receives the bottom edge of bgUserContent and the scroll offset.
        fragment.onScroll = { total, y -> reported = total to y }
        binding.sssv.scrollTo(0, 40)
        val top = binding.bgUserContent.top
        assertEquals(top + binding.bgUserContent.height to 40, reported)
        val statusBar = activity.resources.getDimensionPixelSize(activity.resources.getIdentifier("status_bar_height", "dimen", "android"))
        // The black header fades in as the offset approaches the distance between bgUserContent's
        // top and the status bar, and fl fades out by the same amount. For a 200-pixel distance, a
        // 40-pixel scroll gives alphas of 0.2 and 0.8.
        assertEquals(40f / (top - statusBar), binding.flTopBlack.alpha, 0.001f)
        assertEquals(1 - 40f / (top - statusBar), binding.fl.alpha, 0.001f)
        binding.sssv.scrollTo(0, 0)

        // The pull below is released over new server data, so its refresh shows in the price: 99 -
        // 5 = 94.
        call("test/set/payItems", """[{"id": "VIP_365_NEW", "price": "99", "originalPrice": "199"}]""")
        val time = SystemClock.uptimeMillis()
        // A drag from y=100 to y=500 is sent as one down and two moves. While held, the header
        // image is expected to scale to 1 + 2 * 200 / the height of sl.
        binding.sl.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 100f, 0))
        binding.sl.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50f, 500f, 0))
        binding.sl.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50f, 500f, 0))
        assertEquals(200f / binding.sl.height * 2 + 1, binding.ivTop.scaleX, 0.001f)
        binding.sl.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50f, 500f, 0))
        waitUntil { binding.money.text.toString() == "94" }

        // Both service entries start the chat screen, and ivClose finishes the activity.
        for (view in listOf(binding.tvService, binding.ivServiceBtn)) {
            view.performClick()
            assertEquals(ServiceChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        binding.ivClose.performClick()
        assertTrue(activity.isFinishing)
    }
}
