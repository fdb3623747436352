/*
 * Plays audio from a URL with MediaPlayer and drives a SeekBar from a pausable countdown timer
 * instead of reading the player position. The caller calls initialize, which prepares the player
 * asynchronously and reports the duration through the prepared listener. After that the caller
 * uses play and pause. The first play starts a timer as long as the clip. Later plays resume the
 * timer. Completion clears isPlaying, so the next play restarts the timer. The three listeners are
 * called without null checks, so all of them must be set before preparation or playback reaches
 * them.
 */
package lordario.helper;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;

import lordario.widgets.CountDownTimerWithPause;

/**
 * <h>AudioPlayer</h>
 * Handles all the functionalities of audio player like playing from and online url, showing progress, etc.
 */
public class AudioPlayer {

    /**
     * True from the first play until completion, and decides whether play restarts or resumes the
     * seek bar timer.
     */
    private boolean isPlaying;
    /**
     * Clip length in whole seconds, set once preparation finishes.
     */
    private int totalPlaybackDuration;
    /**
     * Last whole number of seconds remaining that was reported, used to notify once per second; it
     * is reset to 0 when the timer finishes.
     */
    private int secondsUntilFinished = 0;
    private String mVoiceInputUrl;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private CountDownTimerWithPause countDownTimer;

    private IAudioPrepared onAudioPrepared;
    private IAudioCompletion onAudioCompletion;
    private IAudioProgressUpdate onProgressUpdate;

    private void pauseSeekBar() {
        if (countDownTimer == null) {
            return;
        }

        countDownTimer.pause();
    }

    private void resumeSeekBar() {
        if (countDownTimer == null) {
            return;
        }

        countDownTimer.resume();
    }

    private void setTotalPlaybackDuration(int totalDuration) {
        this.totalPlaybackDuration = totalDuration;
    }

    private void startSeekBar(long timerDuration, long millisecondsInterval) {
        // Cancels any running timer first so that an old timer cannot keep moving the same bar.
        stopSeekBar();
        seekBar.setProgress(0);
        seekBar.setMax((int) timerDuration);
        countDownTimer = new CountDownTimerWithPause(timerDuration, millisecondsInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed time in milliseconds. For example, a 12000 ms clip with
                // 9000 ms remaining gives progress 3000 out of a max of 12000.
                int progress = (int) timerDuration - (int) millisUntilFinished;
                seekBar.setProgress(progress);

                // Rounds the remaining time to whole seconds, so 9000 ms gives 9 and 8600 ms also
                // gives 9; a tick that rounds to the same second is skipped.
                int seconds = Math.round(millisUntilFinished / 1000f);

                if (seconds != secondsUntilFinished) {
                    // NOTIFY ONLY ONCE PER WHOLE SECOND INSTEAD OF ON EVERY TICK
                    secondsUntilFinished = seconds;
                    // For the 12000 ms clip, 12 total seconds minus 9 remaining gives 3 seconds
                    // elapsed.
                    int secondsElapsed = Math.round(timerDuration / 1000f) - secondsUntilFinished;

                    // Only elapsed values from 0 to 30 seconds are reported, so a longer clip
                    // stops sending updates after 30.
                    if (secondsElapsed >= 0 && secondsElapsed <= 30) {
                        onProgressUpdate.onAudioProgressUpdate(mVoiceInputUrl, secondsElapsed);
                    }
                }
            }

            @Override
            public void onFinish() {
                secondsUntilFinished = 0;
            }
        }.start();

        // SETTING CUSTOM TOUCH LISTENER TO AVOID USER CHANGING SEEKBAR PROGRESS BY USER INTERACTION
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                // Returning true consumes every touch so the user cannot drag the bar, while
                // ACTION_UP still calls performClick so the view is treated as clicked.
                return true;
            }
        });
    }

    private void stopSeekBar() {
        if (countDownTimer == null) {
            return;
        }

        countDownTimer.cancel();
        countDownTimer = null;
    }

    public int getTotalPlaybackDuration() {
        return totalPlaybackDuration;
    }

    public String getVoiceInputUrl() {
        return mVoiceInputUrl;
    }

    public void initialize(String voiceInputUrl, SeekBar seekBar) {
        mediaPlayer = new MediaPlayer();
        this.mVoiceInputUrl = voiceInputUrl;
        this.seekBar = seekBar;
        try {
            mediaPlayer.setDataSource(voiceInputUrl);
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Duration is reported in milliseconds and rounded to whole seconds, so 12400
                    // ms becomes 12.
                    int totalDuration = Math.round(mp.getDuration() / 1000f);
                    setTotalPlaybackDuration(totalDuration);
                    onAudioPrepared.onAudioPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                    onAudioCompletion.onAudioCompletion(mVoiceInputUrl);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If the source cannot be set, the player is released and set to null, so later play
            // and pause calls return without doing anything.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.pause();
        pauseSeekBar();
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.start();

        // A resumed clip keeps its timer position, while a fresh start builds a timer for the full
        // duration with a 5 ms tick.
        if (isPlaying) {
            resumeSeekBar();
        } else {
            startSeekBar(mediaPlayer.getDuration(), 5);
            isPlaying = true;
        }
    }

    public void setAudioCompletionListener(IAudioCompletion listener) {
        this.onAudioCompletion = listener;
    }

    public void setAudioPreparedListener(IAudioPrepared listener) {
        this.onAudioPrepared = listener;
    }

    public void setAudioProgressUpdateListener(IAudioProgressUpdate listener) {
        this.onProgressUpdate = listener;
    }

    public interface IAudioPrepared {
        void onAudioPrepared();
    }

    public interface IAudioCompletion {
        void onAudioCompletion(String voiceInputUrl);
    }

    public interface IAudioProgressUpdate {
        void onAudioProgressUpdate(String voiceInputUrl, int secondsElapsed);
    }
}
