/*
 * Pay option list with single selection. A parallel list of booleans mirrors the items, and
 * currentCheckedPosition points at the one true entry or is -1. selectItem clears the old row,
 * marks the new one, redraws both and reports the position.
 */
package com.app.main.mvvm.view.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.app.main.databinding.ItemPayBinding
import com.dradania.comic.mvvm.model.bean.PayItem
import com.library.core.base.BaseRecyclerAdapter

class PayItemAdapter(context: Context) : BaseRecyclerAdapter<PayItem, ItemPayBinding>(context) {
    /**
     * Must stay the same length as the data; setData resets both together.
     */
    val checkStateList = mutableListOf<Boolean>()
    var currentCheckedPosition = -1
    var onSelect: ((Int) -> Unit)? = null

    override fun setData(data: List<PayItem>) {
        checkStateList.clear()
        // New data drops any selection, because old positions may not match the new items.
        checkStateList.addAll(data.map { false })
        currentCheckedPosition = -1
        super.setData(data)
    }

    fun clearSelection() {
        if (currentCheckedPosition >= 0) {
            checkStateList[currentCheckedPosition] = false
            notifyItemChanged(currentCheckedPosition)
        }
        currentCheckedPosition = -1
    }

    /**
     * Example: selecting 2 while 0 is checked sets 0 to false and redraws it, sets 2 to true and
     * redraws it, then calls onSelect(2). A position outside the data throws.
     */
    fun selectItem(position: Int) {
        clearSelection()
        checkStateList[position] = true
        currentCheckedPosition = position
        notifyItemChanged(position)
        onSelect?.invoke(position)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup) = ItemPayBinding.inflate(inflater, parent)

    override fun bind(binding: ItemPayBinding, item: PayItem, position: Int) {
        binding.tvTitle.text = item.title
        binding.tvPrice.text = item.price
        binding.tvOriginalPrice.text = item.originalPrice
        // The strike-through flag is combined with OR and never removed, so it is always set.
        binding.tvOriginalPrice.paintFlags = binding.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.root.isSelected = checkStateList[position]
    }
}
