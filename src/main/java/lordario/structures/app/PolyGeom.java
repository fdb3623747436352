/*
 * Holds a geometry's type and its untyped coordinates list as Gson reads them from "type" and
 * "coordinates". coordinates_db has no @Expose or JSON name and is set only through its setter.
 */
package lordario.structures.app;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolyGeom {
	@Expose
	@SerializedName("coordinates")
	private List coordinates;

	private String coordinates_db;

	@Expose
	@SerializedName("type")
	private String type;

	public List getCoordinates() {
		return coordinates;
	}

	public String getCoordinates_db() {
		return coordinates_db;
	}

	public String getType() {
		return type;
	}

	public void setCoordinates(List coordinates) {
		this.coordinates = coordinates;
	}

	public void setCoordinates_db(String coordinates_db) {
		this.coordinates_db = coordinates_db;
	}

	public void setType(String type) {
		this.type = type;
	}
}
