/*
 * Holds views of the chapter purchase dialog that were found elsewhere. Unlike the other bindings,
 * it neither inflates nor looks anything up, so whoever builds it must pass every view in this
 * parameter order. It covers the read control, the VIP privilege block with its pager and
 * indicator, the pay, recharge and share controls, the balance and countdown fields, and the
 * member price fields.
 */
package app.main.comic.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.dradania.comic.mvvm.view.widget.NoSpaceTextView
import com.melvitix.tools.widget.banner.IndicatorView

class DialogBuyChapterv3Binding(
    override val root: FrameLayout,
    val clRead: ImageView,
    val clPrivilegesVip: ConstraintLayout,
    val indicator: IndicatorView,
    val ivCrown: ImageView,
    val ivClose: ImageView,
    val ivDialogBalance: ImageView,
    val ivPayLock: ImageView,
    val ivPayOneDay: ImageView,
    val ivSlide: ImageView,
    val layoutRecharge: LinearLayout,
    val llLayoutMember: ConstraintLayout,
    val rcVip: ViewPager2,
    val rcvDialogChartList: RecyclerView,
    val tvAmount: TextView,
    val title: TextView,
    val tvDialogBalance: TextView,
    val tvDialogCountdown: TextView,
    val tvDialogOpenVip: TextView,
    val tvDialogPurchased: TextView,
    val tvDialogRecharge: NoSpaceTextView,
    val tvDialogRestoreProgress: TextView,
    val tvDialogShare: TextView,
    val tvFooter: TextView,
    val tvQhxsMemberName: TextView,
    val tvQhxsMemberOriginPrice: TextView,
    val tvQhxsMemberRealPrice: TextView,
    val tvQhxsMemberRecharge: NoSpaceTextView,
    val tvQhxsMemberTips: TextView,
) : ViewBinding
