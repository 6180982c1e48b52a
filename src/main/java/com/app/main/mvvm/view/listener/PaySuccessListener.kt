/*
 * When invoked, refreshes the user's data through the VIP activity's view model.
 */
package com.app.main.mvvm.view.listener

import com.dradania.comic.mvvm.view.activity.VipActivity

class PaySuccessListener(private val activity: VipActivity) : () -> Unit {
    override fun invoke() = activity.userRefreshViewModel.refreshUser()
}
