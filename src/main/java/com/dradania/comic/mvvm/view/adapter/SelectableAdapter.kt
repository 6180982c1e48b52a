package com.dradania.comic.mvvm.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.databinding.ItemShelfBinding

open class SelectableAdapter<T>(private val title: (T) -> String?) : RecyclerView.Adapter<SelectableAdapter.Holder>() {
    val items = mutableListOf<T>()
    val selected = mutableListOf<Boolean>()
    var editMode = false
    var onSelectionChanged: () -> Unit = {}

    class Holder(val binding: ItemShelfBinding) : RecyclerView.ViewHolder(binding.root)

    fun submitItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        selected.clear()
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
            if (editMode) {
                val index = holder.bindingAdapterPosition
                selected[index] = !selected[index]
                notifyItemChanged(index)
                onSelectionChanged()
            }
        }
    }
}
