/*
 * Holds the summary of one drive session as display-ready strings plus an integer ID. The defaults
 * give a blank date, a duration of "00:00:00", zeros for speed, distance and points, and -1 as the
 * ID, so an unfilled session can be shown without null checks.
 */
package lordario.structures.app;

public class DriveModeSession {

    private String
            date,
            duration,
            maxSpeed,
            avgSpeed,
            distance,
            points;

    private int driveID;

    public DriveModeSession(){
        date = "";
        duration = "00:00:00";
        maxSpeed = "0";
        avgSpeed = "0";
        distance = "0";
        points = "0";
        // Stays -1 until setDriveID is called, which lets a reader tell an unassigned session from
        // one with a real ID.
        driveID = -1;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public int getDriveID() {
        return driveID;
    }

    public String getDuration() {
        return duration;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getPoints() {
        return points;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDriveID(int driveID) {
        this.driveID = driveID;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
