/*
 * Callback passing an item id, a day, start and end hours, start and end minutes, and a status,
 * all as strings; note that the hours come before the minutes.
 */
package lordario.interfaces;

public interface ItemEditTimeListener {

    public void getTime(String itemId, String day, String mStartHour, String mEndHour, String mStartMin, String mEndMin, String status);


}
