/*
 * Writes tracking events as info log lines, and adds the stored age and location to a parameter
 * object the caller supplies.
 */
package app.comic.core.mvvm.ui.util

import android.util.Log
import app.comic.core.global.AppConfig
import org.json.JSONObject

/** The analytics service is outside the app: events go to the log. */
object EventTracker {

    fun track(name: String, params: JSONObject? = null) {
        Log.i("EventTracker", "$name ${params ?: ""}")
    }

    /**
     * Changes the given object in place. A null province or city is put as null, which JSONObject
     * treats as removing that key.
     */
    fun setCommonParams(params: JSONObject) {
        params.put("age", AppConfig.age)
        params.put("province", AppConfig.province)
        params.put("city", AppConfig.city)
    }
}
