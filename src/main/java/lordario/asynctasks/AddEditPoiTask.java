/*
 * Posts one added or edited place to a server as a multipart form on a background thread, then
 * records the result locally. The constructor picks add or edit from the place's live contribution
 * id. onPreExecute shows a progress dialog that the back key can use to cancel until a response
 * arrives, and doInBackground posts to the URL passed as its first argument. On a JSON status of
 * "1", onPostExecute gives the place its returned id, stores it, raises the contribution count by
 * one, queues the chosen photos as one pending upload, and writes a timeline entry. Any other
 * reply shows the server's error text, and a missing or unparsable reply shows a service-down
 * toast.
 */
package lordario.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.model.Image;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentAddEditPOI;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.MyApplication;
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
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import lordario.databases.DatabaseHandler;
import lordario.helper.PendingImageHelper;
import lordario.interfaces.ClassILogin;
import lordario.preferences.AppPreferences;
import lordario.structures.app.PendingImage;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Timeline;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.StringUtils;

public class AddEditPoiTask extends AsyncTask<String, Void, String> {

    private static final String TAG = AddEditPoiTask.class.getSimpleName();
    private final Context mContext;
    private MaterialDialog mProgressDialog;
    /**
     * Set to true once onPostExecute starts, so a back press after that no longer cancels the
     * task.
     */
    private boolean isResponse = false;
    /**
     * Joins the paths of several images into the single string stored on a pending upload.
     */
    public static final String PATH_SEPERATOR = ";";
    /**
     * Chooses the "editpoi" or "addpoi" upload type and the EDIT_PLACE or ADD_PLACE timeline type.
     */
    private boolean isEdit = false;

    /**
     * Keys are the photo-slot tags from FragmentAddEditPOI.arrAddPhotoParentViewTags. Upload order
     * follows that array, not this map.
     */
    private final HashMap<String, Image> mHmUriImages;
    private final Uri addedPhotosUriVisit;
    private Place mPlace;
    private String mPlaceName;

    /**
     * The place must be non-null, because setAddOrEdit reads it here and the multipart builder
     * reads it later.
     */
    public AddEditPoiTask(Context context, HashMap<String, Image> hmUriImage, Uri addedVisitCardImageUri, Place place, String placeName){
        this.mContext = context;
        this.mHmUriImages = hmUriImage;
        this.addedPhotosUriVisit = addedVisitCardImageUri;
        this.mPlace = place;
        this.mPlaceName = placeName;
        setAddOrEdit();
    }

