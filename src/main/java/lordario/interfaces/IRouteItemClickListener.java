/*
 * Click callback that passes the clicked position and the full RouteList list that the position
 * indexes into.
 */
package lordario.interfaces;

import java.util.ArrayList;

import lordario.structures.app.RouteList;

public interface IRouteItemClickListener {
    void onItemClick(int position, ArrayList<RouteList> routeList);
}
