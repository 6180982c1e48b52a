/*
 * A video URL paired with the VideoView currently playing it, if there is one.
 */
package com.dradania.comic.mvvm.model.bean

import com.dradania.comic.mvvm.view.widget.video.VideoView

data class VideoBean(val url: String = "", var videoView: VideoView? = null)
