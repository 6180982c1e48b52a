/*
 * Checks BaseModel.flowing and FlowLauncher against the test HTTP server that ServerTest provides.
 * flowing must build a cold flow: its block runs only on collection, and again on every
 * collection. FlowLauncher takes a request that returns such a flow and launches it for a
 * lifecycle owner. It sends the value to onResult or the thrown error to onError, and returns a
 * job that dies with the owner.
 */
package com.melvitix.tools.base

import androidx.fragment.app.FragmentActivity
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.model.ApiService
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.melvitix.tools.bean.Bean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import retrofit2.HttpException

class FlowLauncherTest : ServerTest() {

    @Test
    fun flowingCallsTheApiOnEachCollection() {
        var calls = 0
        val flow = BaseModel().flowing { ++calls }
        // Nothing has collected the flow yet, so the block has not run.
        assertEquals(0, calls)
        runBlocking {
            assertEquals(listOf(1), flow.toList())
            // The second collection yields 2, so each collect reruns the block instead of
            // replaying a cached value.
            assertEquals(listOf(2), flow.toList())
        }
    }

    @Test
    fun launcherDeliversResultAndError() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: Bean<UserInfo>? = null
        var error: Throwable? = null
        // A fresh launcher is built for each launch, with request, onResult and onError set before
        // launch(owner) is called.
        fun launch() = FlowLauncher<Bean<UserInfo>>().apply {
            request = { BaseModel().flowing { ApiService.api.user() } }
            onResult = { result = it }
            onError = { error = it }
        }.launch(owner)

        launch()
        // Delivery is asynchronous, so the test waits for the callback instead of asserting at
        // once.
        waitUntil { result != null }
        assertEquals("reader", result!!.data!!.username)

        // Replaces the server's fail list with ["user"], so the next user request answers 500.
        call("test/set/fail", "[\"user\"]")
        launch()
        waitUntil { error != null }
        // onError receives Retrofit's HttpException itself, carrying status 500, not a wrapped
        // error.
        assertEquals(500, (error as HttpException).code())
    }

    @Test
    fun launcherStopsWithTheOwner() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val job = FlowLauncher<Int>().apply {
            // The one-minute delay keeps the job running, so only cancellation can end it.
            request = { BaseModel().flowing { delay(60_000); 1 } }
            onResult = {}
            onError = {}
        }.launch(controller.get())
        assertTrue(job.isActive)
        controller.destroy()
        // This is checked right after destroy, with no looper idling, so cancellation must happen
        // synchronously with the owner's destruction.
        assertTrue(job.isCancelled)
    }
}
