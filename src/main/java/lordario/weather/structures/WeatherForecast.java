/*
 * Holds one forecast day as strings: date, day label, minimum and maximum temperature, icon and
 * icon phrase. Setters fill all six fields, but getters exist only for day, icon and maxTemp. It
 * implements Parcelable: writeToParcel and the private Parcel constructor both use the order date,
 * day, maxTemp, minTemp, icon, iconPhrase, which puts maxTemp before minTemp unlike the field
 * declarations. CREATOR rebuilds instances through that constructor.
 */
package lordario.weather.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherForecast implements Parcelable {

    // Creator
    public static final Creator<WeatherForecast> CREATOR = new Creator<WeatherForecast>() {

        public WeatherForecast createFromParcel(Parcel source) {
            return new WeatherForecast(source);
        }

        public WeatherForecast[] newArray(int size) {
            return new WeatherForecast[size];
        }
    };
    private String date;
    private String day;
    private String minTemp;
    private String maxTemp;
    private String icon;
    private String iconPhrase;

    public String getDay() {
        return this.day;
    }

    public String getIcon() {
        return icon;
    }

    public String getMaxTemp() {
        return maxTemp;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconPhrase(String iconPhrase) {
        this.iconPhrase = iconPhrase;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }


    // write your object's data to the passed-in Parcel
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; swapping
        // maxTemp and minTemp on one side only would exchange the two values.
        out.writeString(date);
        out.writeString(day);
        out.writeString(maxTemp);
        out.writeString(minTemp);
        out.writeString(icon);
        out.writeString(iconPhrase);

    }

    /* parcelable implementation */
    public int describeContents() {
        return 0;
    }


    /**
     * Starts every field as an empty string so unset values are never null.
     */
    public WeatherForecast() {
        date = "";
        day = "";
        maxTemp = "";
        minTemp = "";
        icon = "";
        iconPhrase = "";
    }

    /* constructor that initializes from parcel */
    private WeatherForecast(Parcel source) {

        // Reads back in the order writeToParcel wrote them.
        this.date = source.readString();
        this.day = source.readString();
        this.maxTemp = source.readString();
        this.minTemp = source.readString();
        this.icon = source.readString();
        this.iconPhrase = source.readString();
    }


}
