package com.belvilor.android.firebull.components

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's in-process event bus between screens, views and tasks. Listeners register while they
 * are shown and unregister when they go away; a posted [Event] reaches every listener registered
 * at that moment, on the main thread.
 *
 * Event codes (what): 1000 share result, 1001 follow state of a user (obj: UserInfo), 1002 comment
 * count of a video (obj: wid), 1003 vote count refresh, 1004-1007 video started playing (obj: the
 * video), 1008 / 1010 verification ticket (obj: ticket, extra: the wid it belongs to), 1011 payment
 * done, 1012 fire power refresh, 1013 exchange done.
 */
object EventHandler {

    /** Copy-on-write, so a listener may unregist (or regist) itself while an event is delivered. */
    private val listeners = CopyOnWriteArrayList<OnEventChangeListener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Registering the same listener twice keeps one entry, so it is told once per event. */
    fun regist(listener: OnEventChangeListener) {
        listeners.addIfAbsent(listener)
    }

    fun unRegist(listener: OnEventChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Delivered at once when called on the main thread; from any other thread it is handed to the
     * main thread, since listeners update views.
     */
    fun postEvent(event: Event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event)
        } else {
            mainHandler.post { dispatch(event) }
        }
    }

    private fun dispatch(event: Event) {
        for (listener in listeners) {
            listener.onEventChange(event)
        }
    }

    /** One event: a code, an optional object, an optional extra key and a result flag. */
    class Event {
        var what: Int = 0
        var obj: Any? = null
        var extra: String? = null
        var result: Boolean = false
    }

    interface OnEventChangeListener {
        fun onEventChange(event: Event)
    }
}
