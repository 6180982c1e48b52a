/*
 * An age gate screen. The user taps one of two age icons, which stores 2 or 1 in AppConfig.age and
 * enables the next button. Tapping next logs a click event, saves a done flag and the chosen age
 * to private preferences, opens SplashRotationV2Activity and closes this screen. createBinding
 * builds the view binding by hand, initView highlights both labels and starts next disabled, and
 * setListeners sends all three taps to onClick. The ageSelected flag links onClick and
 * updateNextButton.
 */
package com.dradania.comic.mvvm.view.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dradania.comic.R
import org.json.JSONObject
import com.dradania.comic.databinding.ActivityAgeBinding
import app.comic.core.global.AppConfig
import com.library.core.base.BaseActivity
import kit.base.common.util.ActivityStack
import app.comic.core.mvvm.ui.util.EventTracker

class AgeActivity: BaseActivity<ActivityAgeBinding>() {
    @JvmField
    var ageSelected = false

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.iv_adults -> {
                ageSelected = true
                // The button only reads ageSelected, so calling it before AppConfig.age is set
                // still leaves both updated before next can be tapped.
                updateNextButton()
                AppConfig.age = 2
                // Selected states are set as a pair so only the tapped icon shows as selected.
                binding.ivAdults.isSelected = true
                binding.ivUnderage.isSelected = false
            }

            R.id.iv_underage -> {
                ageSelected = true
                updateNextButton()
                AppConfig.age = 1
                binding.ivAdults.isSelected = false
                binding.ivUnderage.isSelected = true
            }

            R.id.tv_next -> {
                val page = mTag
                // For example, after tapping the adults icon this is "2".
                val button = AppConfig.age.toString()
                val params = JSONObject(
                    mapOf(
                        "page" to page,
                        "button" to button
                    )
                )
                // Common params are set before the event so they go with the click record.
                EventTracker.setCommonParams(params)
                EventTracker.track("pageClick", params)
                // The done flag and the age go to two separate preference files, each keyed by its
                // own file name.
                val spAge= activity.getSharedPreferences("ageCheck", Context.MODE_PRIVATE)
                val editAgeSp: SharedPreferences.Editor = spAge.edit()
                editAgeSp.putBoolean("ageCheck", true)
                // apply writes in the background, so the next screen may start before the values
                // reach disk.
                editAgeSp.apply()
                val age = AppConfig.age
                val sAge= activity.getSharedPreferences("age", Context.MODE_PRIVATE)
                val editAge: SharedPreferences.Editor = sAge.edit()
                editAge.putInt("age", age)
                editAge.apply()
                val i = Bundle()
                i.putInt(
                    "adType", 35
                )
                ActivityStack.startActivity(SplashRotationV2Activity::class.java, i)
                // finish removes this screen, so pressing back from the next screen does not
                // return here.
                finish()
            }
        }
    }

    override fun createBinding(): ActivityAgeBinding {
        val view = layoutInflater.inflate(R.layout.activity_age, null, false)
        // Bind every required child; the id of the first missing one is reported
        var missingId = R.id.iv_adults
        val ivAdults = view.findViewById<ImageView>(R.id.iv_adults)
        if (ivAdults != null) {
            missingId = R.id.iv_underage
            val ivUnderage = view.findViewById<ImageView>(R.id.iv_underage)
            if (ivUnderage != null) {
                missingId = R.id.title
                val title = view.findViewById<TextView>(R.id.title)
                if (title != null) {
                    missingId = R.id.tv_adults
                    val tvAdults = view.findViewById<TextView>(R.id.tv_adults)
                    if (tvAdults != null) {
                        missingId = R.id.tv_desc
                        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
                        if (tvDesc != null) {
                            missingId = R.id.tv_next
                            val tvNext = view.findViewById<TextView>(R.id.tv_next)
                            if (tvNext != null) {
                                missingId = R.id.tv_underage
                                val tvUnderage = view.findViewById<TextView>(R.id.tv_underage)
                                if (tvUnderage != null) {
                                    // The root must be a ConstraintLayout; any other root type
                                    // fails this cast.
                                    return ActivityAgeBinding(view as ConstraintLayout, ivAdults, ivUnderage, title,
                                        tvAdults, tvDesc, tvNext, tvUnderage)
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId holds the last id tried, so if tv_desc is absent the name of tv_desc is
        // reported.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun setListeners() {
        binding.ivUnderage.setOnClickListener(this)
        binding.ivAdults.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
    }

    override fun initView() {
        EventTracker.track("ageShow")
        val cs = binding.tvUnderage.text.toString().trim()
        val spannableString = SpannableString(cs)
        val textColor = ContextCompat.getColor(activity, R.color.highlight)
        // The span covers characters 0 and 1 of the trimmed text; a label shorter than two
        // characters makes setSpan throw.
        spannableString.setSpan(ForegroundColorSpan(textColor), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvUnderage.text = spannableString

        val cs2 = binding.tvAdults.text.toString().trim()
        val spannableString2 = SpannableString(cs2)
        val textColor2 = ContextCompat.getColor(activity, R.color.highlight)
        // The same highlight color is looked up again for the adults label.
        spannableString2.setSpan(ForegroundColorSpan(textColor2), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvAdults.text = spannableString2

        // ageSelected is still false here, so next starts disabled at 0.6 alpha.
        updateNextButton()
    }

    /**
     * Next stays disabled and dimmed to 60% until either age icon is tapped, so tv_next can only
     * fire after AppConfig.age has been set here.
     */
    fun updateNextButton() {
        binding.tvNext.isEnabled = ageSelected
        binding.tvNext.alpha = if (ageSelected) 1.0f else 0.6f
    }
}
