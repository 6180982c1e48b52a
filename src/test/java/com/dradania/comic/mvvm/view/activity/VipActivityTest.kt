/*
 * Tests the membership purchase screen against the stub server. It covers how plans fill the
 * featured card and the list, row and card selection, and the user card for signed-out, tourist
 * and member accounts. It also covers which payment channels open which app or page, the
 * confirmation after returning from payment, and pull to refresh with the service links. Each test
 * opens the screen through open, which signs a user in and waits for plans and checkout counters
 * to load. Every opened controller is kept so that closeAll tears it down after the test.
 */
package com.dradania.comic.mvvm.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.MotionEvent
import android.view.View
import app.comic.core.global.AppConfig
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.melvitix.tools.bean.Bean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VipActivityTest : ServerTest() {
    /**
     * Signed-in user for most cases; vipetime is empty and isvip keeps its default.
     */
    private val reader = UserInfo(idnumber = 10001, username = "reader", vipetime = "", score = 100)
    /**
     * The most recently opened screen, which confirmingChecksThePayment pauses and resumes.
     */
    private lateinit var controller: ActivityController<VipActivity>
    private val opened = mutableListOf<ActivityController<VipActivity>>()

    @After
    fun closeAll() = opened.forEach { it.pause().stop().destroy() }

    private fun signIn(user: UserInfo?) {
        AppConfig.userInfo = user
        // Both the static user and the observed LiveData are set, so screens already open react,
        // as userCardFollowsTheUser relies on.
        AppConfig.userInfoData.value = Bean(200, "ok", user)
    }

    private fun open(user: UserInfo? = reader): VipActivity {
        signIn(user)
        controller = Robolectric.buildActivity(VipActivity::class.java,
            Intent().putExtra("comicId", "12").putExtra("form", "readPage")).setup()
        opened.add(controller)
        val activity = controller.get()
        // Setup returns before the stub replies arrive; the screen is usable only once checkout
        // counters are set and the list holds at least one plan.
        waitUntil { activity.checkoutCounters != null && activity.payItemAdapter!!.itemCount > 0 }
        return activity
    }

    /**
     * The drawable resource the view's background was created from, used to check selected and
     * unselected looks.
     */
    private fun resId(view: View) = shadowOf(view.background).createdFromResId

    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun plansFillTheFeaturedCardAndTheList() {
        val activity = open()
        val binding = activity.binding
        assertEquals("年度会员", binding.svipItemTitle.text.toString())
        assertEquals("198", binding.tvPrice.text.toString())
        assertEquals("限时特惠", binding.svipItemSubtitle.text.toString())
        assertEquals("每天仅需0.5元", binding.tvSvipSuggestions.text.toString())
        assertEquals(1, (binding.originalPrice.text as Spanned).getSpans(0, 4, StrikethroughSpan::class.java).size)
        val header = binding.tvPayContent.text as Spanned
        val span = header.getSpans(0, header.length, ForegroundColorSpan::class.java).single()
        assertEquals("￥", header.subSequence(header.getSpanStart(span), header.getSpanEnd(span)).toString())
        // The first plan from the stub becomes the featured card and the remaining plans fill the
        // list, in server order.
        assertEquals("VIP_365_YEAR", activity.selectedItem!!.id)
        assertEquals(listOf("VIP_30", "GOLD_100"), activity.payItemAdapter!!.items.map { it.id })
        assertEquals("162", binding.tvDiscount.text.toString().removePrefix(activity.getString(R.string.coupon_discount)))
        assertEquals(R.drawable.bg_svip_selected, resId(binding.svipItem))

        // Overriding the payItems reply with an error code makes a reload show the reply's message
        // in an alert dialog.
        call("test/set/replies", """{"payItems": {"code": 11842, "msg": "活动已结束"}}""")
        activity.viewModel.getPayItems("1")
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("活动已结束", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
    }

    @Test
    fun choosingARowThenTheFeaturedCard() {
        val activity = open()
        val binding = activity.binding
        val rows = binding.rv
        rows.measure(0, 0)
        // A 1000 by 200 layout is enough to bind both list rows.
        rows.layout(0, 0, 1000, 200)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking a list row unchecks the featured card, and only the last tapped row stays
        // checked; money and discount follow that row.
        assertEquals(listOf(true, false), activity.payItemAdapter!!.checkStateList)
        assertEquals("30", binding.money.text.toString())
        assertEquals(activity.getString(R.string.coupon_discount) + "15", binding.tvDiscount.text.toString())
        assertEquals(R.drawable.bg_svip_unselected, resId(binding.svipItem))
        assertEquals(R.drawable.bg_svip_subtitle_unselected, resId(binding.svipItemSubtitle))
        binding.svipItem.performClick()
        // Tapping the featured card clears every row check and shows the card's price again.
        assertEquals(listOf(false, false), activity.payItemAdapter!!.checkStateList)
        assertEquals("198", binding.money.text.toString())
        assertEquals(R.drawable.bg_svip_subtitle_selected, resId(binding.svipItemSubtitle))
    }

    @Test
    fun userCardFollowsTheUser() {
        val activity = open(null)
        val binding = activity.binding
        assertEquals(R.mipmap.avatar_default, shadowOf(binding.ivAvatar.drawable).createdFromResId)
        assertEquals(activity.getString(R.string.default_nickname), binding.tvNickName.text.toString())
        assertEquals(View.GONE, binding.tvUid.visibility)
        assertEquals(activity.getString(R.string.vip_open_now), binding.tvPay.text.toString())
        assertEquals(View.INVISIBLE, binding.tvTime.visibility)

        // isvip 7 shows the svip plate and 6 the vip plate; either way the uid, renew label and
        // expiry date appear once the LiveData update lands.
        for ((isvip, plate) in listOf(7 to R.mipmap.nameplate_svip, 6 to R.mipmap.nameplate_vip)) {
            signIn(reader.copy(isvip = isvip, vipetime = "2027-01-01"))
            waitUntil { binding.ivNameplateVip.visibility == View.VISIBLE }
            assertEquals(plate, shadowOf(binding.ivNameplateVip.drawable).createdFromResId)
            assertEquals("ID:10001", binding.tvUid.text.toString())
            assertEquals(activity.getString(R.string.vip_renew_now), binding.tvPay.text.toString())
            assertEquals(activity.getString(R.string.vip_expire_time) + "2027-01-01", binding.tvTime.text.toString())
        }
        // With isvip 9 the expiry line is hidden again although vipetime is set.
        signIn(reader.copy(isvip = 9, vipetime = "2027-01-01"))
        assertEquals(View.INVISIBLE, binding.tvTime.visibility)

        val tips = binding.tvTips.text as Spanned
        val parts = tips.getSpans(0, tips.length, ForegroundColorSpan::class.java)
            .map { tips.subSequence(tips.getSpanStart(it), tips.getSpanEnd(it)).toString() }
        // Two spans are highlighted: the whole contact text and, separately, a label inside it.
        assertEquals(listOf("QQ：800012345，微信：comic_service", "微信："), parts)
    }

    @Test
    fun payButtonDependsOnTheUser() {
        val signedOut = open(null)
        // Signed out, the pay button goes to login; a tourist gets an alert instead; a signed-in
        // user gets the channel list built from the stub's checkout counters.
        signedOut.binding.tvPay.performClick()
        assertEquals(LoginActivity::class.java.name, started(signedOut).component!!.className)

        val tourist = open(reader.copy(tourist = 1))
        tourist.binding.tvPay.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertEquals("游客账号无法购买，请先登录", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())

        val activity = open()
        activity.binding.tvPay.performClick()
        val dialog = activity.checkoutPresenter!!.dialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf("微信支付", "微信小程序", "支付宝"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) })
    }

    /**
     * Opens the channel dialog and picks the item at index; indexes follow the dialog order
     * asserted in payButtonDependsOnTheUser.
     */
    private fun tapChannel(activity: VipActivity, index: Int) {
        activity.binding.tvPay.performClick()
        shadowOf(activity.checkoutPresenter!!.dialog).clickOnItem(index)
    }

    @Test
    fun channelsNeedTheirPayApps() {
        val activity = open()
        // With no payment app present, channels 0 and 2 only show a toast and close the dialog,
        // and the stub's payResult reply carries null data.
        tapChannel(activity, 0)
        assertEquals(activity.getString(R.string.comic_user_center_not_have_wechat), ShadowToast.getTextOfLatestToast())
        tapChannel(activity, 2)
        assertEquals(activity.getString(R.string.comic_user_center_open_ali_pay_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.checkoutPresenter!!.dialog.isShowing)
        assertTrue(call("payResult").endsWith("\"data\":null}"))

        val packages = shadowOf(activity.packageManager)
        // Installing the package that channel 0 checks for lets it open the stub's pay page for
        // order 1.
        packages.installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tapChannel(activity, 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("http://127.0.0.1:18090/pay/1"), started(activity).data)
        // Channel 1 builds a deep link from the selected plan id VIP_365_YEAR and pay type 11 with
        // no order number in it; the next order the stub hands out is 2.
        tapChannel(activity, 1)
        assertEquals("weixin://dl/business/?appid=gh_comic&path=pages/pay/index&query=id%3DVIP_365_YEAR%26payType%3D11",
            started(activity).data.toString())

        // Registering an activity for the scheme URI lets channel 2 start, now carrying order 2.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "alipay"; name = "Pay" } })
        tapChannel(activity, 2)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("alipays://platformapi/startApp?orderId=2", started(activity).data.toString())

        // Replacing the counters with a single type 7 entry makes channel 0 open the pay page for
        // order 3 inside WebViewActivity instead of an outside app.
        call("test/set/checkoutCounters", """[{"type": "7", "name": "微信H5"}]""")
        activity.viewModel.getCheckoutCounter(2)
        waitUntil { activity.checkoutCounters!!.size == 1 }
        tapChannel(activity, 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val h5 = started(activity)
        assertEquals(WebViewActivity::class.java.name, h5.component!!.className)
        assertEquals("http://127.0.0.1:18090/pay/3", h5.getStringExtra("url"))
    }

    @Test
    fun confirmingChecksThePayment() {
        val activity = open()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tapChannel(activity, 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Pausing and resuming after the payment launch is what brings up the confirm dialog.
        controller.pause().resume()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.isShowing)
        // Confirming before the stub has recorded a payment clears needRefresh without a success
        // dialog, and the next resume shows nothing.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !activity.needRefresh }
        assertNull(activity.payDialog)
        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        tapChannel(activity, 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // test/pay marks the order paid on the stub. This confirmation then logs the pay event
        // with plan, price, position, book and platform 2 and shows the success dialog.
        call("test/pay")
        controller.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.payDialog != null }
        assertEquals("pay {\"pay_vip\":\"年度会员\",\"pack_price\":\"198\",\"pay_positon\":\"readPage\",\"book_id\":\"12\",\"pay_platform\":\"2\"}",
            logs("EventTracker").last())
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("支付成功", shadowOf(success).message.toString())
        // Dismissing it refreshes the user, who now shows the member plate, the renew label and
        // the expiry line.
        success.dismiss()
        waitUntil { activity.binding.ivNameplateVip.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.vip_renew_now), activity.binding.tvPay.text.toString())
        assertEquals(View.VISIBLE, activity.binding.tvTime.visibility)
    }

    @Test
    fun theUserLoadedAtStartFillsTheCard() {
        // startApp loads the stub's user into AppConfig.userInfo, which is then signed in here.
        startApp()
        val activity = open(AppConfig.userInfo)
        assertEquals("reader", activity.binding.tvNickName.text.toString())
        assertEquals(activity.getString(R.string.vip_open_now), activity.binding.tvPay.text.toString())
        assertTrue(activity.binding.tvTips.text.startsWith(activity.getString(R.string.service_tips_pre) + "800012345"))
    }

    /**
     * Sends a down at y 100, then two moves and an up at y 100 plus distance, all at x 50 with one
     * timestamp; distance 400 ends at y 500.
     */
    private fun pull(view: View, distance: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + distance,
            MotionEvent.ACTION_MOVE to 100f + distance, MotionEvent.ACTION_UP to 100f + distance)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
    }

    @Test
    fun pullServiceFloatBackAndQq() {
        val activity = open()
        // The stub's plans and user change before the pull, so the refresh must reload both: the
        // new first plan takes the featured card and the list keeps only VIP_90.
        call("test/set/payItems", """[{"id": "VIP_365_NEW", "title": "新年度会员", "price": "99", "originalPrice": "199", "sub_title_b": "￥199"}, {"id": "VIP_90", "price": "60", "originalPrice": "90"}]""")
        call("test/set/user", """{"idnumber": 10001, "username": "renamed"}""")
        pull(activity.binding.sl, 400f)
        waitUntil { activity.binding.svipItemTitle.text.toString() == "新年度会员" && AppConfig.userInfo?.username == "renamed" }
        assertEquals(listOf("VIP_90"), activity.payItemAdapter!!.items.map { it.id })

        for (view in listOf(activity.binding.ivService, activity.binding.tvServiceTop)) {
            view.performClick()
            assertEquals(ServiceChatActivity::class.java.name, started(activity).component!!.className)
        }
        activity.binding.dragFloat.performClick()
        val web = started(activity)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1:18090/web", web.getStringExtra("url"))

        // A result with request code 11101 produces the single log line asserted below.
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK, Intent())
        assertEquals(listOf("complete null"), logs("QQ"))
        activity.binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
