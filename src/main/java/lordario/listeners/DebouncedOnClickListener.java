/*
 * Makes click handling run the subclass's onDebouncedClick only when the same view has not been
 * clicked within the last minimumInterval milliseconds, keeping one timestamp per view in a weak
 * map.
 */
package lordario.listeners;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumInterval;
    private final Map<View, Long> lastClickMap;

    /**
     * Creates a debounced onclick listener.
     *
     * @param minimumInterval the minimum allowed time period between clicks on the same view, in milliseconds
     */
    public DebouncedOnClickListener(long minimumInterval) {
        this.minimumInterval = minimumInterval;
        this.lastClickMap = new WeakHashMap<>();
    }

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();

        // The timestamp is stored even for dropped clicks, so steady tapping keeps extending the
        // quiet period: with interval 500, taps at 0, 400 and 800 fire only at 0.
        lastClickMap.put(clickedView, currentTimestamp);
        if (previousClickTimestamp == null || currentTimestamp - previousClickTimestamp > minimumInterval) {
            onDebouncedClick(clickedView);
        }
    }

    public abstract void onDebouncedClick(View clickedView);
}
