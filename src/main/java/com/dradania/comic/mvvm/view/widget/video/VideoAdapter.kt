/*
 * Binds each video item to a VideoView and wires the player's callbacks per position. Each holder
 * gets its own main-thread scope for delayed UI work.
 */
package com.dradania.comic.mvvm.view.widget.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradania.comic.databinding.VideoItemBinding
import com.dradania.comic.mvvm.model.bean.VideoBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class VideoAdapter(val items: List<VideoBean>) : RecyclerView.Adapter<VideoAdapter.Holder>() {
    var onItemClick: ((VideoBean, Int) -> Unit)? = null

    class Holder(val binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val scope = MainScope()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(VideoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val binding = holder.binding
        val data = items[position]
        // A recycled holder may carry a hidden cover or play icon, so both are shown again on
        // every bind.
        binding.iv.visibility = View.VISIBLE
        binding.ivPlay.visibility = View.VISIBLE
        // All six callbacks are replaced on every bind, so none left from the previous item can
        // fire for this one.
        binding.vv.onSurfaceReady = VideoShowSurfaceListener(this, data, binding, position)
        binding.vv.onRatio = VideoShowRatioListener(binding)
        binding.vv.onStarted = VideoShowCoverAction(this, binding)
        binding.vv.onFirstFrame = { holder.scope.launch { binding.hideCoverAfterDelay() } }
        binding.vv.onPaused = VideoShowPlayAction(binding)
        binding.vv.onStopped = VideoShowCoverShow(binding)
    }

    override fun onViewRecycled(holder: Holder) {
        // Only the children are cancelled. This drops a pending cover hide from the old item but
        // keeps the scope usable for the next bind; stopping then releases the old player.
        holder.scope.coroutineContext.cancelChildren()
        holder.binding.vv.stop()
    }
}
