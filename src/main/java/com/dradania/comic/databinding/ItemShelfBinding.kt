/*
 * Binds one shelf row, made of a selection checkbox and a title, for SelectableAdapter.
 */
package com.dradania.comic.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R

class ItemShelfBinding(override val root: LinearLayout) : ViewBinding {
    val cb: CheckBox = root.findViewById(R.id.cb)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)

    companion object {
        // Inflates against the RecyclerView parent so the row gets the right layout params, but
        // does not attach it. The RecyclerView adds rows itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) =
            ItemShelfBinding(inflater.inflate(R.layout.item_shelf, parent, false) as LinearLayout)
    }
}
