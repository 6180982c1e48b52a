/*
 * Shows a single centred text label that fills the fragment. The fragment loads no data and keeps
 * no state.
 */
package app.comic.core.mvvm.ui.home

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class BookStoreFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(inflater.context).apply {
            text = "小说"
            gravity = Gravity.CENTER
        }
}
