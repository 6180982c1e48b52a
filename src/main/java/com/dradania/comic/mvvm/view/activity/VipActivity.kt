/*
 * Shows a VIP purchase screen: the view models load pay items, payment channels and the user, and
 * report back through the VipView and UserRefreshView callbacks in this class. onPayItemsLoaded
 * puts the item whose id contains VIP_365 into a featured card and the remaining items into a
 * horizontal list. The card and the list share one selectedItem, which updatePayState shows on
 * screen. The pay button leads to CheckoutDialog, and its onPayClick callback checks that the
 * needed app is installed before it calls createOrder or launches a mini program. onPayDataLoaded
 * then routes the order data by payType. Setting needRefresh makes onResume show PayConfirmDialog,
 * whose confirm asks for the pay result; onPayResult then tracks the event and shows the success
 * dialog.
 */
package com.dradania.comic.mvvm.view.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.app.main.databinding.ActivityVipBinding
import app.comic.core.global.AppConfig
import com.app.main.mvvm.contract.UserRefreshView
import com.app.main.mvvm.contract.UserRefreshViewModel
import com.app.main.mvvm.contract.VipView
import com.app.main.mvvm.contract.VipViewModel
import com.app.main.mvvm.view.adapter.PayItemAdapter
import com.app.main.mvvm.view.adapter.VipPrivilegeAdapter
import com.app.main.mvvm.view.listener.PaySuccessListener
import com.app.main.mvvm.view.ui.dialog.PaySuccessDialog
import com.app.main.mvvm.view.ui.dialog.TipDialog
import com.app.main.mvvm.view.ui.dialog.TouristDialog
import com.app.main.mvvm.view.ui.dialog.pay.CheckoutDialog
import com.app.main.mvvm.view.ui.dialog.pay.PayConfirmDialog
import com.app.main.mvvm.view.utils.LoginHelper
import com.app.main.mvvm.view.utils.PayLauncher
import com.app.main.mvvm.view.utils.StringUtils
import com.app.main.mvvm.view.utils.VipUtils
import com.app.main.mvvm.viewmodel.UserRefreshViewModelImpl
import com.app.main.mvvm.viewmodel.VipViewModelImpl
import com.google.gson.JsonArray
import com.dradania.comic.R
import com.dradania.comic.app.App
import com.dradania.comic.mvvm.model.bean.CheckoutCounter
import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.PayResult
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.library.core.base.BaseActivity
import com.library.core.base.BaseRecyclerAdapter
import com.library.core.base.ViewModelUtils
import kit.base.common.util.ActivityStack
import com.library.core.utils.ToastUtils
import com.bumptech.glide.Glide
import app.comic.core.mvvm.ui.util.EventTracker
import com.melvitix.tools.bean.Bean
import com.melvitix.tools.widget.nestedscrolling.SpringLayout
import com.tencent.tauth.Tencent

import org.json.JSONObject

/**
 * Implements VipView and UserRefreshView, so the view models deliver their results to the
 * on...Loaded, onPayDataLoaded and onPayResult methods below.
 */
class VipActivity : BaseActivity<ActivityVipBinding>(), VipView, UserRefreshView {

    /**
     * Assigned in initView. The refresh listener, the checkout callback and the user observer all
     * call it, so they depend on initView having run first.
     */
    lateinit var viewModel: VipViewModel
    /**
     * Confirm dialog that onResume shows while needRefresh is true. Its onConfirm asks the view
     * model for the pay result.
     */
    var payHelper: PayConfirmDialog? = null
    /**
     * The item the user is buying. It is set by the featured card click, a list item click or
     * onPayItemsLoaded. The pay button, updatePayState and the tracking in onPayResult all read
     * it.
     */
    var selectedItem: PayItem? = null
    var payPresenter: PayLauncher? = null
    /**
     * Set to true when a channel is tapped in the checkout dialog, and set back to false only when
     * a pay result with code 200 arrives. Until then every onResume shows payHelper again.
     */
    var needRefresh = false
    var checkoutPresenter: CheckoutDialog? = null
    /**
     * Rebuilt on each successful channel load. The type 11 branch of onPayClick reads it to get
     * the mini program id and path.
     */
    var checkoutCounters: ArrayList<CheckoutCounter>? = null
    var payItems: List<PayItem>? = null
    /**
     * Pulse animation on the pay button. It is started in onResume, paused in onPause and
     * cancelled in onDestroy.
     */
    var pulseAnimator: AnimatorSet? = null
    /**
     * Channel code from the checkout dialog. onPayDataLoaded uses it to choose the PayLauncher
     * method, and it is also sent as pay_platform in tracking.
     */
    var payType = 0
    /**
     * Created on the first successful payment and reused for later ones.
     */
    var payDialog: PaySuccessDialog? = null
    var payItemAdapter: PayItemAdapter? = null

