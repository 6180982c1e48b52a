/*
 * Bitmap load target for an image view that skips setting the image once the activity is
 * finishing.
 */
package kit.comic.main.mvvm.view.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageTarget(private val view: ImageView, private val activity: Activity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (!activity.isFinishing) view.setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Puts back the placeholder so the view stops holding a bitmap the loader may reuse.
        view.setImageDrawable(placeholder)
    }
}
