/*
 * A joint-membership purchase screen: it loads pay items, keeps the one whose id contains VIP_365,
 * takes any coupon amount off the shown price, and from there opens a checkout dialog, starts
 * payment, shows a redemption code to copy or downloads an APK. Requests go out through four view
 * models assigned in init, and the answers come back through this class's callback overrides,
 * which pass state through shared fields such as selectedPayItem, couponDiscount, the countdown
 * pair and userInfo. The view models are lateinit, so no listener, event or callback that touches
 * them may run before init. refreshPrice is the one place that turns the selected item and the
 * discount into price text.
 */
package com.dradania.comic.mvvm.view.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.dradania.comic.R
import com.dradania.comic.app.App
import com.dradania.comic.mvvm.model.bean.CheckoutCounter
import com.dradania.comic.mvvm.model.bean.CouponInfo
import com.dradania.comic.mvvm.model.bean.JointMemberBean
import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.PayResult
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.dradania.comic.mvvm.view.activity.ServiceChatActivity
import com.melvitix.tools.bean.Bean
import com.melvitix.tools.widget.nestedscrolling.SpringLayout
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.File
import kit.comic.main.mvvm.view.widget.dialog.JointSuccessDialog
import com.app.main.mvvm.view.ui.dialog.PaySuccessDialog
import app.main.comic.view.read.widget.dialog.ChapterUnlockPopup
import com.app.main.mvvm.view.ui.dialog.pay.PayConfirmDialog
import com.app.main.mvvm.view.ui.dialog.pay.CheckoutDialog
import kit.comic.main.mvvm.view.callback.DownloadCallback
import kit.comic.main.mvvm.view.callback.PayDialogCallback
import com.app.main.mvvm.view.utils.PayLauncher
import com.library.core.utils.ToastUtils
import app.comic.core.mvvm.ui.util.EventTracker
import com.app.main.mvvm.view.utils.StringUtils
import com.app.main.mvvm.view.utils.LoginHelper
import kit.comic.main.mvvm.view.util.ImageTarget
import kit.comic.main.mvvm.contract.JointCallback
import kit.comic.main.mvvm.contract.CouponCallback
import com.app.main.mvvm.contract.UserRefreshView
import com.app.main.mvvm.contract.VipViewModel
import com.app.main.mvvm.contract.UserRefreshViewModel
import com.app.main.mvvm.contract.VipView
import kit.comic.main.mvvm.contract.JointMemberViewModel
import kit.comic.main.mvvm.contract.CouponViewModel
import com.app.main.mvvm.viewmodel.VipViewModelImpl
import com.app.main.mvvm.viewmodel.UserRefreshViewModelImpl
import kit.comic.main.mvvm.viewmodel.JointMemberViewModelImpl
import kit.comic.main.mvvm.viewmodel.CouponViewModelImpl
import kit.comic.main.databinding.JointMemberFragmentBinding
import app.comic.core.global.AppConfig
import kit.base.common.ui.BaseFragment
import com.library.core.base.ViewModelUtils
import kit.base.common.util.ActivityStack
import kit.base.common.util.download.DownloadTask
import app.base.tools.event.MessageEvent
import com.bumptech.glide.Glide

/**
 * Takes part in four callback contracts, so results for pay items, coupons, checkout counters, pay
 * data, pay results and member codes all land on this fragment and update its binding.
 */
