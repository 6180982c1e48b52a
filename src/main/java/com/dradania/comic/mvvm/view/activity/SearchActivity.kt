/*
 * Shows a single hinted text field that fills the screen, with no listeners attached.
 */
package com.dradania.comic.mvvm.view.activity

import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.FragmentActivity

class SearchActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(EditText(this).apply { hint = "搜索漫画" })
    }
}