    /**
     * Any non-cancelled back key event is consumed by returning true, even when nothing is
     * cancelled. The task is cancelled only while the dialog is showing and no response has come
     * back. All other keys return false and keep their default handling.
     */
    private boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()){
            if (mProgressDialog.isShowing() && !isResponse) {
                cancel(true);
                mProgressDialog.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Joins address, sub-area and city with ", ", leaving out whichever of sub-area and city is
     * not valid. For example, address "12 Main", no sub-area and city "Lahore" give "12 Main,
     * Lahore". These parts are added only when the address itself is valid; otherwise the final
     * else returns the raw address unchanged.
     */
    private String getAddress(Place place){
        String address;
        if(StringUtils.isValidString(place.getAddress()) && StringUtils.isValidString(place.getSubArea()) && StringUtils.isValidString(place.getCityName())){
            address = place.getAddress() + ", " +place.getSubArea() +", "+ place.getCityName();
        } else if(StringUtils.isValidString(place.getAddress()) && !StringUtils.isValidString(place.getSubArea()) && !StringUtils.isValidString(place.getCityName())){
            address = place.getAddress();
        } else if(StringUtils.isValidString(place.getAddress()) && StringUtils.isValidString(place.getSubArea()) && !StringUtils.isValidString(place.getCityName())){
            address = place.getAddress() + ", " +place.getSubArea();
        } else if (StringUtils.isValidString(place.getAddress()) && !StringUtils.isValidString(place.getSubArea()) && StringUtils.isValidString(place.getCityName())){
            address = place.getAddress() + ", " + place.getCityName();
        } else {
            address = place.getAddress();
        }

        return address;
    }

    /**
     * Builds the request body: one plain-text part per place field, then the visiting-card image
     * as raw bytes if one was given. If reading the image throws, this returns null, and the
     * caller then sends the POST without any body or content headers.
     */
    private HttpEntity getMultiPartEntity() {

        String user_id = AppPreferences.getInstance(mContext).getUserId();

        /*
        Create Multi-part Entity
         */
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // Set the Multipartmode as Browser compatible
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


        multipartEntityBuilder.addPart("userid", new StringBody(user_id + "", ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("temppoi_id", new StringBody(mPlace.getId() + "", ContentType.TEXT_PLAIN));
        // An empty live id goes with an add request and a valid one with an edit request; the same
        // value is used by setAddOrEdit.
        multipartEntityBuilder.addPart("id", new StringBody(mPlace.getContributedPOILiveID(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("name", new StringBody(mPlace.getName(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("category_id", new StringBody(mPlace.getCategoryId(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("subcategory_id", new StringBody(mPlace.getSubCategoryId() + "", ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("address", new StringBody(getAddress(mPlace), ContentType.TEXT_PLAIN));
        // Latitude comes from the place's Y coordinate and longitude from its X coordinate.
        multipartEntityBuilder.addPart("lat", new StringBody(mPlace.getY() + "", ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("lng", new StringBody(mPlace.getX() + "", ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("phone", new StringBody(mPlace.getPhone(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("fax", new StringBody(mPlace.getFax(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("website", new StringBody(mPlace.getWebsite(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("email", new StringBody(mPlace.getEmail(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("description", new StringBody(mPlace.getDescription(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("tags", new StringBody(mPlace.getTags(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("weekdaysOpenTime", new StringBody(mPlace.getOpeningHoursWorkDaysOpenTime(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("weekdaysCloseTime", new StringBody(mPlace.getOpeningHoursWorkDaysCloseTime(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("weekendOpenTime", new StringBody(mPlace.getOpeningHoursWeekendsOpenTime(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("weekendCloseTime", new StringBody(mPlace.getOpeningHoursWeekendsCloseTime(), ContentType.TEXT_PLAIN));
        multipartEntityBuilder.addPart("access_token", new StringBody(AppPreferences.getInstance(mContext).getUserAccessToken(), ContentType.TEXT_PLAIN));


        try {

            /*
            Visiting Card Image File
             */
            if (addedPhotosUriVisit != null) {
                // The whole image file is read into memory and sent under the part name "image_0",
                // together with its file name.
                File originalFileVisit = new File(addedPhotosUriVisit.getPath());
                byte[] dataVisit = FileUtils.getBytes(originalFileVisit);
                multipartEntityBuilder.addPart("image_0", new ByteArrayBody(dataVisit, originalFileVisit.getName()));
            } else {
                CommonUtilities.log_i(TAG, "getMultiPartEntity(): Null Visiting Card Image");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        CommonUtilities.log_i(TAG, "getMultiPartEntity(): " + multipartEntityBuilder.toString());

        return multipartEntityBuilder.build();
    }

    /**
     * The edit type is saved on the pending image record so the later photo upload knows which
     * kind of request it belongs to.
     */
    private String getPOIType(){
        return isEdit ? "editpoi" : "addpoi";
    }

    /**
     * A new pending record starts with sent status 0 and 0 uploaded images. It takes the user id
     * and access token as they stand in preferences when it is queued.
     */
    private PendingImage getPendingImageObject(String placeId, String placeName, String editType, String imageURI, String pendingID, int totalImages){
        PendingImage pendingImage = new PendingImage();
        pendingImage.setPendingId(pendingID);
        pendingImage.setPlaceId(placeId);
        pendingImage.setPlaceName(placeName);
        pendingImage.setPlaceEditType(editType);
        pendingImage.setImageURI(imageURI);
        pendingImage.setImageSentStatus(0);
        pendingImage.setTotalImages(totalImages);
        pendingImage.setUploadedImages(0);
        pendingImage.setUserId(AppPreferences.getInstance(mContext).getUserId());
        pendingImage.setUserAccessToken(AppPreferences.getInstance(mContext).getUserAccessToken());
        return pendingImage;
    }

    /*
    Read Response After SendingRequestToServer
     */
    private String readStream(InputStream in) {
        // Lines are joined with no separator, so line breaks in the reply are dropped. An
        // IOException part way through leaves the result null, and the reader is closed in every
        // case.
        String result = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            CommonUtilities.log_i(TAG, "sendingRequestToServer() Response: " + result);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /*
    Sending Request to Server
     */
    private String sendingRequestToServer(String url) {
        String result = null;
        HttpURLConnection httpClient = null;
        try {

            URL url1 = new URL(url);
            httpClient = (HttpURLConnection) url1.openConnection();
            httpClient.setReadTimeout(25000);
            httpClient.setConnectTimeout(25000);
            httpClient.setRequestMethod("POST");
            httpClient.setUseCaches(false);
            httpClient.setDoInput(true);
            httpClient.setDoOutput(true);

            HttpEntity httpEntity = getMultiPartEntity();

            httpClient.setRequestProperty("Connection", "Keep-Alive");

            if (httpEntity != null) {
                /*
                Setting Direct Header
                 */
                httpClient.addRequestProperty("Content-length", httpEntity.getContentLength() + "");
                httpClient.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());
                // Asks the server to reply in Urdu when that preference is on, and in English
                // otherwise.
                httpClient.addRequestProperty("X-Lang", AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en");
            }

            // The entity is written before the response code is read, and the stream is closed in
            // finally even if writing fails.
            OutputStream os = httpClient.getOutputStream();
            try {
                if (httpEntity != null) {
                    httpEntity.writeTo(httpClient.getOutputStream());
                }
            } finally {
                os.close();
            }
            httpClient.connect();

            int responseCode = httpClient.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = readStream(httpClient.getInputStream());
            }

        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "sendingRequestToServer() ERROR: " + e.getMessage());
        } finally {
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }
        return result;
    }

    private void setAddOrEdit(){
        // A valid live contribution id means this place already exists on the server, so the
        // request becomes an edit.
        isEdit = StringUtils.isValidString(mPlace.getContributedPOILiveID());
    }

    /**
     * Does nothing when no images were chosen. Otherwise it joins the paths of the images found
     * under the slot tags, in tag order, and queues them as one pending record. For example, if
     * tags are t1, t2, t3 and only t1 and t3 hold images p1 and p3, the path is "p1;p3" with a
     * total of 2. Errors are printed and do not stop onPostExecute.
     */
    private void startTaskForUploadPOIImages(String placeId){
        if(mHmUriImages != null && mHmUriImages.size() > 0){
            String pendingId = UUID.randomUUID().toString();

            try {
                int offset = 0;
                StringBuilder imagePathBuilder = new StringBuilder();
                for (String time : FragmentAddEditPOI.arrAddPhotoParentViewTags) {
                    if (mHmUriImages.containsKey(time)) {
                        Image uri = mHmUriImages.get(time);
                        if(uri != null){
                            // offset counts the images appended so far. It decides whether a
                            // separator is needed and becomes the record's total image count.
                            if(offset == 0){
                                imagePathBuilder.append(uri.getPath());
                            } else {
                                imagePathBuilder.append(PATH_SEPERATOR).append(uri.getPath());
                            }
                            offset += 1;
                        }
                    }
                }

                PendingImage pendingImage = getPendingImageObject(placeId, mPlaceName, getPOIType(), imagePathBuilder.toString(), pendingId, offset);
                PendingImageHelper.uploadImage(mContext, pendingImage);

            } catch (Exception e){
                e.printStackTrace();
            }



        }
    }

    /**
     * Refreshes the contributions list only when the task was started from ActivityMain and that
     * list fragment is currently attached.
     */
    private void updateContributedItemInContributionsList(Place updatedPlace){
        if(mContext instanceof ActivityMain){
            FragmentUserPlaces contributionsFragment = (FragmentUserPlaces) ((ActivityMain)mContext).getSupportFragmentManager().findFragmentByTag(FragmentUserPlaces.TAG);
            if(contributionsFragment != null){
                contributionsFragment.onContributedPlaceUpdated(updatedPlace);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Reset in case this object is reused, so the back key can cancel again until a reply
        // arrives.
        isResponse = false;
        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        // Back presses go to handleBackKey, which can cancel the request while it is running.
        mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> handleBackKey(dialog, keyCode, event));
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] must be the endpoint URL; any further arguments are ignored.
        return sendingRequestToServer(params[0]);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Set before dismissing so that a back press during the handling below cannot cancel
            // the task.
            isResponse = true;
            mProgressDialog.dismiss();

            CommonUtilities.log_i(TAG, "onPostExecute() Response: " + result);
            // A null result, from an error or a non-200 status, throws here. The catch below
            // dismisses the dialog and shows the service-down message.
            JSONObject jsonObject = new JSONObject(result);

            // The status is compared as a string, so the server's "1" is success whether it
            // arrives as text or as a number.
            if(jsonObject.getString("status").equalsIgnoreCase("1")){

                String returningId = jsonObject.getString("poi_id");
                // The server's id replaces the local one. The same id is used for the stored
                // place, the image upload record and the timeline entry.
                mPlace.setId(returningId);
                mPlace.setDateModified(DateTimeUtils.getCurrentTimeStamp());

                /*
                    Insert Contributed Item in Database
                 */
                MyApplication.getInstance().getDatabaseHandler().insertOrUpdateContributedPlace(mPlace, DateTimeUtils.getCurrentTimeStamp());

                /*
                    Update Contribution Count
                 */
                Profile profile = DatabaseHandler.getInstance(mContext).getProfile(AppPreferences.getInstance(mContext).getUserId(), null);
                // The steps below run in order. An exception at any step, such as a missing
                // profile, skips the rest and goes to the catch, even though the place has already
                // been stored.
                profile.setContributionsCount(profile.getContributionsCount()+1);
                DatabaseHandler.getInstance(mContext).updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
                ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                updateContributedItemInContributionsList(mPlace);
                // Queue upload of the place images
                startTaskForUploadPOIImages(returningId);

                // The cast requires the task's context to be an Activity.
                CommonUtilities.showToastWithLayout((Activity) mContext, mContext.getString(R.string.str_location_successful_added_alert), R.drawable.location_icon, false);

                String userId = AppPreferences.getInstance(mContext).getUserId();
                String poiId = String.valueOf(returningId);
                // The timeline stores the enum's ordinal, so reordering TimelineDataType would
                // change how existing entries are read.
                int timelineDataType = isEdit ? Timeline.TimelineDataType.EDIT_PLACE.ordinal() : Timeline.TimelineDataType.ADD_PLACE.ordinal();
                String timelineTime = DateTimeUtils.getCurrentTimeStamp();

                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(userId, poiId, timelineDataType, timelineTime));
                FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
                if(fragmentMap != null){
                    // Hides the map's cross icon once the place is saved.
                    fragmentMap.iv_cross.setVisibility(View.GONE);
                }

            } else {
                // A non-success reply is expected to carry an "error" field; without one,
                // getString throws and the service-down toast is shown instead.
                CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Dismissed here as well because an exception can occur before the dismiss at the top
            // of the try.
            mProgressDialog.dismiss();
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_service_temp_down));
        }

    }
}
