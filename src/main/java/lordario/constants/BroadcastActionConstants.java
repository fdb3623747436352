/*
 * Defines the action strings for three broadcasts; an action matches only on the whole string, so
 * sender and receiver must use the same constant.
 */
package lordario.constants;

/**
 * Contains constants for broadcast receivers
 */
public class BroadcastActionConstants {
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.miratix.tplmaps.action.notification.received";
    public static final String ACTION_UPDATE_WEATHER = "com.miratix.tplmaps.action.weather.update";
    public static final String ACTION_SHOW_NAMAZ_TIME_ALERT = "com.miratix.tplmaps.action.show.namaz.time_alert";
}
