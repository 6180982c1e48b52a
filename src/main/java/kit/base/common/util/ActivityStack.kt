/*
 * Tracks live activities in creation order once registered as lifecycle callbacks, and starts
 * screens from the newest one.
 */
package kit.base.common.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import com.dradania.comic.app.App

object ActivityStack : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /**
     * Returns the last created activity still alive, which need not be the one in front.
     */
    fun currentActivity(): Activity? = activities.lastOrNull()

    fun startActivity(cls: Class<*>, bundle: Bundle? = null) {
        val context = currentActivity() ?: App.contextGlobal
        val intent = Intent(context, cls)
        bundle?.let { intent.putExtras(it) }
        // Starting from a non-activity context requires a new task, so the flag is added only on
        // the application-context fallback.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
