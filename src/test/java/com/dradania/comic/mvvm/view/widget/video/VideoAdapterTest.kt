/*
 * Runs VideoAdapter inside a laid-out RecyclerView under Robolectric and drives the holder's video
 * view by hand to check how the adapter reacts. ShadowMediaPlayer is primed with both item URLs,
 * so play() can prepare them without a real stream. Each test takes the holder at position 1,
 * fires the surface and player callbacks itself, then idles the main looper so posted work runs.
 * The tests check three things: that a ready surface reaches onItemClick with the bean and
 * position, how the cover and play icon switch on render, pause, stop and recycle, and that the
 * reported video size becomes the view's constraint ratio.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.mvvm.model.bean.VideoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoAdapterTest {
    /**
     * The URLs point at the loopback address, but ShadowMediaPlayer answers them from the media
     * info registered in showList rather than from the network.
     */
    private val items = listOf(VideoBean("http://127.0.0.1/a.mp4"), VideoBean("http://127.0.0.1/b.mp4"))
    /**
     * Records every onItemClick as a (bean, position) pair, in call order, so the tests can assert
     * exactly which item fired and how often.
     */
    private val clicks = mutableListOf<Pair<VideoBean, Int>>()
    private lateinit var adapter: VideoAdapter
    private lateinit var holder: VideoAdapter.Holder

    @Before
    fun showList() {
        // MediaInfo(1000, 0) gives each URL a 1000 ms duration and no preparation delay. Without
        // this entry, the shadow player would have no info for the data source that play() sets.
        for (item in items) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        adapter = VideoAdapter(items)
        // Records the click, then plays the URL on the view the adapter attached to the bean. If
        // videoView is null, the safe call skips playback.
        adapter.onItemClick = { bean, position ->
            clicks.add(bean to position)
            bean.videoView?.play(bean.url)
        }
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        // RecyclerView creates and binds holders only during layout, so the list is measured and
        // laid out at 1080x1920 by hand. Position 1 must be among the laid-out items, or the
        // lookup below returns null and the cast fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Position 1 rather than 0, so the tests can tell that the real adapter position is passed
        // through.
        holder = list.findViewHolderForAdapterPosition(1) as VideoAdapter.Holder
    }

    /**
     * The TextureView's listener is invoked directly with a fresh SurfaceTexture. The !! means the
     * adapter must have installed a listener by bind time. The looper is then idled so any work
     * the callback posted has run before the caller asserts.
     */
    private fun surfaceReady() {
        holder.binding.vv.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 608)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun surfaceReadyHandsTheItemOn() {
        surfaceReady()
        // A list holding exactly one pair shows that one surface callback produced one click, for
        // item 1 at position 1.
        assertEquals(listOf(items[1] to 1), clicks)
        assertSame(holder.binding.vv, items[1].videoView)
    }

    @Test
    fun playbackTogglesCoverAndPlayIcon() {
        val binding = holder.binding
        surfaceReady()
        assertEquals(View.GONE, binding.ivPlay.visibility)
        // Simulates the first rendered frame, which starts the cover's hide timer.
        binding.vv.onInfo(binding.vv.player!!, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // After 399 ms the cover is still shown; one more millisecond hides it. This pins the hide
        // delay at exactly 400 ms after rendering starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399))
        assertEquals(View.VISIBLE, binding.iv.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(View.GONE, binding.iv.visibility)
        binding.vv.pause()
        assertEquals(View.VISIBLE, binding.ivPlay.visibility)
        binding.vv.stop()
        assertEquals(View.VISIBLE, binding.iv.visibility)

        binding.vv.play(items[1].url)
        // Lets the restarted playback's posted work run, so the player can be passed to onInfo
        // below.
        shadowOf(Looper.getMainLooper()).idle()
        binding.vv.onInfo(binding.vv.player!!, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // The holder is recycled before the 400 ms hide can fire. After 500 ms the cover must
        // still be visible, so recycling has to leave the cover shown rather than letting the
        // pending hide take it away.
        adapter.onViewRecycled(holder)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, binding.iv.visibility)
    }

    @Test
    fun videoSizeSetsTheRatio() {
        surfaceReady()
        // A 640x360 video must yield the ratio string "640:360", unreduced rather than "16:9". The
        // cast also requires the video view to sit in a ConstraintLayout.
        holder.binding.vv.onVideoSizeChanged(holder.binding.vv.player!!, 640, 360)
        assertEquals("640:360", (holder.binding.vv.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
    }
}
