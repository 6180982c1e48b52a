/*
 * Builds the shelf screen in code. It is a vertical layout with a tab strip above a pager whose
 * two pages are the collection and history lists. The pages are created on this fragment's child
 * fragment manager, so they live and die with it.
 */
package com.dradania.comic.mvvm.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base.tools.mvvm.HomePagerAdapter
import app.comic.reader.mvvm.view.fragment.ShelfHistoryFragment
import com.dradania.comic.R
import com.google.android.material.tabs.TabLayout

class ShelfFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            val tabs = TabLayout(context)
            // A view id is required for the pager to save and restore its state.
            val pager = ViewPager(context).apply { id = R.id.shelf_pager }
            pager.adapter = HomePagerAdapter(childFragmentManager, arrayOf("收藏", "历史"),
                listOf(ShelfCollectionFragment(), ShelfHistoryFragment()))
            tabs.setupWithViewPager(pager)
            addView(tabs)
            // In a vertical layout the pager takes the height left under the tabs.
            addView(pager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
}
