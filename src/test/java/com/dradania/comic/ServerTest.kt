package com.dradania.comic

import android.os.Looper
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stub.server.ComicServer
import java.net.HttpURLConnection
import java.net.URL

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
    }

    fun call(path: String, body: String = ""): String {
        val connection = URL("http://127.0.0.1:${ComicServer.PORT}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met in time")
    }

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
}
