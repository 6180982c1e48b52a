package com.dradania.comic.mvvm.view.utils

import app.comic.core.global.AppConfig

import org.jsoup.Jsoup

/**
 * run() may finish on a blocking network fetch and always ends by calling showResult, so
 * AppConfig.province/city get set even when nothing was found.
 */
class InitConfigRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        val showResult = { province: String?, city: String? ->
            AppConfig.province = province
            AppConfig.city = city
            callback()
        }
        val ipRegular = AppConfig.config.ipRegular
        var provinces: String? = null
        var city: String? = null
        when {
            ipRegular != null -> {
                try {
                    ipRegular.url?.let {
                        // Jsoup get() blocks on network I/O, so this Runnable belongs off the main
                        // thread.
                        val content = Jsoup.connect(it).get().html()
                        val prov =
                            ipRegular.prov?.let { pattern ->
                                Regex(pattern).findAll(content).toList().flatMap { it.groupValues }
                            }
                        // Index 1 is the first captured group of the first match
                        if ((prov?.size ?: 0) > 1) {
                            // With no capture group in the pattern, index 1 is the whole text of
                            // the second match.
                            provinces = prov!![1]
                            val cities =
                                ipRegular.city?.let { pattern ->
                                    Regex(pattern).findAll(content).toList().flatMap { it.groupValues }
                                }

                            // Fewer than two city values throws here; the catch keeps provinces
                            // and leaves city null.
                            city = cities?.get(1)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    city = null
                }

            }
        }
        showResult(provinces, city)
    }
}
