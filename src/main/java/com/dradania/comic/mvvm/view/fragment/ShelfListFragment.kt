/*
 * Shared base for shelf lists with an edit mode. Subclasses supply the selectable adapter and the
 * load and delete actions. This class keeps the edit bar, the select-all label and the delete
 * button's count in step with the adapter's selection flags. Every path that changes selection
 * ends with updateSelectAll and then updateEditState.
 */
package com.dradania.comic.mvvm.view.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dradania.comic.R
import com.dradania.comic.databinding.FragmentShelfBinding
import com.dradania.comic.mvvm.view.adapter.SelectableAdapter
import com.library.core.base.BaseView
import com.library.core.utils.ToastUtils
import kit.base.common.ui.BaseFragment

abstract class ShelfListFragment<T> : BaseFragment<FragmentShelfBinding>(), BaseView {
    abstract val adapter: SelectableAdapter<T>

    override fun inflateBinding() = FragmentShelfBinding.inflate(layoutInflater)

    override fun init() {
        binding.rv.layoutManager = LinearLayoutManager(context)
        binding.rv.adapter = adapter
        adapter.onSelectionChanged = {
            updateSelectAll()
            updateEditState()
        }
        // Starts out of edit mode, which clears selection and sets every label before the first
        // load.
        setEditMode(false)
        load()
    }

    override fun setListeners() {
        binding.tvEdit.setOnClickListener(this)
        binding.tvSelectAll.setOnClickListener(this)
        binding.tvDelete.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_edit -> setEditMode(!adapter.editMode)
            R.id.tv_select_all -> {
                // This toggles rather than always selecting. With 3 items and 2 selected, all{} is
                // false, so every flag becomes true; with all selected, all are cleared. With no
                // items all{} is true, so nothing changes.
                val all = !adapter.selected.all { it }
                adapter.selected.fill(all)
                adapter.notifyDataSetChanged()
                updateSelectAll()
                updateEditState()
            }
            R.id.tv_delete -> delete()
        }
    }

    fun clearSelection() {
        adapter.selected.fill(false)
        adapter.notifyDataSetChanged()
    }

    fun updateSelectAll() {
        // An empty selection never shows the cancel label, even though all{} is true for it.
        binding.tvSelectAll.text = if (adapter.selected.isNotEmpty() && adapter.selected.all { it }) "取消全选" else "全选"
    }

    fun updateEditState() {
        val count = adapter.selected.count { it }
        // Delete is enabled only with at least one item selected; the label shows the count, e.g.
        // 删除(2).
        binding.tvDelete.isEnabled = count > 0
        binding.tvDelete.text = "删除($count)"
    }

    fun setEditMode(on: Boolean) {
        adapter.editMode = on
        binding.llEdit.visibility = if (on) View.VISIBLE else View.GONE
        binding.tvEdit.text = if (on) "完成" else "编辑"
        // Every switch in or out of edit mode drops the current selection.
        clearSelection()
        updateSelectAll()
        updateEditState()
    }

    abstract fun load()

    abstract fun delete()

    override fun onError(e: Throwable) = ToastUtils.show(activity, getString(R.string.network_error))
}
