/*
 * Wraps each server call. Every public method posts params through one of RestAPI's three
 * URL-encoded POST helpers to a fixed endpoint and relays the parsed JSON reply to the caller's
 * listener. A reply that fails in transport or fails to parse arrives as a VolleyError. Methods
 * that handle errors turn it into a JSONObject via reportError, so their callers see a JSONObject
 * on both paths. The method string is only passed on to RestAPI.
 */
package com.miratix.tplmaps.HttpUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class AppServices {




    /**
     * Posts to the vehicles path on the first base address. Add, delete, edit and get all share
     * that path, so only the params, and for get the query string, set these requests apart.
     */
    public static void Add_vehicle(final  String method, JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.add_vehicle,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                // Any exception thrown inside the caller's success handler is printed and
                // swallowed here; it is not routed to listener.error.
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {
                // Transport failures and unparseable replies both land here, since RestAPI turns a
                // JSON parse failure into a ParseError.
                reportError(listener, error);
            }


        });
    }


    /**
     * Builds {"message": ...} from the VolleyError. String.valueOf turns a null message into the
     * text "null", so the key is present whenever the listener is reached. If building or
     * delivering the result throws, the exception is printed and swallowed.
     */
    private static void reportError(ServiceListener<JSONObject, JSONObject> listener, VolleyError error)
    {
        try{
            JSONObject result = new JSONObject();
            result.put("message", String.valueOf(error.getMessage()));
            listener.error(result);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void Delete_vehicle(final  String method, JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.delete_vehicle,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {

            }


        });
    }



    public static void Edit_vehicle(final  String method, JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.edit_vehicle,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {

            }


        });
    }







    public static void GetLiveData(final  String method, JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.Register,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {
                reportError(listener, error);
            }


        });
    }




    public static void Get_vehicle(final  String method,String id ,JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        // The id is appended as is: for id "42" the request goes to vehicles?user_id=42 on the
        // first base address, while params still travel in the body.
        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.get_vehicle+"?user_id="+id,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {

            }


        });
    }






    public static void PostReview(final  String method,String id ,JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        // Here id is passed as the whole request URL. PostUrlEncodedRequest_review adds no base
        // address, so callers must supply a complete URL.
        RestAPI.PostUrlEncodedRequest_review(method,id,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {
                reportError(listener, error);
            }


        });
    }



    public static void delete_data(final  String method, JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        // The only call in this class that goes to the second base address, via
        // PostUrlEncodedRequest_new.
        RestAPI.PostUrlEncodedRequest_new(method, ConfigConstants.delete_livelocation,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{


                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {
                reportError(listener, error);
            }


        });
    }











    public static void getReviews(final  String method,JSONObject params, final ServiceListener<JSONObject, JSONObject> listener)
    {

        RestAPI.PostUrlEncodedRequest(method, ConfigConstants.getReviews,params,new ServiceListener<JSONObject, VolleyError>() {
            @Override
            public void success(JSONObject result) {
                try{

                    listener.success(result);





                }catch (Exception e)
                {

                    e.printStackTrace();

                }

            }


            @Override
            public void error(VolleyError error) {
                reportError(listener, error);
            }


        });
    }










}
