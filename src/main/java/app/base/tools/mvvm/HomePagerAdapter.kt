/*
 * Supplies a fixed list of fragments and their titles to a ViewPager. Only the visible page is
 * resumed; the other pages stay at most STARTED.
 */
package app.base.tools.mvvm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(fm: FragmentManager, private val titles: Array<String>, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    /**
     * titles needs an entry for every fragment index, or this call throws.
     */
    override fun getPageTitle(position: Int) = titles[position]
}
