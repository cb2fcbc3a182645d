/*
 * Plays a coloring preset's short sound effects through a SoundPool and its looping background
 * track through a MediaPlayer. loadPreset releases the previous resources and loads whichever
 * sound files the preset has. startBackground takes audio focus, starts the track, which was
 * prepared at volume 0, and runs volumeAnimator with an update listener; fadeOutBackground reruns
 * that animator, then pauses the track and gives up focus when it ends. Audio focus changes pause
 * or resume the track, and once playback has started, app foreground changes schedule a delayed
 * runnable or a fade-out. Effects play only while focus is held.
 */
package app.zalranix;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import messaging.StateChangeRunnable;

import app.bootstrap.App;
import app.bootstrap.ForegroundListener;
import app.boards.AppServices;
import app.boards.ColoringPresetsRepository;
import app.board.transition.ValueUpdateListener;
import app.palette.MediaAnimatorDispatcher;

import java.io.File;
import java.io.IOException;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;

public final class SoundEffectPlayer implements AudioManager.OnAudioFocusChangeListener, ForegroundListener {
    public final ColoringPresetsRepository presetFiles;
    /**
     * Pool sample ids, where 0 means not loaded; playSound skips any id of 0 or below.
     */
    public int tapSoundId, doubleTapSoundId, tapMissSoundId, paletteSoundId;
    public SoundPool soundPool;
    public MediaPlayer backgroundPlayer;
    public final Handler handler;
    public boolean started, hasAudioFocus;
    /**
     * Animates from 0 to 0.4 over 700 ms; both fade methods reuse this one instance with fresh
     * listeners.
     */
    public final ValueAnimator volumeAnimator;
    public final AudioManager audioManager;

    public SoundEffectPlayer() {
        Context context = App.getContext();
        this.presetFiles = AppServices.getFrameStore(context);
        this.volumeAnimator = ValueAnimator.ofFloat(0, 0.4F).setDuration(700L);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Registers for app foreground changes, which are delivered to onStateChanged.
        App.init(App.getApplication()).lifecycleCallbacks.listeners.add(this);
        // Main-looper handler for the delayed runnable posted when the app becomes active.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void cancelFadeAnimation() {
        // Cancel runs while listeners are still attached, so a running fade-out still gets
        // onAnimationEnd, which pauses the track, before its listeners are removed.
        volumeAnimator.cancel();
        volumeAnimator.removeAllUpdateListeners();
        volumeAnimator.removeAllListeners();
    }

    public void loadPreset(ColoringPreset preset) {
        // Drops the previous pool, track and audio focus before anything new is loaded.
        release();
        // Resetting the ids makes playSound ignore sounds the new preset lacks; a null preset
        // leaves everything released.
        tapSoundId = doubleTapSoundId = tapMissSoundId = paletteSoundId = selectSound = 0;
        if (preset == null) {
            return;
        }
        // Allows up to five effect streams at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        File file = presetFiles.getPresetFile(preset, preset.getTapSoundUrl());
        if (file != null) {
            tapSoundId = soundPool.load(file.getAbsolutePath(), 1);
        }
        file = presetFiles.getPresetFile(preset, preset.getDoubleTapSoundUrl());
        if (file != null) {
            doubleTapSoundId = soundPool.load(file.getAbsolutePath(), 1);
        }
        file = presetFiles.getPresetFile(preset, preset.getTapMissSoundUrl());
        if (file != null) {
            tapMissSoundId = soundPool.load(file.getAbsolutePath(), 1);
        }
        file = presetFiles.getPresetFile(preset, preset.getPaletteChangeSoundUrl());
        if (file != null) {
            paletteSoundId = soundPool.load(file.getAbsolutePath(), 1);
            // selectSound mirrors paletteSoundId and stays 0 when there is no palette sound.
            selectSound = paletteSoundId;
        }

        try {
            file = presetFiles.getPresetFile(preset, preset.getBackgroundSoundUrl());
            if (file != null) {
                backgroundPlayer = new MediaPlayer();
                backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                backgroundPlayer.setDataSource(file.getAbsolutePath());
                // Prepared synchronously, then set to loop at volume 0 before anything starts it.
                backgroundPlayer.prepare();
                backgroundPlayer.setLooping(true);
                backgroundPlayer.setVolume(0, 0);
            }
        } catch (IOException e) {
            // If setDataSource or prepare fails, the half-built player is released and the field
            // is left null.
            if (backgroundPlayer != null) {
                backgroundPlayer.release();
            }
            backgroundPlayer = null;
        }

    }

