/*
 * Holds the age-choice screen's views, which are passed in by the caller rather than looked up.
 * The ConstraintLayout is the root.
 */
package com.dradania.comic.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class ActivityAgeBinding(
    override val root: ConstraintLayout,
    val ivAdults: ImageView,
    val ivUnderage: ImageView,
    val title: TextView,
    val tvAdults: TextView,
    val tvDesc: TextView,
    val tvNext: TextView,
    val tvUnderage: TextView,
) : ViewBinding
