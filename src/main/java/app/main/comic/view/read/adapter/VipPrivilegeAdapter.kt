/*
 * Pages VIP privileges: each item is one page, shown as a horizontal row of equal-width cells with
 * an icon above the text. The outer list holds the pages and each inner list holds one page's
 * privileges.
 */
package app.main.comic.view.read.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.mvvm.model.bean.VipPrivilege

class VipPrivilegeAdapter(private val context: Context) : RecyclerView.Adapter<VipPrivilegeAdapter.Holder>() {
    val pages = mutableListOf<List<VipPrivilege>>()

    class Holder(val view: LinearLayout) : RecyclerView.ViewHolder(view)

    /**
     * Replaces all pages at once and redraws everything.
     */
    fun setData(data: List<List<VipPrivilege>>) {
        pages.clear()
        pages.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount() = pages.size

    /**
     * Page views match the parent in both directions, which a ViewPager2 host requires of its
     * pages.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Bound views are recycled, so the old cells are removed before this page's cells are
        // added.
        holder.view.removeAllViews()
        for (privilege in pages[position]) {
            holder.view.addView(TextView(context).apply {
                text = privilege.title
                gravity = Gravity.CENTER
                // iconRes is drawn above the text; a value of 0 means no icon.
                setCompoundDrawablesWithIntrinsicBounds(0, privilege.iconRes, 0, 0)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
