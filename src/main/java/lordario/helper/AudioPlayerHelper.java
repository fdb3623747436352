/*
 * Keeps one AudioPlayer per URL and lets only one of them play at a time. loadAudio builds a
 * player and routes its prepare, completion and progress events to listeners registered under the
 * same URL. handlePlayback toggles a clip based on the text its button currently shows. Starting a
 * clip pauses whichever player currentPlayingAudio held and takes its place, and every pause
 * clears that field.
 */
package lordario.helper;

import android.content.Context;
import android.widget.SeekBar;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AudioPlayerHelper {
    private final Context context;
    /**
     * The single player treated as playing. pauseCurrentPlayingAudio(AudioPlayer) sets it after a
     * play. pauseAudio clears it, and loadAudio clears it when the reloaded clip was the playing
     * one.
     */
    private AudioPlayer currentPlayingAudio;
    /**
     * These are synchronized WeakHashMaps keyed by URL, so an entry can disappear once nothing
     * else strongly references its key string. A missing entry makes the related method return
     * without acting.
     */
    private final Map<String, AudioPlayer> audioPlayers = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, IAudioPrepared> audioPreparedListeners = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, IPlayButtonStateChange> playButtonStateChangeListeners = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, IAudioProgress> audioProgressListeners = Collections.synchronizedMap(new WeakHashMap<>());

    public interface IAudioPrepared {
        void onAudioPrepared();
    }
    public interface IPlayButtonStateChange {
        void onPlayButtonStateChange(String buttonText);
    }
    public interface IAudioProgress {
        void onAudioProgress(int progress);
    }

    public AudioPlayerHelper(Context context) {
        this.context = context;
    }

    public void addAudioPreparedListener(final String voiceInputUrl, IAudioPrepared listener) {
        audioPreparedListeners.put(voiceInputUrl, listener);
    }

    public void addPlayButtonStateChangeListener(final String voiceInputUrl, IPlayButtonStateChange listener) {
        playButtonStateChangeListeners.put(voiceInputUrl, listener);
    }

    public void addAudioProgressListener(final String voiceInputUrl, IAudioProgress listener) {
        audioProgressListeners.put(voiceInputUrl, listener);
    }

    /**
     * Reloading the clip that is playing pauses it and clears currentPlayingAudio first. This
     * stops a player that is no longer in the map from being paused later as the current one.
     */
    public void loadAudio(final String voiceInputUrl, SeekBar seekBar) {
        AudioPlayer oldAudioPlayer = audioPlayers.get(voiceInputUrl);
        if (oldAudioPlayer != null && currentPlayingAudio == oldAudioPlayer) {
            oldAudioPlayer.pause();
            currentPlayingAudio = null;
        }
        AudioPlayer newAudioPlayer = createAudioPlayer(voiceInputUrl, seekBar);
        audioPlayers.put(voiceInputUrl, newAudioPlayer);
    }

    private AudioPlayer createAudioPlayer(final String voiceInputUrl, SeekBar seekbar) {
        AudioPlayer audioPlayer = new AudioPlayer();
        audioPlayer.initialize(voiceInputUrl, seekbar);

        // Each listener is looked up when its event fires, not when it is wired. Listeners may
        // therefore be registered before or after loadAudio.
        audioPlayer.setAudioPreparedListener(new AudioPlayer.IAudioPrepared() {
            @Override
            public void onAudioPrepared() {
                IAudioPrepared listener = audioPreparedListeners.get(voiceInputUrl);
                if (listener == null) {
                    return;
                }
                listener.onAudioPrepared();
            }
        });

        audioPlayer.setAudioCompletionListener(new AudioPlayer.IAudioCompletion() {
            @Override
            public void onAudioCompletion(String voiceInputUrl) {
                // A finished clip sends the same "pause" text as pauseAudio, but
                // currentPlayingAudio is not cleared here.
                changePlayButtonState(voiceInputUrl, "pause");
            }
        });

        audioPlayer.setAudioProgressUpdateListener(new AudioPlayer.IAudioProgressUpdate() {
            @Override
            public void onAudioProgressUpdate(String voiceInputUrl, int currentProgress) {
                IAudioProgress listener = audioProgressListeners.get(voiceInputUrl);
                if (listener == null) {
                    return;
                }
                listener.onAudioProgress(currentProgress);
            }
        });
        return audioPlayer;
    }

    public int getPlaybackDuration(String voiceInputUrl) {
        AudioPlayer audioPlayer = audioPlayers.get(voiceInputUrl);
        if (audioPlayer == null) {
            return 0;
        }
        return audioPlayer.getTotalPlaybackDuration();
    }

    /**
     * The text is what the button shows now. "play" means the clip is playing, so it is paused;
     * "pause" means it is stopped, so it is started. Any other text does nothing.
     */
    public void handlePlayback(final String voiceInputUrl, final String visibleButtonText) {
        switch (visibleButtonText){
            case "play":
                pauseAudio(voiceInputUrl);
                break;
            case "pause":
                playAudio(voiceInputUrl);
                break;
        }
    }

    private void pauseAudio(String voiceInputUrl) {
        AudioPlayer audioPlayer = audioPlayers.get(voiceInputUrl);
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.pause();
        changePlayButtonState(voiceInputUrl, "pause");
        currentPlayingAudio = null;
    }

    /**
     * Pausing the previous player goes through pauseAudio so that its button text updates too.
     * That call nulls the field, which is then set to the new player. Passing the player that is
     * already current returns at once.
     */
    private void pauseCurrentPlayingAudio(AudioPlayer currentPlayingAudio) {
        if (this.currentPlayingAudio == currentPlayingAudio) {
            return;
        }
        if (this.currentPlayingAudio != null) {
            pauseAudio(this.currentPlayingAudio.getVoiceInputUrl());
        }
        this.currentPlayingAudio = currentPlayingAudio;
    }

    public void pauseCurrentPlayingAudio() {
        if (currentPlayingAudio != null) {
            pauseAudio(currentPlayingAudio.getVoiceInputUrl());
        }
    }

    private void changePlayButtonState(String voiceInputUrl, String visibleButtonText) {
        final IPlayButtonStateChange listener;
        if ((listener = playButtonStateChangeListeners.get(voiceInputUrl)) == null) {
            return;
        }
        listener.onPlayButtonStateChange(visibleButtonText);
    }

    /**
     * The new clip starts and its button flips to "play" before the old clip is paused. For
     * example, with A playing, playing B pauses A and leaves B as current.
     */
    private void playAudio(String voiceInputUrl) {
        AudioPlayer audioPlayer = audioPlayers.get(voiceInputUrl);
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.play();
        changePlayButtonState(voiceInputUrl, "play");
        pauseCurrentPlayingAudio(audioPlayer);
    }
}
