/*
 * Completion callback for SoundPlayer that closes the player's current raw-resource descriptor
 * once a sound ends and clears the field.
 */
package com.alibaba.security.biometrics.build;

import android.media.MediaPlayer;

import com.alibaba.security.common.log.Logger;

import java.io.IOException;

public class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SoundPlayer player;

    public SoundCompletionListener(SoundPlayer service) {
        player = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (null != player.descriptor) {
                player.descriptor.close();
                player.descriptor = null;
            }
        } catch (IOException ex) {
            Logger.e(SoundPlayer.TAG, ex);
        }
    }
}
