package lordario.helper;

import android.os.CountDownTimer;
import android.os.SystemClock;

import lordario.utils.CommonUtilities;

/**
 * Minute countdown whose total can change while it runs. The time already counted is kept
 * when the total changes, so a trip that was 12 minutes and is now 15, after 5 have passed,
 * has 10 left. Ticks and the finish arrive on the thread that started it, which must have a
 * Looper (the main thread in practice).
 */
public class DynamicCountdownTimer {

    private static final String TAG = DynamicCountdownTimer.class.getSimpleName();

    private final long mTickInterval;
    private long mTotalMillis;
    /**
     * Time counted in earlier runs; the current run's time is added when it stops.
     */
    private long mCountedMillis = 0;
    private long mRunStartedAt = 0;
    private boolean mRunning = false;
    private CountDownTimer mTimer;
    private DynamicCountdownCallback mCallback;

    /**
     * @param minutes      total time to count down, in minutes
     * @param tickInterval milliseconds between ticks
     */
    public DynamicCountdownTimer(int minutes, long tickInterval) {
        mTotalMillis = minutesToMillis(minutes);
        mTickInterval = tickInterval;
    }

    /**
     * Replaces any earlier callback; passing null stops the reports but not the countdown.
     */
    public void setDynamicCountdownCallback(DynamicCountdownCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts counting, or carries on after Cancel with the time counted so far. Starting a
     * running countdown does nothing.
     */
    public void Start() {
        if (mRunning) {
            return;
        }
        long remaining = mTotalMillis - mCountedMillis;
        if (remaining <= 0) {
            finish();
            return;
        }
        mRunStartedAt = SystemClock.elapsedRealtime();
        mRunning = true;
        mTimer = new CountDownTimer(remaining, mTickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCallback != null) {
                    mCallback.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                mCountedMillis = mTotalMillis;
                mRunning = false;
                finish();
            }
        };
        // CountDownTimer delivers its first tick right after start.
        mTimer.start();
    }

    /**
     * Stops the countdown without reporting a finish. The time counted so far is kept.
     */
    public void Cancel() {
        if (!mRunning) {
            return;
        }
        mTimer.cancel();
        mCountedMillis += SystemClock.elapsedRealtime() - mRunStartedAt;
        mRunning = false;
    }

    /**
     * Sets a new total in minutes and counts down what is left of it after the time already
     * counted. This also starts a countdown that was not running. When the new total has already
     * passed, the countdown finishes at once.
     */
    public void updateMinutes(int minutes) {
        CommonUtilities.log_i(TAG, "updateMinutes(): " + minutes);
        Cancel();
        mTotalMillis = minutesToMillis(minutes);
        Start();
    }

    private void finish() {
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    private static long minutesToMillis(int minutes) {
        return minutes * 60000L;
    }

    /**
     * Receives the remaining time and the end of the countdown.
     */
    public interface DynamicCountdownCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
