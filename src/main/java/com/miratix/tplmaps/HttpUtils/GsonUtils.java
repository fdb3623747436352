/*
 * Converts between objects and org.json types by round-tripping through a JSON string; each call
 * builds a new Gson.
 */
package com.miratix.tplmaps.HttpUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {


    public static <T> T fromJSON(String data, Class<T> classOfT) {
        Gson gson =new Gson();
        return gson.fromJson(data, classOfT);
    }

    public static <T> JSONObject toJSON( T t) throws JSONException {
        Gson gson =new Gson();
        return new JSONObject(gson.toJson(t));
    }

    public static <T> JSONArray toJSONArray(T t) throws JSONException {
        Gson gson =new Gson();
        return new JSONArray(gson.toJson(t));
    }
    /**
     * RestAPI calls this with HashMap.class to turn request params into the form map.
     */
    public static <T> T fromJSON(JSONObject data, Class<T> classOfT) {
        Gson gson =new Gson();
        return gson.fromJson(data.toString(), classOfT);
    }


}
