/*
 * Turns a routing JSON response into a TPLRoute: its name, totals, type, and a list of directions.
 * Each direction's polyline is a slice of the decoded "p" geometry. The waypoint list given to the
 * constructor supplies the start point (index 0) for a leading zero-length direction and the
 * destination name (index 1) for the finish text, and it is attached to the route. Each
 * instruction's text, road name and maneuver are written onto the direction before it. Any
 * exception while parsing makes getRoute return null.
 */
package lordario.modules.tplrouting.parsers;

import android.content.Context;

import com.miratix.tplmaps.R;
import com.telvino.LngLat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;
import lordario.utils.StringUtils;

public class TPLRoutingResponseParser
{
	private final Context mContext;
	private final ArrayList<Place> mListWayPointPlaces;

	public TPLRoutingResponseParser(Context context, ArrayList<Place> listWayPointPlaces)
	{
		mContext = context;
		mListWayPointPlaces = listWayPointPlaces;
	}

	public TPLRoute getRoute(JSONObject responseObject)
	{
		try
		{
			TPLRoute route = new TPLRoute();

			if (responseObject.has("desc"))
			{
				JSONArray jsonArrayDesc = responseObject.getJSONArray("desc");

				// Only the first element of "desc" is used as the route name.
				route.setName(jsonArrayDesc.getString(0));
			}

			if (responseObject.has("t"))
			{
				route.setTotalTime(responseObject.getDouble("t"));
			}

			if (responseObject.has("d"))
			{
				route.setTotalLength(responseObject.getDouble("d"));
			}

			if (responseObject.has("rt"))
			{
				route.setRouteType(responseObject.getString("rt"));
			}

			if (responseObject.has("p"))
			{
				ArrayList<LngLat> listRoutePoints = getRoutePointsFromFromCompressedGeometryString(responseObject.getString("p"));

				// Directions are built only when the geometry decodes to at least one point and
				// "i" is present. Otherwise the route keeps only its totals and waypoints.
				if (listRoutePoints != null && !listRoutePoints.isEmpty())
				{
					if (responseObject.has("i"))
					{
						// Add the first waypoint as direction point for the first
						// direction
						TPLRouteDirection routeDirectionForCurrentLocation = new TPLRouteDirection();
						// The leading direction holds just the start waypoint, so the first
						// instruction's text has a direction to attach to.
						ArrayList<LngLat> geomPolylineForCurrentLocation = new ArrayList<LngLat>();

						geomPolylineForCurrentLocation.add(new LngLat(mListWayPointPlaces.get(0).getX(), mListWayPointPlaces.get(0).getY()));

						routeDirectionForCurrentLocation.setLength(0);
						routeDirectionForCurrentLocation.setTime(0);

						routeDirectionForCurrentLocation.setGeomPolyline(geomPolylineForCurrentLocation);

						route.getListRouteDirections().add(routeDirectionForCurrentLocation);

						JSONArray jsonArrayInstructions = responseObject.getJSONArray("i");

						if (jsonArrayInstructions != null && jsonArrayInstructions.length() > 0)
						{
							for (int i = 0; i < jsonArrayInstructions.length(); i++)
							{

								JSONObject jsonObjectRouteDirectionValues = jsonArrayInstructions.getJSONObject(i);

								TPLRouteDirection routeDirection = new TPLRouteDirection();

								routeDirection.setLength(jsonObjectRouteDirectionValues.getDouble("d"));
								routeDirection.setTime(jsonObjectRouteDirectionValues.getDouble("t"));
								routeDirection.setSegmentPriority(jsonObjectRouteDirectionValues.getInt("p"));

								if (jsonObjectRouteDirectionValues.has("en"))
								{
									int roundAboutExitNumber = jsonObjectRouteDirectionValues.getInt("en");
									routeDirection.setRoundAboutExitNumber(roundAboutExitNumber);
								}

								if (jsonObjectRouteDirectionValues.has("ta"))
								{
									double roundAboutExitAngle = jsonObjectRouteDirectionValues.getDouble("ta");

									routeDirection.setRoundAboutExitAngle(roundAboutExitAngle);
								}

								if (responseObject.has("i"))
								{
									// The pair gives inclusive indices into the decoded points.
									// For example, [3,5] copies points 3, 4 and 5. An index out of
									// range throws, and the whole route becomes null.
									JSONArray jsonArrayGeomPolyLineIndices = jsonObjectRouteDirectionValues.getJSONArray("i");

									int directionStartTileIndex = jsonArrayGeomPolyLineIndices.getInt(0);
									int directionEndTileIndex = jsonArrayGeomPolyLineIndices.getInt(1);

									routeDirection.setDirectionStartIndex(directionStartTileIndex);
									routeDirection.setDirectionEndIndex(directionEndTileIndex);

									ArrayList<LngLat> geomPolyline = new ArrayList<LngLat>();

									for (int j = directionStartTileIndex; j <= directionEndTileIndex; j++)
									{
										geomPolyline.add(listRoutePoints.get(j));
									}

									routeDirection.setGeomPolyline(geomPolyline);
								}

								ArrayList<TPLRouteDirection> listRouteDirections = route.getListRouteDirections();

								// On the first pass this is the leading direction. After that it
								// is the direction added in the previous pass.
								TPLRouteDirection previousRouteDirection = listRouteDirections.get(listRouteDirections.size() - 1);

								// add direction text, road name, maneuver to
								// previous direction
								modifyDirectionObjectForValues(previousRouteDirection, jsonObjectRouteDirectionValues.getString("txt").trim(), jsonObjectRouteDirectionValues.getString("n"), jsonObjectRouteDirectionValues.getString("m"));

								listRouteDirections.add(routeDirection);

							}
							
							// The loop ran at least once, so the list holds at least two
							// directions. Index size-2 is the one before the last, and its
							// maneuver is recomputed from its own text.
							TPLRouteDirection previousRouteDirection = route.getListRouteDirections().get(route.getListRouteDirections().size() - 2);
							
							String directionTextForDestination = previousRouteDirection.getText().trim();
							
							String maneuverForDestination = getManeuverForDestinationInstruction(directionTextForDestination);

							modifyDirectionObjectForValues(previousRouteDirection, directionTextForDestination, previousRouteDirection.getRoadName().trim(), maneuverForDestination);

							// Set the finish text on the last direction

							TPLRouteDirection lastRouteDirection = route.getListRouteDirections().get(route.getListRouteDirections().size() - 1);

							// Needs a second waypoint. The last direction gets the finish text, an
							// empty road name and maneuver "4".
							String directionTextForWayPoint = mContext.getString(R.string.finish) + " at "
									+ mListWayPointPlaces.get(1).getName();

							modifyDirectionObjectForValues(lastRouteDirection, directionTextForWayPoint, "", "4");
						}

					}
				}
			}

			// Waypoints are attached even when no directions were built.
			route.setListWaypoints(mListWayPointPlaces);

			return route;

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

	}

	/**
	 * Returns "2" if the text contains "right", "-2" if it contains "left", and "0" otherwise.
	 * Because "right" is checked first, "keep left then right" gives "2".
	 */
	private String getManeuverForDestinationInstruction(String previousManeuverInstruction)
	{
		String maneuver = "0";

		if (StringUtils.isValidString(previousManeuverInstruction))
		{
			if (previousManeuverInstruction.toLowerCase().contains("right"))

			{
				maneuver = "2";
			}
			else if (previousManeuverInstruction.toLowerCase().contains("left"))

			{
				maneuver = "-2";
			}
		}

		return maneuver;

	}

	/**
	 * Decodes the common encoded-polyline format. Each character minus 63 gives 5 data bits plus a
	 * continuation bit (0x20). Latitude and longitude deltas alternate and are added to running
	 * totals, then divided by 1e5. For example, 'A' gives b=2, then result=2, then delta +1, which
	 * adds 0.00001. Input that ends partway through a value throws.
	 */
	private ArrayList<LngLat> getRoutePointsFromFromCompressedGeometryString(
			String compressedGeometryString)
	{
		int index = 0;
		int len = compressedGeometryString.length();
		int lat = 0, lng = 0;

		final ArrayList<LngLat> geomPointsArray = new ArrayList<LngLat>();

		while (index < len)
		{
			int b;
			int shift = 0;
			int result = 0;
			do
			{
				b = compressedGeometryString.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit marks the sign. Result 3 gives ~1, which is -2; result 2 gives +1.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do
			{
				b = compressedGeometryString.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// LngLat takes longitude first, even though latitude is decoded first.
			geomPointsArray.add(new LngLat(((double) lng / 1E5),
					((double) lat / 1E5)));
		}

		return geomPointsArray;
	}

	private void modifyDirectionObjectForValues(TPLRouteDirection previousRouteDirection, String directionText,
			String roadName, String maneuver)
	{
		// A null direction is left unchanged.
		if (previousRouteDirection != null)

		{
			previousRouteDirection.setText(directionText);
			previousRouteDirection.setRoadName(roadName);
			previousRouteDirection.setManeuverType(maneuver);
		}
	}

}
