/*
 * Binds a video row: a cover image, a play icon and the VideoView, with a ConstraintLayout as
 * root.
 */
package com.dradania.comic.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dradania.comic.R
import com.dradania.comic.mvvm.view.widget.video.VideoView

class VideoItemBinding(override val root: ConstraintLayout, val iv: ImageView, val ivPlay: ImageView, val vv: VideoView) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): VideoItemBinding {
            val root = inflater.inflate(R.layout.video_item, parent, false) as ConstraintLayout
            // Always inflates detached and then adds the view by hand when attach is set, so the
            // returned root is the row itself and never the parent. With a null parent, attach has
            // no effect.
            if (attach) parent?.addView(root)
            return VideoItemBinding(root, root.findViewById(R.id.iv), root.findViewById(R.id.iv_play), root.findViewById(R.id.vv))
        }
    }
}
