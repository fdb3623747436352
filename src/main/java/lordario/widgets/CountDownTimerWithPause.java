package lordario.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown that can be paused and resumed, unlike android.os.CountDownTimer. onTick gets the
 * time left every countDownInterval milliseconds and onFinish is called when it reaches zero.
 * Both run on the main thread, so they may touch views.
 */
public abstract class CountDownTimerWithPause {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uptime at which the running countdown ends.
     */
    private long mStopTimeInFuture;
    /**
     * Time left when paused.
     */
    private long mPauseTimeRemaining;
    private boolean mRunning = false;
    private boolean mPaused = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPaused) {
                return;
            }
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            if (!mRunning || mPaused) {
                // onTick cancelled or paused this countdown.
                return;
            }
            // The time onTick took is taken off the next wait, so ticks keep their rhythm.
            long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            mHandler.postDelayed(this, Math.max(0, delay));
        }
    };

    /**
     * @param millisInFuture    time to count down, in milliseconds
     * @param countDownInterval milliseconds between onTick calls
     */
    public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Called with the time left, in milliseconds.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Called once when the time is up.
     */
    public abstract void onFinish();

    /**
     * Starts counting down the full time, also when it was running or paused before.
     *
     * @return this timer, so it can be created and started in one statement
     */
    public synchronized CountDownTimerWithPause start() {
        mHandler.removeCallbacks(mTick);
        mPaused = false;
        if (mMillisInFuture <= 0) {
            mRunning = false;
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mRunning = true;
        mHandler.post(mTick);
        return this;
    }

    /**
     * Holds the countdown with its time left. Pausing a timer that is not running does nothing.
     */
    public synchronized void pause() {
        if (!mRunning || mPaused) {
            return;
        }
        mPauseTimeRemaining = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mPaused = true;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Carries on a paused countdown with the time it had left. Does nothing unless paused.
     */
    public synchronized void resume() {
        if (!mRunning || !mPaused) {
            return;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
        mPaused = false;
        mHandler.post(mTick);
    }

    /**
     * Stops the countdown; onFinish is not called.
     */
    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mPaused = false;
    }
}
