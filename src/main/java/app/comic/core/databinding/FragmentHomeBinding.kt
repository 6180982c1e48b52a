/*
 * View binding for the home screen, written by hand. It inflates the home layout with no parent
 * and looks up each child view by id once, while the binding is constructed.
 */
package app.comic.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R
import com.google.android.material.tabs.TabLayout
import com.melvitix.tools.widget.FloatImageView
import com.melvitix.tools.widget.TouchFrameLayout

class FragmentHomeBinding(override val root: FrameLayout) : ViewBinding {
    /**
     * Every field is non-null, so an id missing from the layout makes construction fail instead of
     * leaving a null field.
     */
    val flContent: TouchFrameLayout = root.findViewById(R.id.fl_content)
    val vp: ViewPager = root.findViewById(R.id.vp)
    val fl: View = root.findViewById(R.id.fl)
    val flTop: View = root.findViewById(R.id.fl_top)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val ivSearch: ImageView = root.findViewById(R.id.iv_search)
    val dragView: FloatImageView = root.findViewById(R.id.drag_view)
    val llTeenager: View = root.findViewById(R.id.ll_teenager)

    companion object {
        // With a null parent the root gets no layout params from a container. The cast fails if
        // the layout's root is not a FrameLayout.
        fun inflate(inflater: LayoutInflater) = FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, null) as FrameLayout)
    }
}
