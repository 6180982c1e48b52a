/*
 * format turns CRLF, lone CR and the literal text backslash-n into newlines, but only in "lf"
 * mode. decode turns Base64 into UTF-8 text.
 */
package com.app.main.mvvm.view.utils

import android.util.Base64

object StringUtils {
    fun format(text: String?, mode: String): String? = if (mode == "lf") {
        // CRLF is replaced first, so it becomes one newline instead of two.
        text?.replace("\r\n", "\n")?.replace('\r', '\n')?.replace("\\n", "\n")
    } else text

    fun decode(payload: String): String = String(Base64.decode(payload, Base64.DEFAULT))
}
