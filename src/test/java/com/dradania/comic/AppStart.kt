/*
 * Launches the app's own launcher activity under Robolectric and follows each activity that
 * finishes at once to the one it started. It then prints the class of the screen that stays up and
 * its whole view tree. open builds and sets up an activity for an intent and drains the main
 * looper; show walks the views depth first.
 */
package com.dradania.comic

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AppStart : ServerTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher: ${intent.component!!.className}")
        var activity = open(intent)
        // A launcher that finishes itself hands over through its next started intent; the loop
        // stops at the first activity still running.
        while (activity.isFinishing) activity = open(shadowOf(activity).nextStartedActivity)
        println("Shows: ${activity.javaClass.name}")
        show(activity.window.decorView, 0)
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun show(view: View, depth: Int) {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val visibility = mapOf(View.VISIBLE to "visible", View.INVISIBLE to "invisible", View.GONE to "gone")[view.visibility]
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text + " ($visibility)")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
