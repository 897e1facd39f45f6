/*
 * Plays IM voice messages one at a time through a single shared MediaPlayer. playVoice accepts
 * only sound elements while no message is unfinished, marks the message as playing, then plays
 * from the sound's local path or downloads the bytes into a temp file first. prepareAsync hands
 * off to onPrepared, which starts playback and broadcasts a local start event; completion, errors
 * and stop all end in playFinish, which marks the message finished, notifies the listener,
 * broadcasts stop and restores audio routing. The current message, its path and the AudioManager
 * are shared state across these calls.
 */
package com.belvilor.android.firebull.im.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registers itself for all three player callbacks so that completion and errors always end in
 * playFinish.
 */
public class LiveMediaUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    public MediaPlayer player = null;
    /**
     * Shared instance built eagerly; callers normally go through getInstance.
     */
    public static LiveMediaUtil instance = new LiveMediaUtil();
    /**
     * The message being played; while it is non-null and not finished, playVoice refuses new
     * messages.
     */
    public ChatMsgInfo mChatMsgInfo;
    public String mVoicedPath;
    public File mVoiceFile;
    public AudioManager localAudioManager;

    public EventListener eventListener;

    public LiveMediaUtil(){
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        // Fixed temp file that downloaded voice data is written to, overwritten on each download.
        mVoiceFile = new File(FileHelper.getAppDir() + File.separator + "wq_record.tmp");
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public static LiveMediaUtil getInstance() {
        return instance;
    }

    private void doPlay(FileInputStream fis) {
        try {
            // The listener's onStop fires before each new playback as well as at the end.
            if (eventListener != null) {
                eventListener.onStop();
            }
            // reset returns the player to its idle state so setDataSource is valid even after an
            // earlier play or error.
            player.reset();
            player.setDataSource(fis.getFD());
            // Preparation is asynchronous; playback starts only in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            playFinish();
            LogUtil.e(e);
        }
    }

    public ImExtUserInfo getCurPlayVoiceInfo() {
        // Returns the sender info only while a message is loaded and not yet finished, otherwise
        // null.
        if (mChatMsgInfo == null || mChatMsgInfo.hasPlayFinish()) {
            return null;
        } else {
            return mChatMsgInfo.getIMUserInfo();
        }
    }

    private void getVoiceDataAndPlay(ChatMsgInfo info) {
        TIMSoundElem soundElem = (TIMSoundElem) info.getElem();
        if (soundElem == null) {
            return;
        }
        // The message is marked as playing before its data is available, so a second playVoice
        // during a download is rejected.
        this.mChatMsgInfo = info;
        startPlay();
        // This path is deleted again in playFinish and release, so a local sound file is removed
        // after it is played.
        mVoicedPath = soundElem.getPath();
        LogUtil.d("--------11111 msg id : " + mChatMsgInfo.getMessage().getMsgId() + ", path : " + mVoicedPath);
        if (StringUtil.isNotNull(mVoicedPath) && new File(mVoicedPath).exists()) {
            try {
                FileInputStream fis = new FileInputStream(mVoicedPath);
                doPlay(fis);
            } catch (IOException e) {
                playFinish();
                LogUtil.e(e);
            }
        } else {
            // No usable local file, so the bytes are fetched asynchronously and written to the
            // temp file before playing; a fetch error ends playback through playFinish.
            soundElem.getSound(new TIMValueCallBack<byte[]>() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.d("-----Get voice data fail when to play voice");
                    playFinish();
                }

                @Override
                public void onSuccess(byte[] data) {
                    try {
                        FileOutputStream fos = new FileOutputStream(mVoiceFile);
                        fos.write(data);
                        fos.close();
                        FileInputStream fis = new FileInputStream(mVoiceFile);
                        doPlay(fis);
                    } catch (IOException e) {
                        playFinish();
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    public boolean hasPlayFinish() {
        // True when nothing is loaded, e.g. after release clears the message.
        return mChatMsgInfo == null || mChatMsgInfo.hasPlayFinish();
    }

    public boolean isVoicePlaying() {
        try {
            return player != null && player.isPlaying();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only if isPlaying throws, in which case the player is reported as playing.
        return true;
    }

    /**
     * 耳机是否已连上
     * @return boolean
     */
    public boolean isWiredHeadOn(){
        // The AudioManager is fetched lazily and cached, shared with setSpeakerphoneOn.
        if (localAudioManager == null) {
            localAudioManager = (AudioManager)BullApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
        boolean isPlug =  localAudioManager.isWiredHeadsetOn();
        LogUtil.d("--------11111 isWiredHeadOn : " + isPlug);
        return isPlug;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playFinish();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        playFinish();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and playFinish runs once here.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Turns the speaker off and takes audio focus first; this only takes effect for a user who
        // is the live creator.
        setSpeakerphoneOn(false);
        try {
            if (player != null) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        // Receivers of the local start broadcast get the sender info of the message being played.
        if (mChatMsgInfo != null) {
            Intent intent = new Intent("action_im_voice_start");
            intent.putExtra("extra_im_user", mChatMsgInfo.getIMUserInfo());
            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(intent);
        }
    }

    public void pauseVoice() {
        try {
            if (player != null) {
                // Pauses only while actually playing; resumeVoice restarts it later.
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    public void playVoice(ChatMsgInfo info) {
        if (info == null || info.getElem() == null) {
            return;
        }
        if (TIMElemType.Sound != info.getElem().getType()) {
            return;
        }
        if (!hasPlayFinish()) {
            return;
        }
        getVoiceDataAndPlay(info);
    }

    /**
     * Drops the current message without marking it finished, stops the player and deletes the
     * voice file; no stop broadcast or listener call is made.
     */
    public void release() {
        if (mChatMsgInfo != null) {
            mChatMsgInfo = null;
        }
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }
    }

    public void resumeVoice() {
        try {
            // Resumes only while a loaded message is unfinished, so nothing restarts after
            // playFinish or release.
            if (player != null && !hasPlayFinish()) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        // playFinish stops the player again; a second stop that throws IllegalStateException is
        // caught and logged there.
        playFinish();
    }

    /**
     * Common end of every playback path: the message's flags are updated before listeners and the
     * stop broadcast run, so they see it as finished.
     */
    private void playFinish() {
        if (mChatMsgInfo != null) {
            mChatMsgInfo.setVoicePlaying(false);
            mChatMsgInfo.setHasPlayFinish(true);
        }
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
        if (eventListener != null) {
            eventListener.onStop();
        }
        // The stop broadcast is sent only when a message was loaded, matching the start broadcast
        // in onPrepared.
        if (mChatMsgInfo != null) {
            Intent intent = new Intent("action_im_voice_stop");
            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(intent);
        }
        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }
        // Routes audio back to the speaker and gives up audio focus after playback.
        setSpeakerphoneOn(true);
    }

    private void setSpeakerphoneOn(boolean isOn) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Only a session user flagged as live creator has speaker routing and audio focus changed;
        // everyone else returns here.
        if (userInfo == null || !userInfo.isLiveCreater) {
            return;
        }
        try {
            if (localAudioManager == null) {
                localAudioManager = (AudioManager)BullApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            }
            if (localAudioManager != null) {
                localAudioManager.setSpeakerphoneOn(isOn);
                if (isOn) {
                    localAudioManager.abandonAudioFocus(null);
                } else {
                    // Focus is requested as transient while the voice plays, using the exclusive
                    // variant on KitKat and later, and abandoned when the speaker is turned back
                    // on.
                    int requestType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                    if (SdkLevelUtil.isKitKatOrLater()) {
                        requestType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                    }
                    int result = localAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, requestType);
                    LogUtil.d("------11111 主播端播放语音获取媒体资源 result = " + result);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Requires mChatMsgInfo to be set; getVoiceDataAndPlay assigns it just before calling.
     */
    private void startPlay() {
        mChatMsgInfo.setVoicePlaying(true);
        mChatMsgInfo.setHasPlayFinish(false);
        mChatMsgInfo.setHasPlayVoice(true);
    }

    /**
     * Notified with onStop both when a new playback is about to begin and when playback ends.
     */
    public interface EventListener {
        void onStop();
    }
}
