// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): the error a failed load reports.
package com.bytedance.msdk.api

class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}
