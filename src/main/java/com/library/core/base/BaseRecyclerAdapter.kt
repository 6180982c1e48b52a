/*
 * Adapter base that owns its item list and leaves binding creation and filling to subclasses. It
 * attaches one click handler to each bound row.
 */
package com.library.core.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseRecyclerAdapter<T, VB : ViewBinding>(val context: Context) :
    RecyclerView.Adapter<BaseRecyclerAdapter.Holder<VB>>() {
    val items = mutableListOf<T>()
    var onItemClickListener: OnItemClickListener? = null

    class Holder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    abstract class OnItemClickListener {
        abstract fun onItemClick(view: View?, itemBinding: Any?, data: Any?, position: Int)
    }

    /**
     * Copies the given items into the adapter's own list and redraws every row.
     */
    open fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup): VB

    abstract fun bind(binding: VB, item: T, position: Int)

    override fun getItemCount() = items.size

    /**
     * Inflates with the adapter's context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(createBinding(LayoutInflater.from(context), parent))

    override fun onBindViewHolder(holder: Holder<VB>, position: Int) {
        val item = items[position]
        bind(holder.binding, item, position)
        holder.binding.root.setOnClickListener {
            // The item is fixed at bind time, but the position is read at click time, so it
            // reflects moves made since binding.
            onItemClickListener?.onItemClick(it, holder.binding, item, holder.bindingAdapterPosition)
        }
    }
}
