/*
 * Refreshes the fragment's user data through its userViewModel when invoked.
 */
package kit.comic.main.mvvm.view.callback

import com.dradania.comic.mvvm.view.fragment.JoIntFragment

class PayDialogCallback(private val fragment: JoIntFragment) : () -> Unit {
    override fun invoke() = fragment.userViewModel.refreshUser()
}
