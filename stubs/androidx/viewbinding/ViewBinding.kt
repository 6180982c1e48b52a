// Stand-in for androidx.viewbinding.ViewBinding (published on Google's Maven only, not served here):
// the one member that the hand-written bindings implement.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
