package lordario.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

public class ActivityUtils
{
    private static final String TAG = "ActivityUtils";

    /** Brought an activity to front if it is pause but exits in the navigation stack of a task */
    public static void broughtToFront(Context c, Intent i)
    {
        // A null intent is logged and ignored.
        if(i == null)
        {
            CommonUtilities.log_e(TAG, "::broughtActivityToFront: Invalid arguments");
            return;
        }

        // Intent for broughtToFront
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent
                   .FLAG_ACTIVITY_SINGLE_TOP);
        // The flags reuse an instance already in the task: it moves to the top instead of a new
        // one being created, and it is not duplicated if already on top.
        c.startActivity(i);
    }

    /** Lock an activity to its current orientation if lock_orientation is true. User must specifically
        set this value to false (and set the appropriate orientation) when needed.

        @param calling_activity Activity that must be locked.
     */
    @SuppressLint("NewApi")
    public static void lockActivityOrientation(Activity calling_activity, boolean lock_orientation)
    {
        if(calling_activity == null)
            return;

        // Unlocking gives the choice of orientation back to the system.
        if(lock_orientation == false)
        {
            calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }

        // Rotation alone cannot tell portrait from landscape, because a device's natural
        // orientation may be either. Comparing the current display width and height settles it.
        Display display = calling_activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point test_size = new Point();
        display.getSize(test_size);
        int height = test_size.y;
        int width  = test_size.x;

        // Each rotation maps to the fixed orientation that matches the screen now. For example,
        // ROTATION_270 on a 1920x1080 display requests reverse landscape.
        switch(rotation)
        {
            // Portrait: orientation is left unchanged
            case Surface.ROTATION_0:
                break;

            // Landscape
            case Surface.ROTATION_90:
            {
                if(width > height)
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } break;

            // Reverse portrait
            case Surface.ROTATION_180:
            {
                if(height > width)
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } break;

            // Reverse landscape
            case Surface.ROTATION_270:
            {
                if(width > height)
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } break;

            // Unknown rotation values fall back to plain portrait or landscape by aspect ratio.
            default:
            {
                if (height > width)
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    calling_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } break;
        }
    }
}
