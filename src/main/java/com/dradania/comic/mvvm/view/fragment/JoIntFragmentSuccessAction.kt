/*
 * When invoked, asks the view model to reload the pay items with "2".
 */
package com.dradania.comic.mvvm.view.fragment

internal class JoIntFragmentSuccessAction(private val fragment:JoIntFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.getPayItems("2")
    }
}
