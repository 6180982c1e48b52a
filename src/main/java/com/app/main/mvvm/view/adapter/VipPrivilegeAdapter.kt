/*
 * Lists VIP privilege lines from a string array resource, one padded TextView per line.
 */
package com.app.main.mvvm.view.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.R

class VipPrivilegeAdapter(private val context: Context) : RecyclerView.Adapter<VipPrivilegeAdapter.Holder>() {
    private val privileges = mutableListOf<String>()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * Nothing shows until loadData runs. Calling it again rereads the array and replaces the whole
     * list.
     */
    fun loadData() {
        privileges.clear()
        privileges.addAll(context.resources.getStringArray(R.array.vip_privileges))
        notifyDataSetChanged()
    }

    override fun getItemCount() = privileges.size

    /**
     * The padding values are raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = privileges[position]
    }
}
