/*
 * Fragment base that inflates a view binding, then runs init and setListeners once the view
 * exists. It registers with the default EventBus only if the class has a public @Subscribe method.
 */
package kit.base.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment<VB : ViewBinding> : Fragment(), View.OnClickListener {
    lateinit var binding: VB
    /**
     * This is checked by reflection on each access, so registration and unregistration get the
     * same answer.
     */
    private val subscribes get() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
        setListeners()
        if (subscribes) EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, matching the registration in onViewCreated.
        if (subscribes) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    abstract fun inflateBinding(): VB

    abstract fun init()

    abstract fun setListeners()
}
