/*
 * Declares two Retrofit GET endpoints that return lists of Place, and each takes its full request
 * URL at call time through @Url instead of a path relative to the base URL.
 */
package lordario.libPackages.retrofit.interfaceServices;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import lordario.structures.app.Place;

public interface SearchService {

    /**
     * Place search endpoints; the full request URL is passed as the first argument.
     */

    @GET
    Call<ArrayList<Place>> getSearchSuggestions(
            @Url String url,
            @Query("name") String name,
            @Query("location") String location,
            @Query("version") String versionOfPlacesApi,
            @Query("apiKey") String apiKey);

    /**
     * Map search sends the screen bounds as polygon and the position as point, and sends no
     * version parameter.
     */
    @GET
    Call<ArrayList<Place>> getSearchMap(
            @Url String url,
            @Query("name") String name,
            @Query("polygon") String screenBounds,
            @Query("point") String location,
            @Query("apiKey") String apiKey);
}
