package com.belvilor.android.firebull.live.txy.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's one receiver of the live SDK's room events (room entered, camera failure,
 * remote video and audio coming and going). Each event is handed, on the main thread, to the live
 * room that is open, which registers itself with setILiveEventListener. With no room open the
 * event is dropped. Its on... methods are the SDK side, with the listener's signatures.
 */
public class LiveEventHandler {

    /**
     * The room events a live room screen handles.
     */
    public interface ILiveEventListener {

        /**
         * Entering (creating or joining) the room finished; on failure the code and messages are
         * the SDK's.
         */
        void onRoomEnter(boolean isSuc, int errorCode, String errorMsg, String errorDetail);

        void onCameraFailed(int errorCode, String errorMsg);

        /**
         * The first video frame of a member arrived.
         */
        void onVideoReceived(int videoSrcType, String identifier);

        void onAudioStatusChange(boolean isAudioExist, int source, String identifier);

        void onVideoStatusChange(boolean isVideoExist, int source, int videoSrcState, String identifier);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered rooms, oldest first. Switching rooms opens the new room before the old one is
     * destroyed, so for a short time two are registered; events go to the newest.
     */
    private final List<ILiveEventListener> mListeners = new ArrayList<>();

    /**
     * A room registers itself when it opens and passes null when it closes. A null removes the
     * rooms whose screens are finishing (the one closing), or every room when none is.
     */
    public synchronized void setILiveEventListener(ILiveEventListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
            mListeners.add(listener);
            return;
        }
        List<ILiveEventListener> closing = new ArrayList<>();
        for (ILiveEventListener l : mListeners) {
            if (l instanceof Activity && ((Activity) l).isFinishing()) {
                closing.add(l);
            }
        }
        if (closing.isEmpty()) {
            mListeners.clear();
        } else {
            mListeners.removeAll(closing);
        }
    }

    /**
     * The open room: the newest registered one whose screen is not finishing, or null.
     */
    private synchronized ILiveEventListener getOpenRoom() {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            ILiveEventListener l = mListeners.get(i);
            if (!(l instanceof Activity) || !((Activity) l).isFinishing()) {
                return l;
            }
        }
        return null;
    }

    /**
     * Runs the event at once on the main thread, else posts it there; the room is looked up when
     * the event runs.
     */
    private void dispatch(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Event event) {
        ILiveEventListener room = getOpenRoom();
        if (room != null) {
            event.deliverTo(room);
        }
    }

    private interface Event {
        void deliverTo(ILiveEventListener room);
    }

    public void onRoomEnter(final boolean isSuc, final int errorCode, final String errorMsg, final String errorDetail) {
        dispatch(new Event() {
            @Override
            public void deliverTo(ILiveEventListener room) {
                room.onRoomEnter(isSuc, errorCode, errorMsg, errorDetail);
            }
        });
    }

    public void onCameraFailed(final int errorCode, final String errorMsg) {
        dispatch(new Event() {
            @Override
            public void deliverTo(ILiveEventListener room) {
                room.onCameraFailed(errorCode, errorMsg);
            }
        });
    }

    public void onVideoReceived(final int videoSrcType, final String identifier) {
        dispatch(new Event() {
            @Override
            public void deliverTo(ILiveEventListener room) {
                room.onVideoReceived(videoSrcType, identifier);
            }
        });
    }

    public void onAudioStatusChange(final boolean isAudioExist, final int source, final String identifier) {
        dispatch(new Event() {
            @Override
            public void deliverTo(ILiveEventListener room) {
                room.onAudioStatusChange(isAudioExist, source, identifier);
            }
        });
    }

    public void onVideoStatusChange(final boolean isVideoExist, final int source, final int videoSrcState, final String identifier) {
        dispatch(new Event() {
            @Override
            public void deliverTo(ILiveEventListener room) {
                room.onVideoStatusChange(isVideoExist, source, videoSrcState, identifier);
            }
        });
    }
}
