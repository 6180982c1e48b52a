/*
 * Holds a loaded ad object and the callback that releases it. The splash screen casts the object
 * and calls destroy on teardown.
 */
package com.dradania.comic.mvvm.model.bean

class AdGroup {
    var adObject: Any? = null
    var destroy: (() -> Unit)? = null
}
