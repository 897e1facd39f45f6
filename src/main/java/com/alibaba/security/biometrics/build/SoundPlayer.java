/*
 * Plays short prompt sounds from raw resources through one MediaPlayer, and records when the
 * current sound began and how long it lasts. play posts a play task to its own handler thread,
 * delayed by the previous sound's remaining time, and returns the total wait. playWithCallback
 * plays immediately on the calling thread and notifies a callback when playback completes. Both
 * paths share playTime and playBeginTime. Muting stops playback, and destroy releases the player.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.security.biometrics.R;
import com.alibaba.security.common.log.Logger;

import java.util.ArrayList;

public class SoundPlayer implements SoundService {
    public Context context;
    public AssetFileDescriptor descriptor;
    public MediaPlayer player;
    public Handler handler;
    public HandlerThread thread;
    public static final String TAG = "MediaService";
    public boolean muted = false;
    public int resId;
    public ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    /**
     * Length in ms of the current sound, either estimated by getPlayDuration or taken from the
     * player; together with playBeginTime it yields getRemainPlayTime.
     */
    public int playTime;
    public long playBeginTime;//start to play

    public SoundPlayer(Context context) {
        this.context = context;
        // Dedicated looper for play's posted tasks; setHandler can replace the handler, but this
        // thread keeps running.
        thread = new HandlerThread("face-sound-play-thread");
        thread.start();
        handler = new Handler(thread.getLooper());
        player = new MediaPlayer();
    }

    @Override
    public int play(int resId) {
        if (muted) {
            return 0;
        }
        // Example: face_blink (1400 ms) began 500 ms ago, so delayTime is 900. A new face_ding
        // then sets playTime to 200, and play returns 1100.
        long delayTime = getRemainPlayTime();
        Logger.d(TAG, "play ... delayTime=" + delayTime);
        // The bookkeeping is set now, at scheduling time, not when the delayed task actually
        // starts.
        this.playBeginTime = System.currentTimeMillis();
        this.playTime = getPlayDuration(resId);
        if (delayTime > 0) {
            handler.postDelayed(new DelayedPlayTask(this, resId), delayTime);
        } else {
            handler.post(new PlayTask(this, resId));
        }
        return (int) (playTime + delayTime);
    }

    /**
     * Fixed estimates in ms for the known prompts; any other resource counts as 200 ms.
     */
    public int getPlayDuration(int resId) {
        int duration = 200;
        if (resId == R.raw.face_pitch_up) {
            duration = 1620;
        } else if (resId == R.raw.face_open_mouth) {
            duration = 1350;
        } else if (resId == R.raw.face_yaw_left_right) {
            duration = 1600;
        } else if (resId == R.raw.face_blink) {
            duration = 1400;
        } else if (resId == R.raw.face_ding) {
            duration = 200;
        }
        return duration;
    }

    @Override
    public void destroy() {
        if (null != player) {
            try {
                // The completion listener is detached before release, and player becomes null, so
                // isPlaying and stop treat it as absent. Failures go to TrackManager.
                player.setOnCompletionListener(null);
                player.reset();
                player.release();
                player = null;
            } catch (Throwable th) {
                TrackManager.getInstance().trackException(th);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return null != player && player.isPlaying();
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public void stop() {
        try {
            // Pause and stop run only while playing. Reset runs whenever a player exists,
            // returning it to the idle state in which a new data source can be set.
            if (isPlaying()) {
                player.pause();
                player.stop();
            }
            if (null != player) {
                player.reset();
            }
        } catch (Throwable th) {
            TrackManager.getInstance().trackException(th);
        }
    }

    @Override
    public long getRemainPlayTime() {
        long playedTime = System.currentTimeMillis() - playBeginTime;
        long remainTime = playTime - playedTime;
        // Once the sound's length has passed the value is negative, and anything over 3000 ms is
        // treated as stale; both become 0. Before the first play, playBeginTime is 0, so the
        // result is 0.
        if (remainTime < 0 || remainTime > 3000) {
            remainTime = 0;
        }
        Logger.d(TAG,
                "getRemainPlayTime ... remainTime=" + remainTime + ",playtime=" + playTime + ",playBeginTime=" + playBeginTime);
        return remainTime;
    }

    @Override
    public int playWithCallback(int resId, SoundCallback callback) {
        Logger.d(TAG, "play ... resid=" + resId);
        try {
            if (muted) {
                Logger.d(TAG, "play isMuted");
                // When muted, the callback fires at once and nothing plays.
                if (null != callback) {
                    callback.onFinish();
                }
                return 0;
            }
            playTime = getPlayDuration(resId);
            this.resId = resId;
            // On KitKat and later, the old player is released and replaced by MediaPlayer.create,
            // which may return null. Older versions reuse the existing player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                destroy();
                player = MediaPlayer.create(context, resId);
            }
            if (null != player) {
                if (player.isPlaying()) {
                    player.pause();
                }
                // create yields an already prepared player, so reset is needed before
                // setDataSource accepts the descriptor.
                player.reset();
                try {
                    if (null != descriptor) {
                        descriptor.close();
                    }
                    descriptor = context.getResources().openRawResourceFd(resId);
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                    // done closes and clears the descriptor before the caller's callback runs.
                    final MediaPlayer.OnCompletionListener done = new SoundCompletionListener(this);
                    final SoundCallback finishCallback = callback;
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            done.onCompletion(mp);
                            if (null != finishCallback) {
                                finishCallback.onFinish();
                            }
                        }
                    });
                    player.prepare();
                    player.start();
                    this.playBeginTime = System.currentTimeMillis();
                    // The real duration replaces the estimate once start succeeds. If anything in
                    // this block throws, the estimate set above is returned.
                    this.playTime = player.getDuration();
                    Logger.i(TAG, "play ... media time t:" + playTime);
                } catch (Throwable fnx) {
                    TrackManager.getInstance().trackException(fnx);
                    Logger.e(TAG, "play ... failed to play " + fnx.toString());
                }
            }
            return playTime;
        } catch (Throwable th) {
            TrackManager.getInstance().trackException(th);
            Logger.e(TAG, "play... failed to play:resid=" + resId);
        }
        return 0;
    }


    @Override
    public void setMuted(boolean val) {
        this.muted = val;
        // Unmuting only clears the flag; a sound stopped earlier does not resume.
        if (muted) {
            this.stop();
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    public SoundPlayer setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }
}