    public void fadeOutBackground() {
        // Clears any earlier fade listeners first; with no track, nothing is animated.
        cancelFadeAnimation();
        if (backgroundPlayer == null) {
            return;
        }
        volumeAnimator.addUpdateListener(new ValueUpdateListener(SoundEffectPlayer.this, 2));
        volumeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the track is paused and focus, if held, is given up.
                backgroundPlayer.pause();

                if ((hasAudioFocus)) {
                    audioManager.abandonAudioFocus(SoundEffectPlayer.this);
                    hasAudioFocus = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        volumeAnimator.start();
    }

    public void startBackground() {
        // Set even without a track, which lets onStateChanged and onAudioFocusChange act from now
        // on.
        started = true;
        cancelFadeAnimation();
        if (backgroundPlayer != null) {
            // Focus is requested on every call; without a grant the track stays paused and effects
            // stay silent.
            hasAudioFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (hasAudioFocus && !backgroundPlayer.isPlaying()) {
                backgroundPlayer.start();
                volumeAnimator.addUpdateListener(new MediaAnimatorDispatcher(SoundEffectPlayer.this, 1));
                volumeAnimator.start();
            }
        }
    }

    public static final class InstanceHolder {
        /**
         * The holder class gives one lazily created shared player, built when InstanceHolder is
         * first used.
         */
        public static final SoundEffectPlayer INSTANCE = new SoundEffectPlayer();
    }

    public void playSound(int idx) {
        // Silent for unloaded ids, after release, or without audio focus; otherwise plays once at
        // full volume and normal rate.
        if (idx > 0 && soundPool != null && hasAudioFocus) {
            soundPool.play(idx, 1f, 1f, 0, 0, 1f);
        }
    }

    /** The older palette tap's names: the palette sound and playSound. */
    public int selectSound;

    public void play(int soundId) {
        playSound(soundId);
    }

    public void release() {
        // Focus is given up first, then the fade, pool and track are dropped; started keeps its
        // value.
        if ((hasAudioFocus)) {
            audioManager.abandonAudioFocus(SoundEffectPlayer.this);
            hasAudioFocus = false;
        }
        cancelFadeAnimation();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying()) {
                backgroundPlayer.stop();
            }
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    @Override
    public void onAudioFocusChange(int state) {
        switch (state) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasAudioFocus = true;
                // Regaining focus resumes a paused track at its current volume, without a fade.
                if (started) {
                    cancelFadeAnimation();
                    if (backgroundPlayer != null && !backgroundPlayer.isPlaying()) {
                        backgroundPlayer.start();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Every kind of loss, including the duck case, pauses the track; other focus
                // states are ignored.
                hasAudioFocus = false;
                if (started) {
                    cancelFadeAnimation();
                    if (backgroundPlayer != null) {
                        backgroundPlayer.pause();
                    }
                }
        }
    }

    @Override
    public void onStateChanged(boolean isApplicationActive) {
        // Foreground changes are ignored until startBackground has run.
        if (!started) {
            return;
        }
        if (isApplicationActive) {
            // Clears any pending runnable so only the latest activation fires, 500 ms later.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new StateChangeRunnable(this, 4), 500L);
            return;
        }
        // Going inactive cancels a pending activation runnable before the fade-out begins.
        handler.removeCallbacksAndMessages(null);
        fadeOutBackground();
    }
}
