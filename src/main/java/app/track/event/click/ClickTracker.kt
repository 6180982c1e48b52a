/*
 * Logs a click event that names the clicked view.
 */
package app.track.event.click

import android.view.View
import app.comic.core.mvvm.ui.util.EventTracker
import org.json.JSONObject

object ClickTracker {
    fun track(view: View) {
        // A view without an id, such as one with id -1, is named by its class, for example
        // TextView.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
        EventTracker.track("click", JSONObject(mapOf("view" to name)))
    }
}
