/*
 * Contract for refreshing the signed-in user: the view model fetches the user and the view
 * receives the raw response.
 */
package com.app.main.mvvm.contract

import com.dradania.comic.mvvm.model.bean.UserInfo
import com.library.core.base.BaseView
import com.melvitix.tools.bean.Bean

interface UserRefreshViewModel {
    fun refreshUser()
}

interface UserRefreshView : BaseView {
    fun onUserInfoLoaded(data: Bean<UserInfo>)
}