    var userInfo: UserInfo? = null

    lateinit var userRefreshViewModel: UserRefreshViewModel
    /**
     * The item whose id contains VIP_365, kept outside the list adapter so the featured card can
     * select it.
     */
    var svipItem: PayItem? = null
    /**
     * Read from the intent extras in initView. comicId goes into every createOrder call, and both
     * values go into the pay tracking event.
     */
    var comicId = ""
    var form = ""

    override fun createBinding(): ActivityVipBinding {
        return ActivityVipBinding.inflate(layoutInflater)
    }

    override fun setListeners() {
        binding.sl.setRefreshEnabled(false)
        binding.tvPay.setOnClickListener(this)
        binding.svipItem.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivBackTop.setOnClickListener(this)
        binding.ivService.setOnClickListener(this)
        binding.ivServiceTop.setOnClickListener(this)
        binding.tvService.setOnClickListener(this)
        binding.tvServiceTop.setOnClickListener(this)
        binding.userView.setOnClickListener(this)
        // Posted so that the image and its animation start only after the view has been attached
        // and laid out.
        binding.dragFloat.post {
            binding.dragFloat.setImageResource(R.mipmap.float_vip)
            binding.dragFloat.startAnim()
        }
        // Tapping the floating icon opens WebViewActivity with a formatted title, AppConfig.webUrl
        // and a "base" flag of "true".
        binding.dragFloat.setClickIcon {
            val bundle = Bundle()
            bundle.putString("title", StringUtils.format(getString(R.string.welfare_title), "lf") ?: "")
            bundle.putString("url", AppConfig.webUrl)
            bundle.putString("base", "true")
            ActivityStack.startActivity(
                WebViewActivity::class.java,
                bundle
            )
        }
        // Scales the top image while the layout is pulled past its edge; zero and negative
        // distances are ignored. For example, with a height of 1000 and a distance of 100, scale
        // becomes 1.2, so X is 1.2 and Y is 1.44.
        binding.sl.setOnOutOfBoundsListener(object : SpringLayout.OnOutOfBoundsListener {
            override fun onOutOfBounds(distance: Float) {
                if (distance > 0) {
                    val scale = 1 + distance / binding.sl.getHeight() * 2
                    binding.ivTop.setScaleX(scale)
                    binding.ivTop.setScaleY(1.2f * scale)
                }
            }
        })
        // Cross-fades the two top bars as the page scrolls. For example, if bgUserContent.top is
        // 600 and the status bar is 60, the divisor is 540. A scrollY of 270 gives f = 0.5, and a
        // scrollY of 540 or more is clamped to 1.
        binding.scrollView.listeners.add(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val flTopHeight = binding.bgUserContent.top
            // Stays -1 when the platform dimension is not found, in which case the divisor becomes
            // the top offset plus one.
            var status_bar_height = -1
            val resourceId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                status_bar_height = activity.resources.getDimensionPixelSize(resourceId)
            }
            var f = scrollY * 1.0f / (flTopHeight - status_bar_height)
            if (f > 1.0f) {
                f = 1.0f
            }
            // The two alphas always add up to 1, so one bar fades in exactly as the other fades
            // out.
            binding.flTopBlack.setAlpha(f)
            binding.fl.setAlpha(1.0f - f)
            if (f == 1.0f) {
                if (!statusBarDark) {
                    updateStatusBar(true)
                } else {
                    updateStatusBar(false)
                }
            }
        })

        // Keeps single selection in the list through the adapter's checkStateList and
        // currentCheckedPosition. Only the old row and the new row are notified, not the whole
        // list.
        payItemAdapter?.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(
                view: View?,
                itemBinding: Any?,
                data: Any?,
                position: Int
            ) {

                // The adapter passes the PayItem as the third argument; the cast depends on that.
                val item = data as PayItem
                // 禁用item刷新动画
                (binding.rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                    false

                val adapter = payItemAdapter
                if (adapter != null) {
                    val totalCount = adapter.getItemCount()
                    // Positions at or past the item count are skipped, so checkStateList is never
                    // indexed beyond the adapter's data.
                    if (position < totalCount) {
                        // 判断点击的条目与当前已选中的条目是否相同，相同就不处理
                        if (position != adapter.currentCheckedPosition) {
                            // 判断是否已有选中的item
                            val checkState = adapter.currentCheckedPosition
                            // A negative currentCheckedPosition means no row is checked, for
                            // example right after clearSelection, so there is nothing to uncheck.
                            if (checkState >= 0) {
                                // 已经有选中的item，就将其取消选中
                                adapter.checkStateList.set(checkState, false)
                                adapter.notifyItemChanged(adapter.currentCheckedPosition)
                            }

                            // 选中当前点击的item
                            adapter.checkStateList.set(position, true)
                            adapter.notifyItemChanged(position)

                            // 更新当前选中的item位置
                            adapter.currentCheckedPosition = position
                        }
                    }
                }

                // Runs even when the clicked row was already checked. updatePayState(false) always
                // shows the featured card as unselected.
                selectedItem = item
                updatePayState(false)

            }
        }

        binding.sl.setRefreshEnabled(true)
        binding.sl.setOnRefreshLoadMoreListener(object : SpringLayout.OnRefreshLoadMoreListener {
            override fun onLoadMore() {

            }

            // Clears the list selection, then reloads the pay items, the channels and the user.
            // Each result comes back through its own callback below.
            override fun onRefresh() {
                payItemAdapter?.clearSelection()
                viewModel.getPayItems(System.currentTimeMillis().toString())
                viewModel.getCheckoutCounter(2)
                userRefreshViewModel.refreshUser()
            }
        })

        // Called with the channel type and an id. payType and needRefresh are set before any
        // install check, so they change even when no order is created in the end.
        checkoutPresenter?.onPayClick = { i: Int, id: String ->
            payType = i
            needRefresh = true
            var path: String? = ""
            var miniAppId: String? = ""

            when (i) {
                // Types 2, 7, 9 and 12 all require the package com.tencent.mm to be installed and
                // then create an order. The order data comes back in onPayDataLoaded.
                2 -> {
                    // 先判断是否安装微信
                    var installMm = false
                    //检测安装sdk
                    val packageManager = activity.getPackageManager()
                    // On newer Android versions this list holds only the packages that the
                    // manifest's package visibility rules let the app see.
                    val packageInfos = packageManager.getInstalledPackages(0)
                    //遍历
                    for (packageInfo in packageInfos) {
                        val name = packageInfo.packageName //包名
                        //判断
                        if (name == "com.tencent.mm") {
                            installMm = true
                            break
                        }
                    }
                    if (installMm == false) {
                        val context = activity
                        val msg = StringUtils.format(getString(R.string.comic_user_center_not_have_wechat), "lf") ?: ""
                        // Reuses the shared ToastUtils.toast, built on the application context, so
                        // a new message replaces the text of the current toast instead of stacking
                        // a new one.
                        if (context != null && msg != "") {
                            if (ToastUtils.toast == null) {
                                ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                            }
                            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                            ToastUtils.toast?.setText(msg)
                            ToastUtils.toast?.show()
                        }
                    } else {
                        viewModel.createOrder(comicId, payType, id)
                    }

                }
                // Same install check and order creation as type 2. Only the type stored in payType
                // differs, and that changes how onPayDataLoaded launches the payment.
                7, 9 -> {
                    // 先判断是否安装微信
                    var installMm = false
                    //检测安装sdk
                    val packageManager = activity.getPackageManager()
                    val packageInfos = packageManager.getInstalledPackages(0)
                    //遍历
                    for (packageInfo in packageInfos) {
                        val name = packageInfo.packageName //包名
                        //判断
                        if (name == "com.tencent.mm") {
                            installMm = true
                            break
                        }
                    }
                    if (installMm == false) {
                        val context = activity
                        val msg = StringUtils.format(getString(R.string.comic_user_center_not_have_wechat), "lf") ?: ""
                        if (context != null && msg != "") {
                            if (ToastUtils.toast == null) {
                                ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                            }
                            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                            ToastUtils.toast?.setText(msg)
                            ToastUtils.toast?.show()
                        }
                    } else {
                        viewModel.createOrder(comicId, payType, id)
                    }

                }
                //微信
                11 -> {
                    // 先判断是否安装微信
                    var installMm = false
                    //检测安装sdk
                    val packageManager = activity.getPackageManager()
                    val packageInfos = packageManager.getInstalledPackages(0)
                    //遍历
                    for (packageInfo in packageInfos) {
                        val name = packageInfo.packageName //包名
                        //判断
                        if (name == "com.tencent.mm") {
                            installMm = true
                            break
                        }
                    }
                    if (installMm == false) {
                        val context = activity
                        val msg = StringUtils.format(getString(R.string.comic_user_center_not_have_wechat), "lf") ?: ""
                        if (context != null && msg != "") {
                            if (ToastUtils.toast == null) {
                                ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                            }
                            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                            ToastUtils.toast?.setText(msg)
                            ToastUtils.toast?.show()
                        }
                    } else {

                        // Scans every channel, and the last one whose type contains the substring
                        // "11" provides miniAppId and path. If none matches, both stay empty
                        // strings.
                        val counters = checkoutCounters
                        if (counters != null) {
                            // 支付渠道列表
                            for (counter in counters) {
                                if (counter.type.contains("11")) {
                                    miniAppId = counter.conf?.miniAppId
                                    path = counter.conf?.path
                                }
                            }
                        }
                        // Type 11 does not create an order here. It hands the id, the type, the
                        // mini program id and the path straight to PayLauncher.
                        payPresenter?.payByMiniProgram(id, payType.toString(), miniAppId, path)

                    }
                }
                12 -> {
                    // 先判断是否安装微信
                    var installMm = false
                    //检测安装sdk
                    val packageManager = activity.getPackageManager()
                    val packageInfos = packageManager.getInstalledPackages(0)
                    //遍历
                    for (packageInfo in packageInfos) {
                        val name = packageInfo.packageName //包名
                        //判断
                        if (name == "com.tencent.mm") {
                            installMm = true
                            break
                        }
                    }
                    if (installMm == false) {
                        val context = activity
                        val msg = StringUtils.format(getString(R.string.comic_user_center_not_have_wechat), "lf") ?: ""
                        if (context != null && msg != "") {
                            if (ToastUtils.toast == null) {
                                ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                            }
                            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                            ToastUtils.toast?.setText(msg)
                            ToastUtils.toast?.show()
                        }
                    } else {

                        viewModel.createOrder(comicId, payType, id)
                    }
                }
                else -> {
                    // 判断是否能打开支付宝
                    val data = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
                    if (data.resolveActivity(activity.getPackageManager()) != null) {
                        viewModel.createOrder(comicId, payType, id)
                    } else {
                        val context = activity
                        val msg = StringUtils.format(getString(R.string.comic_user_center_open_ali_pay_fail), "lf") ?: ""
                        if (context != null && msg != "") {
                            if (ToastUtils.toast == null) {
                                ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                            }
                            ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                            ToastUtils.toast?.setText(msg)
                            ToastUtils.toast?.show()
                        }
                    }
                }

            }

            checkoutPresenter?.dismiss()

        }

        // Confirming asks the view model for the result of the payment, and the answer arrives in
        // onPayResult.
        payHelper?.onConfirm = {
            viewModel.queryPayResult()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            // The featured card takes over the selection: the list's checked row is cleared and
            // the card is drawn as selected.
            R.id.svip_item -> {
                selectedItem = svipItem
                payItemAdapter?.clearSelection()
                updatePayState(true)
            }
            R.id.iv_back, R.id.iv_back_top -> finish()
            R.id.iv_service, R.id.iv_service_top, R.id.tv_service, R.id.tv_service_top -> {
                ActivityStack.startActivity(
                    ServiceChatActivity::class.java
                )
            }
            // With no user the login screen opens, and a tourist account goes to TouristDialog.
            // Only other accounts reach the checkout dialog, which gets the current selectedItem
            // before it shows.
            R.id.tv_pay -> {
                if (userInfo == null) {
                    LoginHelper.toLogin(activity)
                } else if (userInfo?.isTourist() == 1) {
                    TouristDialog(activity)
                } else {
                    checkoutPresenter?.run {
                        setPayItem(selectedItem)
                        dialog.show()
                    }
                }
            }

            // The user header responds only when nobody is logged in, and then it opens the login
            // screen.
            R.id.user_view -> {
                if (userInfo == null) {
                    LoginHelper.toLogin(activity)
                }
            }
        }
    }

    override fun initView() {
        // 沉浸式通知栏
        run {
            val resourceId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            binding.fl.setPadding(
                0, if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else -1, 0, 0
            )
            val topResourceId =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            binding.flTopBlack.setPadding(
                0, if (topResourceId > 0) activity.resources.getDimensionPixelSize(topResourceId) else -1, 0, 0
            )
        }

        userRefreshViewModel = ViewModelUtils.get(this, UserRefreshViewModelImpl::class.java)

        // A missing extra becomes the literal string "null", because Kotlin's toString on a null
        // String? returns "null".
        intent.extras?.let {
            comicId = it.getString("comicId").toString()
            form = it.getString("form").toString()
        }

        userInfo = AppConfig.userInfo
        // Reloads the pay items only when a non-null user arrives that does not equal the stored
        // one. The stored user is then replaced, even by null, and the header is redrawn.
        AppConfig.userInfoData.observe(this, Observer {
            val info = it.data
            info?.let {
                if (info != userInfo) {
                    viewModel.getPayItems(System.currentTimeMillis().toString())
                }
            }
            userInfo = info
            updateUserView()
        })

        viewModel = ViewModelUtils.get(this, VipViewModelImpl::class.java)
        viewModel.getPayItems(System.currentTimeMillis().toString())
        viewModel.getCheckoutCounter(2)

        // setListeners attaches onPayClick and onConfirm through safe calls, so those callbacks
        // are set only if these dialogs exist at that time.
        checkoutPresenter = CheckoutDialog(activity)
        payHelper = PayConfirmDialog(activity)
        payPresenter = PayLauncher(activity)

        // Both animators scale the pay button from 1 to 0.8 and back over 4000 ms, and they run
        // together as a single set.
        binding.tvPay.apply {
            val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1.0f)
                .setDuration(4000).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.INFINITE
                }
            val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1.0f)
                .setDuration(4000).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.INFINITE
                }
            pulseAnimator = AnimatorSet().apply {
                playTogether(scaleXAnimator, scaleYAnimator)
            }
        }

        payItemAdapter = PayItemAdapter(activity)
        binding.rv.adapter = payItemAdapter

        val manager = LinearLayoutManager(activity)
        // The pay items scroll horizontally. Turning off nested scrolling here and on userRv
        // leaves vertical scrolling to the outer scroll view.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL)
        binding.rv.layoutManager = manager
        binding.rv.isNestedScrollingEnabled = false

        binding.userRv.isNestedScrollingEnabled = false
        binding.userRv.layoutManager = LinearLayoutManager(activity)
        val vipPrivilegeAdapter = VipPrivilegeAdapter(activity)
        binding.userRv.adapter = vipPrivilegeAdapter
        vipPrivilegeAdapter.loadData()

    }

    override fun onError(e: Throwable) {

    }

    /**
     * Handles the order data from createOrder. For a 200 response with data, type 2 uses payByUrl,
     * types 5 and 7 use payByH5, and every other type, such as 9 or 12, uses pay. Any other code
     * shows the server message.
     */
    override fun onPayDataLoaded(data: Bean<String>) {
        if (data.code == 200) {
            val resultData = data.data

            // 三方支付信息
            if (resultData != null) {
                when (payType) {
                    2 -> {
                        payPresenter?.payByUrl(
                            resultData
                        )
                    }
                    5, 7 -> {
                        payPresenter?.payByH5(
                            resultData
                        )
                    }
                    else -> {
                        payPresenter?.pay(
                            resultData
                        )
                    }
                }
            }
        } else {
            ToastUtils.showTip(data.msg)
        }
    }

    /**
     * needRefresh is cleared on any 200 response. The event is tracked and the success dialog
     * shown only when orderStatus is 1.
     */
    override fun onPayResult(data: Bean<PayResult>) {
        if (data.code == 200) {
            needRefresh = false
            val result = data.data
            if (result != null && result.orderStatus == 1) {
                val key = selectedItem
                val payPosition = form
                val bookId = comicId
                val payPlatform = payType.toString()
                // A LinkedHashMap keeps the keys in insertion order inside the JSON. A type 1 item
                // is logged as pay_gold with its title. Any other item is logged as pay_vip with
                // its title, or as "lifeBookVip" when story_ext has a name.
                val map = LinkedHashMap<String, Any?>()
                if (key != null) {
                    if (key.type == 1) {
                        map["pay_gold"] = key.title

                    } else {
                        if (key.story_ext?.name == null) {
                            map["pay_vip"] = key.title

                        } else {
                            map["pay_vip"] = "lifeBookVip"

                        }
                    }
                    map["pack_price"] = key.price
                }
                // The position is logged under goldpayPositon only when form is "comicDownGold",
                // and under pay_positon otherwise.
                if (payPosition == "comicDownGold") {
                    map["goldpayPositon"] = payPosition

                } else {
                    map["pay_positon"] = payPosition

                }
                map["book_id"] = bookId

                map["pay_platform"] = payPlatform

                val jsonObject = JSONObject(map)

                EventTracker.track("pay", jsonObject)

                if (payDialog == null) {
                    payDialog = PaySuccessDialog(activity, 0)
                }
                payDialog?.run {
                    // The listener is set again on every success, pointing at this activity, even
                    // when the dialog is being reused.
                    listener = PaySuccessListener(this@VipActivity)
                }
                payDialog?.show()
            }
        }
    }

    override fun onRequestFinished(data: Bean<String>) {

    }

    /**
     * A 200 response with no data shows a network error. Otherwise the data is decoded with
     * StringUtils.decode, parsed as a JSON array, and each element is parsed again as a
     * CheckoutCounter. Error toasts appear only when a user is stored.
     */
    override fun onCheckoutCounterLoaded(checkoutCounter: Bean<String>) {

        if (checkoutCounter.code == 200) {
            if (checkoutCounter.data == null) {
                userInfo?.let {
                    val context = activity
                    val msg = StringUtils.format(getString(R.string.network_error), "lf") ?: ""
                    if (context != null && msg != "") {
                        if (ToastUtils.toast == null) {
                            ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                        }
                        ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                        ToastUtils.toast?.setText(msg)
                        ToastUtils.toast?.show()
                    }
                }
            } else {

                val br = checkoutCounter.data ?: ""
                val brcode = StringUtils.decode(br)

                // 解析返回的数据
                val arrayValue = AppConfig.fromJson(
                    brcode,
                    JsonArray::class.java
                )

                // Replaced before parsing. If the array fails to parse, the list stays empty and
                // the dialog keeps its old channels.
                checkoutCounters = arrayListOf()
                if (arrayValue != null) {
                    // 支付渠道列表
                    for (counter in arrayValue) {
                        val json = counter.toString()
                        val key =
                            AppConfig.fromJson(
                                json,
                                CheckoutCounter::class.java
                            )
                        // Elements that fail to parse come back null and are skipped, so the list
                        // holds only channels that parsed.
                        key?.run {
                            checkoutCounters!!.add(this)
                        }
                    }
                    checkoutPresenter?.setCheckoutCounters(checkoutCounters)
                }
            }
        } else {
            userInfo?.let {
                val msg = checkoutCounter.msg
                // A non-empty server message is shown as it is. An empty or missing one falls back
                // to the network error text.
                if (msg != null && msg != "") {
                    val context = activity
                    if (context != null && msg != "") {
                        if (ToastUtils.toast == null) {
                            ToastUtils.toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
                        }
                        ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                        ToastUtils.toast?.setText(msg)
                        ToastUtils.toast?.show()
                    }
                } else {
                    val context = activity
                    val errorMsg = StringUtils.format(getString(R.string.network_error), "lf") ?: ""
                    if (context != null && errorMsg != "") {
                        if (ToastUtils.toast == null) {
                            ToastUtils.toast = Toast.makeText(context.applicationContext, errorMsg, Toast.LENGTH_SHORT)
                        }
                        ToastUtils.toast?.duration = Toast.LENGTH_SHORT
                        ToastUtils.toast?.setText(errorMsg)
                        ToastUtils.toast?.show()
                    }
                }
            }

        }
    }

    override fun onPayItemsLoaded(data: Bean<List<PayItem>>) {
        when (data.code) {
            // Code 11842 only shows the server message in a TipDialog. Every code other than it
            // and 200 is ignored.
            11842 -> {
                TipDialog(
                    activity,
                    data.msg
                ).dialog.show()
            }
            200 -> {
                payItems = data.data?.toMutableList()
                val otherItems = arrayListOf<PayItem>()

                val items = payItems
                if (items != null) {
                    // Every item whose id contains VIP_365 fills the featured card and becomes
                    // selectedItem. If several match, the last one wins. All other items go to the
                    // list.
                    for (item in items) {
                        if (item.id.contains("VIP_365")) {
                            selectedItem = item
                            binding.tvSvipSuggestions.text = item.center_info
                            binding.svipItemTitle.text = item.title
                            binding.tvPrice.text = item.price
                            binding.svipItemSubtitle.text = item.sub_title_c

                            val str = SpannableString(item.sub_title_b)
                            // Strikes through the whole of sub_title_b, shown as the original
                            // price.
                            str.setSpan(StrikethroughSpan(), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            binding.originalPrice.text = str

                            val head = StringUtils.format(getString(R.string.vip_pay_header), "lf") ?: ""
                            val spannableString = SpannableString(head)
                            // Colours the first "￥" in the formatted header text with the
                            // highlight colour.
                            val index = head.indexOf("￥")
                            spannableString.setSpan(
                                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.highlight)),
                                index,
                                index + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            binding.tvPayContent.text = spannableString
                            svipItem = item
                        } else {
                            otherItems.add(item)
                        }
                    }

                    // Draws the card as selected, matching selectedItem, and fills in the price
                    // and discount for it.
                    updatePayState(true)

                    payItemAdapter?.setData(otherItems)
                }
            }
        }
    }

    /**
     * Redraws from the userInfo field, which the AppConfig observer keeps up to date. The data in
     * this response is not read here.
     */
    override fun onUserInfoLoaded(data: Bean<UserInfo>) {
        if (data.code == 200) {
            updateUserView()
        }
    }

    /**
     * Fills the user header from userInfo, or shows defaults when it is null. It then rebuilds the
     * service tips line the same way in both cases.
     */
    fun updateUserView() {
        userInfo?.run {
            Glide.with(activity).load(thumb)
                .placeholder(R.mipmap.avatar_default)
                .into(
                    binding.ivAvatar
                )
            binding.tvNickName.text = this.username
            binding.tvUid.text = "ID:${this.idnumber}"
            binding.tvUid.visibility = View.VISIBLE
            // isvip values 5 and 7 get the svip nameplate, and any other VIP gets the standard
            // one. The pay button text switches between renewing and opening.
            if (VipUtils.isVip()) {
                if (this.isvip == 5 || this.isvip == 7) {
                    binding.ivNameplateVip.setImageResource(R.mipmap.nameplate_svip)
                } else {
                    binding.ivNameplateVip.setImageResource(R.mipmap.nameplate_vip)
                }

                binding.ivNameplateVip.visibility = View.VISIBLE
                binding.tvPay.text = StringUtils.format(getString(R.string.vip_renew_now), "lf") ?: ""
            } else {
                binding.ivNameplateVip.visibility = View.GONE
                binding.tvPay.text = StringUtils.format(getString(R.string.vip_open_now), "lf") ?: ""
            }
            // isvip 9 always hides the expiry line. Otherwise it shows only when vipetime is not
            // empty.
            if (this.isvip == 9) {
                binding.tvTime.visibility = View.INVISIBLE
            } else {
                if (this.vipetime != "") {
                    binding.tvTime.text =
                        (StringUtils.format(getString(R.string.vip_expire_time), "lf") ?: "") + this.vipetime
                    binding.tvTime.visibility = View.VISIBLE
                } else {
                    binding.tvTime.visibility = View.INVISIBLE
                }
            }

        }
        if (userInfo == null) {
            binding.ivAvatar.setImageResource(R.mipmap.avatar_default)
            binding.tvNickName.text = StringUtils.format(getString(R.string.default_nickname), "lf") ?: ""
            binding.tvUid.text = ""

            binding.tvUid.visibility = View.GONE
            binding.ivNameplateVip.visibility = View.GONE
            binding.tvPay.text = StringUtils.format(getString(R.string.vip_open_now), "lf") ?: ""

            binding.tvTime.visibility = View.INVISIBLE
        }
        val qqNum = AppConfig.config.serviceQQ
        val wechatNum = AppConfig.config.serviceWechat

        val pre = StringUtils.format(getString(R.string.service_tips_pre), "lf") ?: ""
        val qqNumStr = qqNum
        val wechatNumStr = wechatNum
        val end = StringUtils.format(getString(R.string.service_tips_end), "lf") ?: ""

        // The full line is pre, then the QQ number, the service_wechat text, the WeChat number and
        // end.
        val allText = "$pre$qqNumStr${StringUtils.format(getString(R.string.service_wechat), "lf") ?: ""}$wechatNumStr$end"

        val qqNumTurn = "${StringUtils.format(getString(R.string.service_qq), "lf") ?: ""}$qqNumStr${StringUtils.format(getString(R.string.service_wechat), "lf") ?: ""}$wechatNumStr"
        val weChatNumTrun = StringUtils.format(getString(R.string.service_wechat_highlight), "lf") ?: ""

        // 匹配第一个字符串
        val startIndexForQQ = allText.indexOf(qqNumTurn)
        val endIndexForQQ = startIndexForQQ + qqNumTurn.length

        // 匹配第二个字符串
        val startIndexForWeChat = allText.indexOf(weChatNumTrun)
        val endIndexForWeChat = startIndexForWeChat + weChatNumTrun.length

        // 使用SpannableString来为特定文本添加样式
        val spannableString = SpannableString(allText)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a span from taking on its
        // colour.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.highlight)),
            startIndexForQQ,
            endIndexForQQ,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.highlight)),
            startIndexForWeChat,
            endIndexForWeChat,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvTips.setText(spannableString)
    }

    override fun onResume() {
        super.onResume()
        // While a payment is still unconfirmed, every return to this screen shows the confirm
        // dialog again.
        if (needRefresh) {
            payHelper?.show()
        }
        binding.textSwitch.start()
        pulseAnimator?.start()
    }

    override fun onPause() {
        super.onPause()
        binding.textSwitch.stop()
        // Saves the current index as startIndex, so the next start in onResume continues from the
        // same entry instead of going back to the first.
        binding.textSwitch.startIndex = binding.textSwitch.currentIndex()
        pulseAnimator?.pause()
    }


    /**
     * The animation set is cancelled here, not just paused, so it does not keep running on the
     * destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.textSwitch.stop()
        pulseAnimator?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the three listed request codes are passed to the Tencent SDK with App.uiListener.
        // Every result still reaches super.
        if (requestCode == 11101 || requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, App.uiListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Sets the card and subtitle backgrounds for selected or unselected, then shows the price and
     * discount for selectedItem. For example, an originalPrice of "30" and a price of "18.9" give
     * 11.1, shown as 11 because toInt drops the fraction.
     */
    fun updatePayState(isSvip: Boolean) {
        if (isSvip) {
            binding.svipItem.setBackgroundResource(R.drawable.bg_svip_selected)
            binding.svipItemSubtitle.setBackgroundResource(R.drawable.bg_svip_subtitle_selected)
        } else {
            binding.svipItem.setBackgroundResource(R.drawable.bg_svip_unselected)
            binding.svipItemSubtitle.setBackgroundResource(R.drawable.bg_svip_subtitle_unselected)
        }

        selectedItem?.run {
            binding.money.text = price
            val discountPrice = price!!.toDouble()
            val originalPriceValue = originalPrice!!.toDouble()
            binding.tvDiscount.text = (StringUtils.format(getString(R.string.coupon_discount), "lf") ?: "") + "${(originalPriceValue - discountPrice).toInt()}"
        }
    }

}
