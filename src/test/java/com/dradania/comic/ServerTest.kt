/*
 * Base for tests that run the app under Robolectric against the stub ComicServer. The server
 * starts once per class. Before each test the stub is reset over HTTP, and the captured log, the
 * signed-in user and the EventBus default instance are cleared, so no state passes from one test
 * to the next. The helpers drive the UI from there: startApp goes from splash to main screen,
 * opened taps a list row, call posts to the stub, waitUntil polls with the main looper drained,
 * and logs reads captured log lines.
 */
package com.dradania.comic

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.comic.core.global.AppConfig
import com.dradania.comic.mvvm.view.activity.ComicReadActivityV2
import com.dradania.comic.mvvm.view.activity.MainActivity
import com.dradania.comic.mvvm.view.activity.SplashRotationV2Activity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stub.server.ComicServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = ComicServer.start()
    }

    @Before
    fun resetServer() {
        call("test/reset")
        ShadowLog.clear()
        AppConfig.userInfo = null
        // Nulling the private static field makes the next EventBus.getDefault() build a fresh bus,
        // dropping subscribers left by earlier tests.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun startApp(): ActivityController<MainActivity> {
        // With the ageCheck flag stored, the splash goes on to the main screen instead of starting
        // the age screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("ageCheck", Context.MODE_PRIVATE).edit().putBoolean("ageCheck", true).commit()
        val splash = Robolectric.buildActivity(SplashRotationV2Activity::class.java).setup().get()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            splash.isFinishing
        }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    fun opened(fragment: Fragment, row: Int): String {
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv) ?: fragment.view as RecyclerView
        // Measuring and laying out at 1000 by 1000 makes the list bind its view holders; without
        // it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val next = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(ComicReadActivityV2::class.java.name, next.component!!.className)
        return next.getStringExtra("comicId")!!
    }

    fun call(path: String, body: String = ""): String {
        val connection = URL("http://127.0.0.1:${ComicServer.PORT}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    fun waitUntil(condition: () -> Boolean) {
        // Up to 400 rounds with a 25 ms sleep, about 10 seconds plus looper work, before failing.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met in time")
    }

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
}
