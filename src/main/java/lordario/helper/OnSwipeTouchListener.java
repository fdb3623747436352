package lordario.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class for detecting direction of swipe on screen
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    
    
    private final GestureDetector gestureDetector;
    
    public OnSwipeTouchListener(final Context ctx) {
        // Touches are handed to a GestureDetector, which calls the listener below.
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }
    
    //Touch event generated
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The result tells the view whether the event was consumed.
        return gestureDetector.onTouchEvent(event);
    }
    
    /**
     * inner class handling the event
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        //Change the threshold limit of scroll velocity and distance for swipe
        private static final int SWIPE_THRESHOLD = 100;
        /**
         * Distances are compared in pixels, and onFling velocities in pixels per second.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        
        private GestureListener() {
        }
        
        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true on the down event is what lets the detector receive the rest of the
            // gesture and report the fling.
            return true;
        }
        
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            boolean result = false;
            try {
                //Finding the difference between start and end position
                final float difY = e2.getY() - e1.getY();
                final float difX = e2.getX() - e1.getX();
                //Calculating direction and applying touch event
                if (Math.abs(difX) > Math.abs(difY)) {
                    if (Math.abs(difX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (difX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(difY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (difY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // true is returned even when the fling is below threshold and no callback fired.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
    
    /**
     * Checking swipe left
     */
    public void onSwipeLeft() {
    }
    
    /**
     * Checking swipe right
     */
    public void onSwipeRight() {
    }
    
    /**
     * Checking swipe up
     */
    public void onSwipeTop() {
    }
    
    /**
     * Checking swipe down
     */
    public void onSwipeBottom() {
    }
    
}
