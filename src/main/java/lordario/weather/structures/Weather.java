/*
 * Holds one current-weather reading: area name, condition text, icon URLs and code, temperatures,
 * day flag, coordinates and a creation time, mostly as strings. Callers fill it through setters
 * and read it through getters. It implements Parcelable, so writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR rebuilds instances
 * with that constructor. The public constructor starts every string empty and every int at -1, so
 * getters return non-null strings before any setter runs.
 */
package lordario.weather.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class Weather implements Parcelable {

    // Creator
    public static final Creator<Weather> CREATOR = new Creator<Weather>() {

        public Weather createFromParcel(Parcel source) {
            return new Weather(source);
        }

        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    private String dateCreated;


    private String weatherArea;
    /**
     * Both ints stay -1 until a setter runs; they have no getters here but are written to the
     * parcel.
     */
    private int weatherIconCode;
    private int weatherIsDay;
    private String weatherCondition;
    /**
     * Kept as text; WeatherTaskHandler parses it with Float.parseFloat, so it should hold a
     * number, and the empty default would fail that parse.
     */
    private String weatherTemp;
    private String weatherTempFeel;
    private String weatherIconBigURL;
    private String weatherIconURL;
    private String latitude;
    private String longitude;
    /**
     * Set to -1 by the public constructor and otherwise only restored from a parcel; no setter
     * exists.
     */
    private int id;


    public String getDateCreated() {
        return dateCreated;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWeatherArea() {
        return weatherArea;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }


    public String getWeatherIconBigURL() {
        return weatherIconBigURL;
    }

    public String getWeatherIconURL() {
        return weatherIconURL;
    }



    public String getWeatherTemp() {
        return weatherTemp;
    }

    public void setDateCreated(String string) {
        dateCreated = string;
    }

    public void setLatitude(String string) {
        latitude = string;
    }

    public void setLongitude(String string) {
        longitude = string;
    }

    public void setWeatherArea(String string) {
        this.weatherArea = string;
    }


    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public void setWeatherIconBigURL(String weatherIconBigURL) {
        this.weatherIconBigURL = weatherIconBigURL;
    }

    public void setWeatherIconCode(int icon_code) {
        this.weatherIconCode = icon_code;
    }

    public void setWeatherIconURL(String weatherIconURL) {
        this.weatherIconURL = weatherIconURL;
    }

    public void setWeatherTemp(String weatherTemp) {
        this.weatherTemp = weatherTemp;
    }


    public void setWeatherTempFeel(String weatherTempFeel) {
        this.weatherTempFeel = weatherTempFeel;
    }

    public void setWeatherIsDay(int weatherIsDay) {
        this.weatherIsDay = weatherIsDay;
    }


    // write your object's data to the passed-in Parcel
    public void writeToParcel(Parcel out, int flags) {
        // Order is id, condition, temp, feels-like, icon URL, big icon URL, icon code, day flag,
        // latitude, longitude, date, area; the Parcel constructor must read in this same order, or
        // values land in the wrong fields.
        out.writeInt(id);
        out.writeString(weatherCondition);
        out.writeString(weatherTemp);
        out.writeString(weatherTempFeel);
        out.writeString(weatherIconURL);
        out.writeString(weatherIconBigURL);
        out.writeInt(weatherIconCode);
        out.writeInt(weatherIsDay);
        out.writeString(latitude);
        out.writeString(longitude);
        out.writeString(dateCreated);
        out.writeString(weatherArea);
    }

    /* parcelable implementation */
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, no file descriptors.
        return 0;
    }




    public Weather(){
        id = -1;
        weatherCondition = "";
        weatherTemp = "";
        weatherTempFeel = "";
        weatherIconURL = "";
        weatherIconBigURL = "";
        weatherIconCode = -1;
        weatherIsDay = -1;
        latitude = "";
        longitude = "";
        dateCreated ="";
        weatherArea  ="";
    }

    /* constructor that initializes from parcel */
    private Weather(Parcel source) {
        // Reads back in writeToParcel's order; adding a field means changing both methods in step.
        this.id = source.readInt();
        this.weatherCondition=source.readString();
        this.weatherTemp=source.readString();
        this.weatherTempFeel=source.readString();
        this.weatherIconURL=source.readString();
        this.weatherIconBigURL=source.readString();
        this.weatherIconCode=(source.readInt());
        this.weatherIsDay=(source.readInt());
        this.latitude=(source.readString());
        this.longitude=(source.readString());
        this.dateCreated=(source.readString());
        this.weatherArea=(source.readString());
    }


}
