/*
 * TextureView that plays one URL at a time through a MediaPlayer and reports playback stages
 * through optional callbacks. Its own surface listener creates and releases the Surface. play
 * builds a fresh player on each call, and stop or completion releases it and fires onStopped.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

class VideoView(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    var onSurfaceReady: ((SurfaceTexture) -> Unit)? = null
    var onRatio: ((String) -> Unit)? = null
    var onStarted: (() -> Unit)? = null
    var onFirstFrame: (() -> Unit)? = null
    var onPaused: (() -> Unit)? = null
    var onStopped: (() -> Unit)? = null
    var player: MediaPlayer? = null
    private var surface: Surface? = null

    init {
        surfaceTextureListener = this
    }

    fun play(url: String) {
        release()
        player = MediaPlayer().apply {
            // The surface is attached only if it already exists when play is called; a surface
            // created later is not given to the running player.
            surface?.let { setSurface(it) }
            setOnPreparedListener(this@VideoView)
            setOnInfoListener(this@VideoView)
            setOnVideoSizeChangedListener(this@VideoView)
            setOnCompletionListener(this@VideoView)
            setDataSource(url)
            // Preparation is asynchronous; onPrepared starts playback and fires onStarted.
            prepareAsync()
        }
    }

    fun pause() {
        player?.pause()
        // onPaused fires even when no player exists.
        onPaused?.invoke()
    }

    fun stop() {
        release()
        onStopped?.invoke()
    }

    private fun release() {
        player?.release()
        player = null
    }

    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        onStarted?.invoke()
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Only the first rendered frame is reported; returning false leaves every info event
        // unhandled.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) onFirstFrame?.invoke()
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // Zero sizes are skipped; 1920 by 1080 is sent as "1920:1080".
        if (width > 0 && height > 0) onRatio?.invoke("$width:$height")
    }

    override fun onCompletion(mp: MediaPlayer) = stop()

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        onSurfaceReady?.invoke(texture)
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        stop()
        surface?.release()
        surface = null
        // Returning true lets the TextureView release the SurfaceTexture once the player is
        // stopped.
        return true
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
