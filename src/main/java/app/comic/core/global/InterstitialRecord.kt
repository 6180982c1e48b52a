/*
 * Holds boolean flags keyed by string for the whole process; they are lost when the process
 * restarts.
 */
package app.comic.core.global

object InterstitialRecord {
    val records = HashMap<String, Boolean>()
}