class JoIntFragment : BaseFragment<JointMemberFragmentBinding>(), JointCallback, UserRefreshView,
    VipView,
    CouponCallback {

    lateinit var userViewModel: UserRefreshViewModel
    lateinit var jointMemberViewModel: JointMemberViewModel
    lateinit var viewModel: VipViewModel
    lateinit var couponViewModel: CouponViewModel


    var payDialog: PaySuccessDialog? = null
    var successDialog: JointSuccessDialog? = null
    var payConfirmDialog: PayConfirmDialog? = null
    var userInfo: UserInfo? = null
    var checkoutDialog: CheckoutDialog? = null
    var checkoutCounters: MutableList<CheckoutCounter>? = null
    /**
     * Read only in onEvent: when true, the next event with code 133 clears it, refreshes the user
     * and shows payConfirmDialog. Otherwise that event does nothing.
     */
    var pendingRefresh = false
    var selectedPayItem: PayItem? = null
    /**
     * Set to true when a download task starts, so a second tap on download shows a message instead
     * of starting another task.
     */
    var isDownloading = false
    var popup: ChapterUnlockPopup? = null
    /**
     * Sent with the pay tracking event: the value "comicDownGold" is logged under goldpayPositon,
     * and any other value under pay_positon.
     */
    var payPosition = ""
    /**
     * Chooses the PayLauncher method in onPayDataLoaded and is logged as pay_platform after a
     * successful order.
     */
    var payType = 0
    var onScroll: ((Int, Int) -> Unit)? = null
    /**
     * A whole-number coupon amount that refreshPrice takes off the current price and adds to the
     * saving. A value of 0 means no coupon applies.
     */
    var couponDiscount = 0
    /**
     * Remaining coupon time taken from the coupon's remainTime. It is zeroed with countdownStarted
     * on refresh, on event 107 and on a user change.
     */
    var countdownSeconds = 0L
    var countdownStarted = false
    var payLauncher: PayLauncher? = null
    /**
     * Read once in setListeners to decide whether the union block fl is shown and tracked.
     */
    var hideUnion = false


    override fun inflateBinding() = JointMemberFragmentBinding.inflate(
        layoutInflater,
        null, false
    )


    /**
     * Wires the refresh layout, overscroll scaling, scroll listeners, the checkout pay callback
     * and every click target to this fragment's onClick.
     */
    override fun setListeners() = with(binding) {
        //下拉刷新
        sl.setRefreshEnabled(true)
        sl.setOnRefreshLoadMoreListener(object : SpringLayout.OnRefreshLoadMoreListener {
            override fun onRefresh() {
                // With no known user the pull does nothing. With a user it refreshes the user and
                // the "2" pay items, which in turn reload coupons.
                userInfo?.apply {
                    userViewModel.refreshUser()
                    viewModel.getPayItems("2")
                    // A redemption code exists only for joint members, so the member request is
                    // sent only when jointMember is "1".
                    if (this.jointMember == "1")
                        jointMemberViewModel.loadMember(
                            this.idnumber.toString(),
                            this.mobile.toString(),
                            null
                        )
                    // Clearing the flag lets the next valid coupon result launch a fresh
                    // countdown.
                    countdownSeconds = 0L
                    countdownStarted = false
                }
            }

            override fun onLoadMore() {}
        })
        sl.setOnOutOfBoundsListener(object : SpringLayout.OnOutOfBoundsListener {
                override fun onOutOfBounds(f: Float) {
                    // Only a downward overscroll (f > 0) stretches the header. For example, if f
                    // is a quarter of sl.height, scaleX = 0.25 * 2 + 1 = 1.5 and scaleY = 1.8.
                    if (f > 0)
                        ivTop.let {
                            it.scaleX = (f / sl.height * 2 + 1)
                            it.scaleY = it.scaleX * 1.2f
                        }
                }
            })

        // The listener with argument 1 is always added. The one with 0 is added only when the
        // union block is shown and an activity is attached.
        sssv.listeners.add(JoIntFragmentScrollListener(1, this@JoIntFragment))
        if (!hideUnion) {
            EventTracker.track("vipUnionShow")
            fl.visibility = View.VISIBLE
            if (getActivity() != null) {
                sssv.listeners.add(
                    JoIntFragmentScrollListener(0, this@JoIntFragment)
                )
            }
        } else {
            fl.visibility = View.GONE
        }
        // checkoutDialog is created in init. If it is still null here, no listener is set.
        checkoutDialog?.onPayClick = JoIntFragmentSetListenersAction(this@JoIntFragment)

        ivClose.setOnClickListener(this@JoIntFragment)
        ivBack.setOnClickListener(this@JoIntFragment)
        tvPayNow.setOnClickListener(this@JoIntFragment)
        tvCopy.setOnClickListener(this@JoIntFragment)
        tvDownload.setOnClickListener(this@JoIntFragment)
        ivService.setOnClickListener(this@JoIntFragment)
        tvService.setOnClickListener(this@JoIntFragment)
        tvServiceChat.setOnClickListener(this@JoIntFragment)
        ivServiceBtn.setOnClickListener(this@JoIntFragment)
        // Copying stays disabled until onJointMemberLoaded reports a code with status 0.
        tvCopy.isClickable = false
        tvCopy.isFocusable = false

    }


    /**
     * Sends each wired view id to its action. Views with any other id are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.iv_back -> {
                getActivity()?.finish()
            }
            //马上兑换
            R.id.tv_pay_now -> {
                // Each tracked tap sends the same event name, vipUnionClick, and the map keys tell
                // the actions apart.
                var map = mapOf(
                    "vipUnionBook" to "vipUnionBook",
                    "payNow" to "payNow",
                )
                val params = JSONObject(map)
                EventTracker.setCommonParams(params)
                EventTracker.track("vipUnionClick", params)

                // With no user the app goes to login. A tourist (isTourist() == 1) gets a popup
                // whose pay action requests checkout counters and whose login action opens login.
                // Any other user requests checkout counters directly.
                if (userInfo == null) {
                    LoginHelper.toLogin(
                        getActivity()
                    )
                } else
                    if (userInfo!!.isTourist() == 1) {
                        popup = getActivity()?.let { activity -> ChapterUnlockPopup(activity) }
                        // Whichever popup action is chosen, the popup's dialog is dismissed
                        // afterwards.
                        popup?.onAction = { view ->
                            when (view.id) {
                                R.id.fl_pay -> {
                                    viewModel.getCheckoutCounter(2)
                                }

                                R.id.fl_pay_login -> {
                                    LoginHelper.toLogin(
                                        getActivity()
                                    )
                                }
                            }
                            popup?.dialog?.dismiss()
                        }
                    } else {
                        viewModel.getCheckoutCounter(2)

                    }
            }
            //一键复制
            R.id.tv_copy -> {
                var map = mapOf(
                    "vipUnionBook" to "vipUnionBook",
                    "copyCode" to "copyCode",
                )
                val params = JSONObject(map)
                EventTracker.setCommonParams(params)
                EventTracker.track("vipUnionClick", params)
                getActivity()?.apply {
                    // Copies whatever tvRedemptionCode shows. The copy button is enabled only
                    // after a real code has replaced the masked placeholder.
                    val clipData = ClipData.newPlainText(
                        "Label",
                        binding.tvRedemptionCode.text.toString()
                    )
                    val clipboardManager =
                        (this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    clipboardManager.setPrimaryClip(clipData)
                    ToastUtils.show(
                        this,
                        resources.getString(R.string.copied)?.let { StringUtils.format(it, "lf") } ?: ""
                    )
                    // Both messages go through toasts. showMessage reuses the shared toast, so its
                    // text replaces the earlier one instead of queuing.
                    showMessage(this, "兑换码已复制")
                }
            }

            //下载
            R.id.tv_download -> {
                getActivity()?.apply {
                    if (!isDownloading) {
                        val map = mapOf(
                            "vipUnionBook" to "vipUnionBook",
                            "downloadApp" to "downloadApp",
                        )
                        val params = JSONObject(map)
                        EventTracker.setCommonParams(params)
                        EventTracker.track("vipUnionClick", params)
                        val path = getActivity()!!
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
                        // The APK goes under the app's external Downloads directory with a fixed
                        // name, and DownloadCallback receives the same File.
                        val file = File(path, "qhxs.apk")
                        val task =
                            DownloadTask(
                                App.contextGlobal,
                                AppConfig.downloadUrl, "qhxs.apk"
                            )
                        task.path = path
                        // The flag is set before start so that a tap arriving while the task runs
                        // hits the "下载中" branch.
                        isDownloading = true
                        task.callback = DownloadCallback(this@JoIntFragment, file)
                        task.start()
                    } else {
                        showMessage(this, "下载中")
                    }
                }
            }

            // All four service views open the same chat activity.
            R.id.tv_service, R.id.iv_service, R.id.tv_service_chat, R.id.iv_service_btn -> {
                ActivityStack.startActivity(
                    ServiceChatActivity::class.java
                )
            }

        }
    }

    /**
     * An EventBus subscriber delivered on the main thread. Code 134 reloads pay items, 107 resets
     * the countdown and reloads coupons, and 133 acts only while pendingRefresh is set. Other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent<Any?>) {
        when (event.code) {
            134 -> viewModel.getPayItems("2")
            107 -> {
                countdownSeconds = 0L
                countdownStarted = false
                couponViewModel.loadCoupons(2)
            }

            133 -> {
                if (pendingRefresh) {
                    pendingRefresh = false
                    userViewModel.refreshUser()
                    payConfirmDialog?.show()
                }
            }

        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshPrice() {
        try {
            selectedPayItem?.apply {


                binding.money.text =
                    this.price?.let { (it.toDouble() - couponDiscount).toInt() }.toString()

                val current = this.price?.toDouble()
                val original = this.originalPrice?.toDouble()
                // The saving line is updated only when both prices parse. Otherwise it keeps its
                // previous text.
                if (original != null && current != null) {
                    binding.tvDiscount.text =
                        (getString(R.string.coupon_discount)?.let { StringUtils.format(it, "lf") } ?: "") +
                            ((original - current) + couponDiscount).toInt().toString()
                }
            }


        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Puts the code view back to its masked, non-copyable state. It is used on start, on logout
     * and for users who are not joint members.
     */
    fun resetCode() {
        binding.tvRedemptionCode.text = "***********"
        binding.tvCopy.text = "一键复制去兑换"
        binding.tvCopy.setBackgroundResource(R.drawable.bg_exchange_copy)
        binding.tvCopy.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.black))
        binding.tvCopy.isClickable = false
        binding.tvCopy.isFocusable = false
    }

    override fun onRequestFinished(bean: Bean<String>) {
    }

    /**
     * Only a 200 response with data changes the view. Status 0 enables copying with the active
     * style, status 1 shows "已兑换" and disables it, and any other status updates the code text but
     * leaves the button unchanged.
     */
    override fun onJointMemberLoaded(bean: Bean<JointMemberBean>) {
        if (bean.code == 200) {
            val data = bean.data
            if (data != null) {
                binding.tvRedemptionCode.text = data.conversion_code
                when (data.status) {
                    0 -> {
                        binding.tvCopy.text = "一键复制去兑换"
                        binding.tvCopy.setBackgroundResource(R.drawable.bg_exchange_copy2)
                        binding.tvCopy.setTextColor(
                            ContextCompat.getColor(
                                getActivity()!!,
                                R.color.color_MD_Row_Text
                            )
                        )
                        binding.tvCopy.isClickable = true
                        binding.tvCopy.isFocusable = true
                    }

                    1 -> {
                        binding.tvCopy.text = "已兑换"
                        binding.tvCopy.setBackgroundResource(R.drawable.bg_exchange_copy)
                        binding.tvCopy.isClickable = false
                        binding.tvCopy.isFocusable = false
                    }
                }
            }

        }
    }

    override fun onUserInfoLoaded(bean: Bean<UserInfo>) {

    }

    override fun onCouponResult(bean: Bean<CouponInfo>) {

    }

    /**
     * Every item whose id contains "VIP_365" replaces the selection, so the last match in the list
     * wins. Coupons are reloaded afterwards, and onCouponInfo then reprices with the discount.
     */
    override fun onPayItemsLoaded(bean: Bean<List<PayItem>>) {
        if (bean.code == 200) {
            val data = bean.data
            if (data != null) {
                for (i in data.indices) {
                    val payItem = data[i]
                    if (payItem.id.contains("VIP_365")) {
                        selectedPayItem = payItem
                        refreshPrice()
                    }
                }

                couponViewModel.loadCoupons(2)
            }
        } else {
            // Any non-200 code shows this fixed network message through the shared toast on the
            // current activity.
            val message = "网络不稳定，下拉刷新再试一下哦~"
            if (message.isNotBlank()) {
                ActivityStack.currentActivity()?.let {
                    if (message != "") {
                        if (ToastUtils.toast == null) ToastUtils.toast =
                            Toast.makeText(it.applicationContext, message, Toast.LENGTH_SHORT)
                        ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                        ToastUtils.toast?.setText(message)
                        ToastUtils.toast?.show()
                    }
                }
            }
        }
    }

    /**
     * The response string is decoded with StringUtils.decode, parsed as a Gson JsonArray, and each
     * element is parsed again into a CheckoutCounter. Elements that parse to null are dropped.
     */
    override fun onCheckoutCounterLoaded(checkoutCounter: Bean<String>) {
        if (checkoutCounter.code == 200) {
            if (checkoutCounter.data != null) {
                val raw = StringUtils.decode(checkoutCounter.data!!)
                val array = AppConfig.fromJson(raw, JsonArray::class.java)
                // A new list is made on every response, so counters from an earlier request never
                // carry over.
                checkoutCounters = ArrayList()
                if (array != null) {
                    for (item in array) {
                        val counter = AppConfig.fromJson(item.toString(), CheckoutCounter::class.java)
                        if (counter != null) checkoutCounters?.add(counter)
                    }
                }
                checkoutDialog?.setCheckoutCounters(checkoutCounters)
                // The dialog is shown only when at least one counter parsed. An empty result falls
                // back to the server message, as the other failure branches do.
                if (!checkoutCounters.isNullOrEmpty()) {
                    checkoutDialog?.setPayItem(selectedPayItem)
                    checkoutDialog?.dialog?.show()
                } else {
                    val activity = getActivity()
                    val message = checkoutCounter.msg
                    if (activity != null && message != null && message != "") {
                        showMessage(activity, message)
                    }
                }
            } else {
                val activity = getActivity()
                val message = checkoutCounter.msg
                if (activity != null && message != null && message != "") {
                    showMessage(activity, message)
                }
            }
        } else {
            val activity = getActivity()
            val message = checkoutCounter.msg
            if (activity != null && message != null && message != "") {
                showMessage(activity, message)
            }
        }
    }

    /**
     * Keeps a single shared Toast in ToastUtils.toast and changes its text and duration, so quick
     * successive messages replace each other.
     */
    private fun showMessage(activity: FragmentActivity, message: String) {
        if (ToastUtils.toast == null) ToastUtils.toast =
            Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT)
        ToastUtils.toast?.duration = Toast.LENGTH_SHORT
        ToastUtils.toast?.setText(message)
        ToastUtils.toast?.show()
    }

    /**
     * Acts only on a 200 response whose orderStatus is 1. It reloads coupons, logs a pay event
     * built from the selected item, then shows one success dialog.
     */
    override fun onPayResult(data: Bean<PayResult>) {
        if (data.code == 200) {
            if (data.data != null) {
                if (data.data!!.orderStatus == 1) {
                    couponViewModel.loadCoupons(2)
                    val payItem = selectedPayItem
                    val pos = payPosition
                    val platform = payType.toString()
                    val map = LinkedHashMap<String, String?>()
                    if (payItem != null) {
                        // A type 1 item is logged as pay_gold. Other items are logged as pay_vip,
                        // using "lifeBookVip" when the item has a story_ext name and the item
                        // title otherwise.
                        if (payItem.type == 1) {
                            map["pay_gold"] = payItem.title
                        } else {
                            val name = payItem.story_ext?.name
                            if (name == null) {
                                map["pay_vip"] = payItem.title
                            } else {
                                map["pay_vip"] = "lifeBookVip"
                            }
                        }
                        map["pack_price"] = payItem.price
                    }
                    if (pos == "comicDownGold") {
                        map["goldpayPositon"] = pos
                    } else {
                        map["pay_positon"] = pos
                    }
                    map["book_id"] = ""
                    map["pay_platform"] = platform
                    val obj = JSONObject(map)
                    EventTracker.track("pay", obj)
                    // With coMember "1" and a named story_ext, the joint success dialog is shown
                    // and the method returns, so PaySuccessDialog is skipped.
                    if (AppConfig.config.coMember == "1") {
                        val name = selectedPayItem?.story_ext?.name
                        if (name != null) {
                            // Both success dialogs are created once, on first use, and then
                            // reused.
                            if (successDialog == null) {
                                successDialog = JointSuccessDialog(getActivity()!!)
                            }
                            successDialog?.binding?.tvLookPrivilege?.visibility = View.GONE
                            successDialog?.onDismiss = JoIntFragmentSuccessAction(this)
                            successDialog?.show()
                            return
                        }
                    }
                    if (payDialog == null) {
                        payDialog = PaySuccessDialog(getActivity()!!, 0)
                    }
                    payDialog?.listener = PayDialogCallback(this)
                    payDialog?.show()
                }
            }
        }
    }

    /**
     * Applies or clears the coupon. A status other than 1 hides the coupon area, zeroes the
     * discount and countdown, reprices, and zeroes the checkout dialog's coupon amount.
     */
    override fun onCouponInfo(bean: Bean<CouponInfo>) {
        if (bean.code == 200) {
            val data = bean.data
            if (data != null) {
                val valid = data.status == 1
                if (!valid) {
                    setCouponVisible(false)
                    couponDiscount = 0
                    countdownSeconds = 0L
                    refreshPrice()
                    checkoutDialog?.couponAmount = 0
                } else {
                    binding.tvCouponPrice.text = "${data.coupon?.amount}元优惠券"
                    // A null amount leaves the previous couponDiscount and dialog amount in place,
                    // but the label still shows the raw amount text.
                    val amount = data.coupon?.amount?.toInt()
                    if (amount != null) {
                        couponDiscount = amount
                        checkoutDialog?.couponAmount = amount
                    }

                    refreshPrice()

                    val remainTime = data.coupon?.remainTime
                    if (remainTime != null) {
                        countdownSeconds = remainTime.toLong()
                    }

                    // The countdown coroutine is launched only while countdownStarted is false.
                    // Any path that clears that flag (pull-to-refresh, event 107, a user change)
                    // lets the next valid coupon start a fresh countdown from the new
                    // countdownSeconds.
                    if (!countdownStarted) {
                        lifecycleScope.launch { countdown() }
                    }
                    // This is set after the launch check, so repeated coupon results only update
                    // countdownSeconds and do not launch another countdown.
                    countdownStarted = true

                    // The coupon area is shown only when remainTime is above 0. A valid coupon
                    // with remainTime 0 or null still lowers the price while its banner stays
                    // hidden.
                    val shouldShow = data.coupon?.remainTime != null && (data.coupon?.remainTime ?: 0L) > 0L
                    setCouponVisible(shouldShow)
                }
            }
        }
    }

    /**
     * Reads the cached user, observes user changes, sets padding and images, creates the view
     * models and dialogs, and sets the pay area from jointMember.
     */
    override fun init() {
        userInfo = AppConfig.userInfo
        AppConfig.userInfoData.observe(this, Observer {
            // A null user, such as after logout, masks the code again.
            if (it.data == null) {
                resetCode()
            }
            val data = it.data
            if (data != null) {
                val info = userInfo
                // The UI is reset and member data reloaded only when the user has actually changed
                // by equals, or no user was known before. An unchanged emission does nothing.
                if (info == null || info != data) {
                    countdownSeconds = 0L
                    countdownStarted = false
                    couponViewModel.loadCoupons(2)
                    if (data.jointMember == "1") {
                        binding.clPay.visibility = View.GONE
                        jointMemberViewModel.loadMember(
                            data.idnumber.toString(),
                            data.mobile.toString(),
                            null
                        )
                    } else {
                        binding.clPay.visibility = View.VISIBLE
                        resetCode()
                    }
                }
                // The stored user is replaced on every non-null emission, so the next comparison
                // is made against the latest value.
                userInfo = data
            }
        })
        // Top padding equals the status bar height, which keeps the header content below the
        // status bar.
        binding.fl.setPadding(0, statusBarPadding(getActivity()!!), 0, 0)
        binding.flTopBlack.setPadding(0, statusBarPadding(getActivity()!!), 0, 0)

        Glide.with(getActivity()!!).asBitmap().load(R.mipmap.joint_bg).into(
            ImageTarget(
                binding.ivImg,
                getActivity()!!
            )
        )
        Glide.with(getActivity()!!).asBitmap().load(R.mipmap.top).into(
            ImageTarget(
                binding.ivTop,
                getActivity()!!
            )
        )
        payConfirmDialog = PayConfirmDialog(getActivity()!!)
        viewModel = ViewModelUtils.get(this, VipViewModelImpl::class.java)
        userViewModel = ViewModelUtils.get(this, UserRefreshViewModelImpl::class.java)
        jointMemberViewModel = ViewModelUtils.get(this, JointMemberViewModelImpl::class.java)
        couponViewModel = ViewModelUtils.get(this, CouponViewModelImpl::class.java)
        resetCode()
        // The checkout dialog and pay launcher exist only if an activity is attached at this point,
        // and later calls use them null-safely.
        getActivity()?.let {
            checkoutDialog = CheckoutDialog(it)
            payLauncher = PayLauncher(it)
        }
        // For jointMember "1" the pay area is hidden and the member code is requested. null leaves
        // the layout as it is, and any other value shows the pay area.
        userInfo?.apply {
            when (this.jointMember) {
                "1" -> {
                    userInfo?.apply {
                        binding.clPay.visibility = View.GONE
                        jointMemberViewModel.loadMember(
                            this.idnumber.toString(),
                            this.mobile.toString(),
                            null
                        )
                    }
                }
                null -> {}
                else -> {
                    binding.clPay.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Looks up the system status_bar_height dimen by name. When the lookup returns id 0 the result
     * stays -1, and callers pass that value on as padding.
     */
    private fun statusBarPadding(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = -1
        if (id > 0) {
            result = context.resources.getDimensionPixelSize(id)
        }
        return result
    }


    /**
     * Changes the refresh layout's bottom margin, 100dp with the coupon bar and 70dp without,
     * converted with system display metrics. At density 3.0 that is 300px or 210px.
     */
    fun setCouponVisible(show: Boolean) {
        val lp = binding.sl.layoutParams as FrameLayout.LayoutParams
        val bottomPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            if (show) 100f else 70f,
            Resources.getSystem().displayMetrics
        ).toInt()
        lp.bottomMargin = bottomPx
        binding.sl.layoutParams = lp
        binding.couponGroup.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onPayDataLoaded(bean: Bean<String>) {
        if (bean.code == 200) {
            val data = bean.data
            if (data != null) {
                // payType 2 pays by URL, 5 and 7 through H5, and every other type through pay.
                when (payType) {
                    2 -> payLauncher?.payByUrl(data)
                    5, 7 -> payLauncher?.payByH5(data)
                    else -> payLauncher?.pay(data)
                }
            }
        } else {
            // When the pay data is not 200, the server's msg is shown as a tip and no launcher is
            // called.
            ToastUtils.showTip(bean.msg)
        }
    }

    /**
     * Every error shows the same network message, whatever the exception.
     */
    override fun onError(e: Throwable) {
        val message = "网络不稳定，下拉刷新再试一下哦~"
        if (message.isNotBlank()) {
            ActivityStack.currentActivity()?.let {
                if (message != "") {
                    if (ToastUtils.toast == null) ToastUtils.toast =
                        Toast.makeText(it.applicationContext, message, Toast.LENGTH_SHORT)
                    ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                    ToastUtils.toast?.setText(message)
                    ToastUtils.toast?.show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
