/*
 * Wraps the shelf page layout and finds its list, edit toggle and edit bar views by id once, at
 * construction.
 */
package com.dradania.comic.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R

class FragmentShelfBinding(override val root: LinearLayout) : ViewBinding {
    val tvEdit: TextView = root.findViewById(R.id.tv_edit)
    val rv: RecyclerView = root.findViewById(R.id.rv)
    val llEdit: View = root.findViewById(R.id.ll_edit)
    val tvSelectAll: TextView = root.findViewById(R.id.tv_select_all)
    val tvDelete: TextView = root.findViewById(R.id.tv_delete)

    companion object {
        // Inflates without a parent, so the fragment using it supplies the root's placement.
        fun inflate(inflater: LayoutInflater) = FragmentShelfBinding(inflater.inflate(R.layout.fragment_shelf, null) as LinearLayout)
    }
}
