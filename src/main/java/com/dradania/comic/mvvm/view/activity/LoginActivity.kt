/*
 * Shows one fixed text view and nothing else; it takes no input and sets no result.
 */
package com.dradania.comic.mvvm.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** Sign-in is an outside service and is not rebuilt: this plain screen stands in for it. */
class LoginActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "登录" })
    }
}
