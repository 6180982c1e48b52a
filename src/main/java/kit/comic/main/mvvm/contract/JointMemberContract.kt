/*
 * Pairs the joint member lookup, whose code may be null, with the callback that receives its
 * result.
 */
package kit.comic.main.mvvm.contract

import com.dradania.comic.mvvm.model.bean.JointMemberBean
import com.library.core.base.BaseView
import com.melvitix.tools.bean.Bean

interface JointMemberViewModel {
    fun loadMember(idnumber: String, mobile: String, code: String?)
}

interface JointCallback : BaseView {
    fun onJointMemberLoaded(bean: Bean<JointMemberBean>)
}
