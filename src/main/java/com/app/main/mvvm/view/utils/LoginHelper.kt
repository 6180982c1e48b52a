/*
 * Opens the login screen from the given activity; a null activity does nothing.
 */
package com.app.main.mvvm.view.utils

import android.app.Activity
import android.content.Intent
import com.dradania.comic.mvvm.view.activity.LoginActivity

object LoginHelper {
    fun toLogin(activity: Activity?) {
        activity?.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
