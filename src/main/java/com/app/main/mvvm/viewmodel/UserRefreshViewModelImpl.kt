/*
 * Fetches the current user. A response with code 200 updates the stored user and notifies LiveData
 * observers; the view receives every response, whatever its code.
 */
package com.app.main.mvvm.viewmodel

import app.comic.core.global.AppConfig
import com.app.main.mvvm.contract.UserRefreshView
import com.app.main.mvvm.contract.UserRefreshViewModel
import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel

class UserRefreshViewModelImpl : BaseViewModel<UserRefreshView>(), UserRefreshViewModel {
    override fun refreshUser() = request({ ApiService.api.user() }) {
        if (it.code == 200) {
            AppConfig.userInfo = it.data
            AppConfig.userInfoData.value = it
        }
        view.onUserInfoLoaded(it)
    }
}
