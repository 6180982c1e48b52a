/*
 * Requests the joint member record for an id number, a mobile and an optional code, and passes the
 * result to the attached view.
 */
package kit.comic.main.mvvm.viewmodel

import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel
import kit.comic.main.mvvm.contract.JointCallback
import kit.comic.main.mvvm.contract.JointMemberViewModel

class JointMemberViewModelImpl : BaseViewModel<JointCallback>(), JointMemberViewModel {
    override fun loadMember(idnumber: String, mobile: String, code: String?) =
        request({ ApiService.api.jointMember(idnumber, mobile, code) }) { view.onJointMemberLoaded(it) }
}
