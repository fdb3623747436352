/*
 * Holds a single lazily created instance with fields for a map controller, a list of map shapes,
 * an on-screen TextView and its text buffer. Its session, text and location methods each catch and
 * print any exception, so callers are never interrupted by a failure inside them.
 */
package lordario.libPackages.fileLogger;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.telvino.MapController;
import com.telvino.Shape;

import java.util.ArrayList;

public class NavigationOnScreenLogger {

    private static NavigationOnScreenLogger mInstance;
    private MapController mapController;
    /**
     * Shapes of type Shape from the map library.
     */
    private ArrayList<Shape> locationUpdatesList;
    private TextView tvRoutingOnScreenLog;

    /**
     * Creates the instance on the first call and returns the same object on every later call;
     * unlike FileSessionLogger, it needs no Context.
     */
    public static NavigationOnScreenLogger getInstance(){
        if(mInstance == null){
            mInstance = new NavigationOnScreenLogger();
        }
        return mInstance;
    }
    private StringBuilder sbRoutingOnScreenLog;

    /**
     * Takes the map controller and the root view of the screen.
     */
    public void init(MapController mapController , View rooView){
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void endSession(){
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void createNewSession(){
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void appendText(final String textMsg) {
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onLocationChanged(Location location){
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addPointOnLocation(Location location ){
        try{

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
