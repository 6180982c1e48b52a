/*
 * Binding for one pay option row, holding its title, price and original price; the views are
 * looked up by id when the binding is built.
 */
package com.app.main.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R

class ItemPayBinding(override val root: LinearLayout) : ViewBinding {
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvPrice: TextView = root.findViewById(R.id.tv_price)
    val tvOriginalPrice: TextView = root.findViewById(R.id.tv_original_price)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) =
            ItemPayBinding(inflater.inflate(R.layout.item_pay, parent, false) as LinearLayout)
    }
}
