/*
 * Uploads one photo for a place as a multipart POST to the URL from URLManager, then merges the
 * server's image list into that place. onPreExecute shows a please-wait dialog, and the back key
 * cancels the task until a response arrives. doInBackground builds a body holding the place id,
 * user id, access token and the file bytes, then sends it. onPostExecute parses the JSON reply: on
 * status "1" it pops the user activity via ActivityMain, prepends each returned image to the
 * place's list and shows a confirmation toast; otherwise, or on any parse error, it shows an error
 * toast.
 */
package lordario.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentAddReviewRevamp;
import com.miratix.tplmaps.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.PlaceImage;
import lordario.utils.CommonUtilities;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;

public class POIAddPhotoTask extends AsyncTask<String, Void, String> {

    private static final String TAG = POIAddPhotoTask.class.getSimpleName();
    private final Context mContext;
    private final FragmentAddReviewRevamp mFragmentAddReview;
    private final Uri mUriImage;
    private final Place mPlace;
    /**
     * Form field name under which the file bytes are sent, as chosen by the caller.
     */
    private final String ImgName;
    private MaterialDialog mProgressDialog;
    /**
     * Set true when onPostExecute starts, so the back-key handler no longer cancels the task.
     */
    private boolean isResponse = false;


    /**
     * The context is cast to Activity for the success toast, so it must be an Activity.
     */
    public POIAddPhotoTask(Context mContext, FragmentAddReviewRevamp fragmentAddReview, Uri uriImage, Place place, String imgnName) {
        this.mContext = mContext;
        this.mFragmentAddReview = fragmentAddReview;
        this.mUriImage = uriImage;
        this.mPlace = place;
        this.ImgName = imgnName;
    }

    /**
     * The file part is added only for a non-null URI with a non-empty path; otherwise only the
     * three text parts go out. Returns null if resolving or reading the image throws, and the
     * sender then writes no body at all.
     */
    private HttpEntity getMultiPartEntity() {

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        builder.addPart("id", new StringBody(mPlace.getId(), ContentType.TEXT_PLAIN));
        builder.addPart("userid", new StringBody(AppPreferences.getInstance(mContext).getUserId(), ContentType.TEXT_PLAIN));
        builder.addPart("access_token", new StringBody(AppPreferences.getInstance(mContext).getUserAccessToken(), ContentType.TEXT_PLAIN));

        try {

            if (mUriImage != null && !mUriImage.getPath().isEmpty()) {

                // FileUtils.getPath resolves the URI to a file path. The whole file is read into
                // memory as a byte array, and its part keeps the file's own name.
                String mFilePath = FileUtils.getPath(mContext, mUriImage);

                File file = new File(mFilePath);

                builder.addPart(
                        ImgName,
                        new ByteArrayBody(FileUtils.getBytes(file), file.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return builder.build();

    }

    /**
     * Joins the reply's lines with no separator. Any exception while reading, not just
     * IOException, leaves the result null.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        String result = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            result = sb.toString();
            CommonUtilities.log_i(TAG, "sendingRequestToServer() Response: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The endpoint comes from URLManager, not from the execute arguments. Returns the body only
     * for HTTP 200; other codes and exceptions give null.
     */
    private String sendingRequestToServer() {
        String result = null;
        HttpURLConnection connection = null;

        try {

            URL url = new URL(URLManager.getInstance(mContext).getServiceUrlPoiAddPhoto());
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(25000);
            connection.setConnectTimeout(25000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            HttpEntity httpEntity = getMultiPartEntity();

            connection.setRequestProperty("Connection", "Keep-Alive");

            // Headers and body are written only when the entity was built. With a null entity,
            // getResponseCode below still sends the POST, just without a body.
            if (httpEntity != null) {

                connection.addRequestProperty("Content-length", httpEntity.getContentLength() + "");
                connection.addRequestProperty("X-Lang", AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en");
                connection.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                try {
                    httpEntity.writeTo(os);
                } finally {
                    os.close();
                }
                connection.connect();
            }

            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                result = readStream(is);
            }

        } catch (Exception e) {

            CommonUtilities.log_e(TAG, "sendingRequestToServer() ERROR: " + e.getMessage());

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        isResponse = false;
        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.isCanceled() == false) {

                    if (mProgressDialog.isShowing() && !isResponse) {
                        POIAddPhotoTask.this.cancel(true);
                        mProgressDialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The execute arguments are ignored, so the task can be started with none.
     */
    @Override
    public String doInBackground(String... urlAddress) {

        return sendingRequestToServer();
    }


    /**
     * Runs on the UI thread unless the task was cancelled. A null response throws inside the try,
     * which leads to the service-down toast.
     */
    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        CommonUtilities.log_i(TAG, "Post Execute() Response: " + response);

        try {

            isResponse = true;
            mProgressDialog.dismiss();


            JSONObject objParent = new JSONObject(response);

            // Status must equal "1" exactly; case matters here.
            if (objParent.getString("status").equals("1")) {

                JSONObject obj = new JSONObject(response);
                if (obj.has("status") && obj.getString("status").equals("1")) {
                    ActivityMain.popUserActivity();
                } else {
                    CommonUtilities.toastShort(mContext, obj.getString("error"));
                }

                // Each returned entry fills only the fields it carries, so a missing url, url_t,
                // id or user key leaves that PlaceImage field unset. An array element that is not
                // an object makes the cast throw, which ends in the service-down toast.
                if (objParent.has("images")) {

                    JSONArray jsonArray = objParent.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objImage = (JSONObject) jsonArray.get(i);

                        PlaceImage objPlaceImage = new PlaceImage();
                        if (objImage.has("url")) {
                            objPlaceImage.setImageUrl(objImage.getString("url"));
                        }

                        if (objImage.has("url_t")) {
                            objPlaceImage.setImageUrlThumb(objImage.getString("url_t"));
                        }

                        if (objImage.has("id")) {
                            objPlaceImage.setImageId(objImage.getString("id"));
                        }

                        if (objImage.has("user")) {

                            JSONObject objUser = objImage.getJSONObject("user");
                            if (objUser.has("id")) {
                                objPlaceImage.setUserId(objUser.getString("id"));
                            }

                            if (objUser.has("name")) {
                                objPlaceImage.setUserName(objUser.getString("name"));
                            }

                            if (objUser.has("profile_image_url")) {
                                objPlaceImage.setUserProfileImageUrl(objUser.getString("profile_image_url"));
                            }
                        }

                        // New images go to the front of the place's image list.
                        if (mPlace != null) {
                            // Inserting each at index 0 reverses the server order: for images A
                            // then B, the list starts B, A.
                            mPlace.getListImages().add(0, objPlaceImage);

                        }

                    }
                }


                // The confirmation toast appears after the merge, whether or not "images" was
                // present.
                CommonUtilities.showToastWithLayout((Activity) mContext, mContext.getResources().getString(R.string.str_poi_photo_added_alert), R.drawable.photo_icon, false);

            } else {
                // If the "error" key is missing, this throws and the service-down toast is shown
                // instead.
                CommonUtilities.toastShort(mContext, objParent.getString("error"));

            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_service_temp_down));
        }

    }

}
