/*
 * Hand-written binding for the joint-success dialog that looks up its close and privilege views
 * once, at construction.
 */
package kit.comic.main.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R

class DialogJointSuccessBinding(override val root: LinearLayout) : ViewBinding {
    val tvLookPrivilege: TextView = root.findViewById(R.id.tv_look_privilege)
    val tvClose: TextView = root.findViewById(R.id.tv_close)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogJointSuccessBinding(inflater.inflate(R.layout.dialog_joint_success, null) as LinearLayout)
    }
}
