/*
 * Covers the region lookup run at app start. A successful fetch fills AppConfig.province and
 * AppConfig.city. A failing IP request or a reply with no matching region clears both, and the
 * completion callback runs in every case.
 */
package com.dradania.comic.mvvm.view.utils

import app.comic.core.global.AppConfig
import com.dradania.comic.ServerTest
import com.dradania.comic.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class InitConfigRunnableTest : ServerTest() {

    @Test
    fun appStartLooksUpTheRegion() {
        AppConfig.province = null
        AppConfig.city = null
        (RuntimeEnvironment.getApplication() as App).onCreate()
        waitUntil { AppConfig.city != null }
        assertEquals("广东", AppConfig.province)
        assertEquals("深圳", AppConfig.city)
    }

    @Test
    fun failedFetchOrNoMatchLeavesRegionEmpty() {
        // Each case resets the server, then either fails the ip endpoint or returns an empty
        // regions table. Province and city are set beforehand so that their clearing is visible.
        for ((key, value) in listOf("fail" to "[\"ip\"]", "regions" to "{}")) {
            call("test/reset")
            call("test/set/$key", value)
            AppConfig.province = "x"
            AppConfig.city = "y"
            var called = false
            // The assertions right after run() expect the callback and the field updates to be
            // finished when it returns.
            InitConfigRunnable { called = true }.run()
            assertTrue(called)
            assertNull(AppConfig.province)
            assertNull(AppConfig.city)
        }
    }
}
