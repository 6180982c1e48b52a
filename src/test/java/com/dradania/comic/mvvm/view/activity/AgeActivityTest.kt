/*
 * Tests the age screen. Picking an adult or underage option enables the next button. Next stores
 * the choice in shared preferences and AppConfig, tracks the click with age and province, and
 * hands over to the splash screen. The second case checks that a stored choice is read back when
 * the app starts again, and the third checks tap order and the highlighted label text.
 */
package com.dradania.comic.mvvm.view.activity

import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.comic.core.global.AppConfig
import com.dradania.comic.R
import com.dradania.comic.ServerTest
import com.dradania.comic.mvvm.view.fragment.JoIntFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AgeActivityTest : ServerTest() {

    @Test
    fun choosingAnAgeOpensTheSplash() {
        val activity = Robolectric.buildActivity(AgeActivity::class.java).setup().get()
        val binding = activity.binding
        // Tracker lines are the event name, a space and the parameters, which are empty for the
        // show event.
        assertEquals(listOf("ageShow "), logs("EventTracker"))
        assertFalse(binding.tvNext.isEnabled)
        assertEquals(0.6f, binding.tvNext.alpha)

        binding.ivUnderage.performClick()
        // The later tap wins, so adults stays selected and the next button goes from disabled at
        // alpha 0.6 to enabled at 1.
        binding.ivAdults.performClick()
        assertTrue(binding.ivAdults.isSelected)
        assertFalse(binding.ivUnderage.isSelected)
        assertTrue(binding.tvNext.isEnabled)
        assertEquals(1f, binding.tvNext.alpha)

        // Set before the click so the tracked payload carries it.
        AppConfig.province = "广东"
        binding.tvNext.performClick()
        val click = logs("EventTracker").last()
        assertTrue(click, click.startsWith("pageClick {") && "\"page\":\"AgeActivity\"" in click)
        assertTrue(click, "\"button\":\"2\"" in click && "\"age\":2" in click && "\"province\":\"广东\"" in click)
        assertTrue(activity.getSharedPreferences("ageCheck", Context.MODE_PRIVATE).getBoolean("ageCheck", false))
        // The adult choice is stored as 2; the underage one becomes 1, as the other two cases
        // assert.
        assertEquals(2, activity.getSharedPreferences("age", Context.MODE_PRIVATE).getInt("age", 0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SplashRotationV2Activity::class.java.name, next.component!!.className)
        assertEquals(35, next.getIntExtra("adType", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSavedChoiceIsReadOnTheNextStart() {
        val first = Robolectric.buildActivity(SplashRotationV2Activity::class.java).setup().get()
        // Without a stored ageCheck flag the splash starts the age screen, which is built here
        // from that intent.
        val age = Robolectric.buildActivity(AgeActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        age.binding.ivUnderage.performClick()
        age.binding.tvNext.performClick()
        // Clearing the in-memory age proves that the value 1 seen after startApp comes from
        // storage.
        AppConfig.age = 0
        val home = startApp().get().supportFragmentManager.fragments[0].childFragmentManager.fragments
        assertEquals(1, AppConfig.age)
        home.filterIsInstance<JoIntFragment>().single().binding.tvPayNow.performClick()
        assertTrue("\"age\":1" in logs("EventTracker").last())
    }

    @Test
    fun underageTapWinsAndTextsAreHighlighted() {
        val activity = Robolectric.buildActivity(AgeActivity::class.java).setup().get()
        activity.binding.ivAdults.performClick()
        activity.binding.ivUnderage.performClick()
        assertEquals(1, AppConfig.age)
        assertTrue(activity.binding.ivUnderage.isSelected)
        assertFalse(activity.binding.ivAdults.isSelected)
        for (view in listOf(activity.binding.tvAdults, activity.binding.tvUnderage)) {
            val text = view.text as Spanned
            val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
            // Only the first two characters of each label carry the highlight colour.
            assertEquals(0, text.getSpanStart(span))
            assertEquals(2, text.getSpanEnd(span))
            assertEquals(activity.getColor(R.color.highlight), span.foregroundColor)
        }
    }
}
