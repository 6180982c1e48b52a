/*
 * Hand-written binding for the joint member screen. Every child view is found by id once, when the
 * binding is built from an inflated FrameLayout root. Text and image views are typed as such and
 * the rest as plain View.
 */
package kit.comic.main.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R
import com.melvitix.tools.widget.nestedscrolling.ObservableScrollView
import com.melvitix.tools.widget.nestedscrolling.SpringLayout

class JointMemberFragmentBinding(override val root: FrameLayout) : ViewBinding {
    /**
     * Non-null property types mean a layout lacking any of these ids fails with a null-pointer
     * error when the binding is built.
     */
    val sl: SpringLayout = root.findViewById(R.id.sl)
    /**
     * Being an ObservableScrollView, it lets several scroll listeners be added to its listeners
     * list.
     */
    val sssv: ObservableScrollView = root.findViewById(R.id.sssv)
    val ivTop: ImageView = root.findViewById(R.id.iv_top)
    val ivImg: ImageView = root.findViewById(R.id.iv_img)
    val bgUserContent: View = root.findViewById(R.id.bg_user_content)
    val tvRedemptionCode: TextView = root.findViewById(R.id.tv_redemption_code)
    val tvCopy: TextView = root.findViewById(R.id.tv_copy)
    val tvDownload: View = root.findViewById(R.id.tv_download)
    val tvServiceChat: View = root.findViewById(R.id.tv_service_chat)
    val fl: View = root.findViewById(R.id.fl)
    val ivBack: View = root.findViewById(R.id.iv_back)
    val ivService: View = root.findViewById(R.id.iv_service)
    val tvService: View = root.findViewById(R.id.tv_service)
    val flTopBlack: View = root.findViewById(R.id.fl_top_black)
    val ivClose: View = root.findViewById(R.id.iv_close)
    val ivServiceBtn: View = root.findViewById(R.id.iv_service_btn)
    val couponGroup: View = root.findViewById(R.id.coupon_group)
    val tvCouponPrice: TextView = root.findViewById(R.id.tv_coupon_price)
    val tvCountdown: TextView = root.findViewById(R.id.tv_countdown)
    val clPay: View = root.findViewById(R.id.cl_pay)
    val money: TextView = root.findViewById(R.id.money)
    val tvDiscount: TextView = root.findViewById(R.id.tv_discount)
    val tvPayNow: View = root.findViewById(R.id.tv_pay_now)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            JointMemberFragmentBinding(inflater.inflate(R.layout.joint_member_fragment, parent, attach) as FrameLayout)
    }
}
