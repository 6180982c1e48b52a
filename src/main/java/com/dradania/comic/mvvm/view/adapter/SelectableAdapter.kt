/*
 * Lists items as shelf rows with optional checkboxes. items and selected are parallel lists that
 * submitItems rebuilds together, so after a submit selected[i] is always the state of items[i]. In
 * edit mode a tap toggles that row and calls onSelectionChanged; otherwise it opens the reader for
 * the item.
 */
package com.dradania.comic.mvvm.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.databinding.ItemShelfBinding
import com.dradania.comic.mvvm.view.activity.ComicReadActivityV2
import kit.base.common.util.ActivityStack

open class SelectableAdapter<T>(private val title: (T) -> String?, private val comicId: (T) -> Long) : RecyclerView.Adapter<SelectableAdapter.Holder>() {
    val items = mutableListOf<T>()
    val selected = mutableListOf<Boolean>()
    /**
     * Binding reads this flag, so after changing it the caller must notify the adapter for rows to
     * update.
     */
    var editMode = false
    var onSelectionChanged: () -> Unit = {}

    class Holder(val binding: ItemShelfBinding) : RecyclerView.ViewHolder(binding.root)

    fun submitItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        selected.clear()
        /**
         * Every submit clears all selections.
         */
        selected.addAll(list.map { false })
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemShelfBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvTitle.text = title(items[position])
        holder.binding.cb.visibility = if (editMode) View.VISIBLE else View.GONE
        holder.binding.cb.isChecked = selected[position]
        holder.binding.root.setOnClickListener {
            // The position is read at tap time rather than captured at bind time, so it stays
            // correct after rows move.
            val index = holder.bindingAdapterPosition
            if (editMode) {
                selected[index] = !selected[index]
                notifyItemChanged(index)
                onSelectionChanged()
            } else {
                // Passes comicId as a string extra, matching how the reader reads it from its
                // intent.
                ActivityStack.startActivity(ComicReadActivityV2::class.java, bundleOf("comicId" to comicId(items[index]).toString()))
            }
        }
    }
}
