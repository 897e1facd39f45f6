package com.opensource.svgaplayer

import android.os.Handler

/**
 * The exception is not passed on; t receives only this object, which carries a and b.
 */
class u internal constructor(@JvmField val a: o, @JvmField val b: o.b) : (Exception) -> Unit {
    // Hands the failure over to the main thread
    override fun invoke(it: Exception) {
        Handler(o.a(a).mainLooper).post(t(this))
    }
}
