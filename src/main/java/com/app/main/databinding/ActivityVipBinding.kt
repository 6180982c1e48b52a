/*
 * View binding for the VIP purchase screen, written by hand. It inflates its layout with no parent
 * and resolves every child by id once, in the constructor. The views make up a spring-wrapped
 * scroll area with a header image, a user card, the plan details and two lists, a looping text
 * line, a bottom pay bar and a floating image. The back and service controls appear twice, once
 * plain and once with a Top suffix beside flTopBlack.
 */
package com.app.main.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R
import com.melvitix.tools.widget.FloatImageView
import com.melvitix.tools.widget.LoopTextView
import com.melvitix.tools.widget.nestedscrolling.ObservableScrollView
import com.melvitix.tools.widget.nestedscrolling.SpringLayout

class ActivityVipBinding(override val root: FrameLayout) : ViewBinding {
    /**
     * Every field is non-null, so an id missing from the layout makes construction fail instead of
     * leaving a null field.
     */
    val sl: SpringLayout = root.findViewById(R.id.sl)
    val scrollView: ObservableScrollView = root.findViewById(R.id.scroll_view)
    val ivTop: ImageView = root.findViewById(R.id.iv_top)
    val bgUserContent: View = root.findViewById(R.id.bg_user_content)
    val userView: View = root.findViewById(R.id.user_view)
    val ivAvatar: ImageView = root.findViewById(R.id.iv_avatar)
    val tvNickName: TextView = root.findViewById(R.id.tv_nick_name)
    val tvUid: TextView = root.findViewById(R.id.tv_uid)
    val ivNameplateVip: ImageView = root.findViewById(R.id.iv_nameplate_vip)
    val tvTime: TextView = root.findViewById(R.id.tv_time)
    val tvTips: TextView = root.findViewById(R.id.tv_tips)
    val svipItem: View = root.findViewById(R.id.svip_item)
    val svipItemTitle: TextView = root.findViewById(R.id.svip_item_title)
    val tvPrice: TextView = root.findViewById(R.id.tv_price)
    val originalPrice: TextView = root.findViewById(R.id.original_price)
    val svipItemSubtitle: TextView = root.findViewById(R.id.svip_item_subtitle)
    val tvSvipSuggestions: TextView = root.findViewById(R.id.tv_svip_suggestions)
    /**
     * rv and userRv are separate lists, each needing its own adapter and layout manager.
     */
    val rv: RecyclerView = root.findViewById(R.id.rv)
    val tvPayContent: TextView = root.findViewById(R.id.tv_pay_content)
    val userRv: RecyclerView = root.findViewById(R.id.user_rv)
    val textSwitch: LoopTextView = root.findViewById(R.id.text_switch)
    val fl: View = root.findViewById(R.id.fl)
    /**
     * These controls and their Top counterparts are separate views, so a change of text,
     * visibility or click handling has to be applied to both sets.
     */
    val ivBack: View = root.findViewById(R.id.iv_back)
    val ivService: View = root.findViewById(R.id.iv_service)
    val tvService: View = root.findViewById(R.id.tv_service)
    val flTopBlack: View = root.findViewById(R.id.fl_top_black)
    val ivBackTop: View = root.findViewById(R.id.iv_back_top)
    val ivServiceTop: View = root.findViewById(R.id.iv_service_top)
    val tvServiceTop: View = root.findViewById(R.id.tv_service_top)
    val money: TextView = root.findViewById(R.id.money)
    val tvDiscount: TextView = root.findViewById(R.id.tv_discount)
    val tvPay: TextView = root.findViewById(R.id.tv_pay)
    val dragFloat: FloatImageView = root.findViewById(R.id.drag_float)

    companion object {
        // Because the parent is null, the root's layout attributes from the XML are not turned
        // into layout params. The cast fails if the root is not a FrameLayout.
        fun inflate(inflater: LayoutInflater) = ActivityVipBinding(inflater.inflate(R.layout.activity_vip, null) as FrameLayout)
    }
}
