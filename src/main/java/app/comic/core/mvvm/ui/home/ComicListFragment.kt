/*
 * Base class for comic list tabs. A subclass supplies listType; the fragment builds a RecyclerView
 * and, when its view is created, asks a ListViewModel to fetch that type and push the results into
 * the adapter. Each scroll step forwards the total range and the current offset to an optional
 * listener, so a host can react to scrolling. Request errors show a network toast.
 */
package app.comic.core.mvvm.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.core.mvvm.ui.listener.OnScrollListener
import com.dradania.comic.R
import com.dradania.comic.mvvm.model.ApiService
import com.dradania.comic.mvvm.model.bean.Comic
import com.dradania.comic.mvvm.view.adapter.SelectableAdapter
import com.library.core.base.BaseView
import com.library.core.base.BaseViewModel
import com.library.core.base.ViewModelUtils
import com.library.core.utils.ToastUtils

abstract class ComicListFragment : Fragment(), BaseView {
    abstract val listType: String
    var onScrollListener: OnScrollListener? = null
    /**
     * Created with the fragment rather than with its view, so the same adapter and its items
     * survive when the view is recreated.
     */
    val adapter = SelectableAdapter<Comic>({ it.title }) { it.id }

    class ListViewModel : BaseViewModel<ComicListFragment>() {
        /**
         * A response with null data submits an empty list.
         */
        fun load(type: String) = request({ ApiService.api.comics(type) }) { view.adapter.submitItems(it.data.orEmpty()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ComicListFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Also fires with a zero delta after a layout pass changes the visible range,
                    // so the listener can receive repeated values.
                    onScrollListener?.onScrolled(recyclerView.computeVerticalScrollRange(), recyclerView.computeVerticalScrollOffset())
                }
            })
        }

    /**
     * Each time the view is created, a fresh fetch starts; returning from the back stack reloads
     * the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = refresh()

    /**
     * Public, so a host can reload the current listType on demand.
     */
    fun refresh() = ViewModelUtils.get(this, ListViewModel::class.java).load(listType)

    override fun onError(e: Throwable) = ToastUtils.show(activity, getString(R.string.network_error))
}
