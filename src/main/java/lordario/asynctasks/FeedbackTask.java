/*
 * Posts a user's feedback form to a server as a multipart POST on a background thread, while
 * showing a progress dialog that the back key can cancel. onPreExecute builds the dialog,
 * doInBackground sends the text fields from getMultiPartEntity to the URL given to execute, and
 * onPostExecute parses the JSON reply. On status "1" it shows a thank-you toast, queues any picked
 * images through PendingImageHelper under the returned id, and backs out of the ActivityFeedback
 * screen; otherwise it shows the server's error text. The isResponse flag is shared by the key
 * listener and onPostExecute, so a late back press cannot cancel a finished task.
 */
package lordario.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.model.Image;
import com.miratix.tplmaps.ActivityFeedback;
import com.miratix.tplmaps.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import lordario.helper.PendingImageHelper;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Feedback;
import lordario.structures.app.PendingImage;
import lordario.utils.CommonUtilities;
import lordario.utils.DialogUtils;

public class FeedbackTask extends AsyncTask<String, Void, String> {

    /**
     * Joins image paths into the one string stored on the PendingImage; for paths a and b the
     * result is "a;b".
     */
    public static final String PATH_SEPERATOR = ";";
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private final LayoutInflater layoutInflaterToast;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or by the back key, so it is null
     * until execute runs.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Picked images keyed by the view tags in ActivityFeedback.arrAddPhotoParentViewTags. Only
     * keys found in that array are uploaded, and they go in that array's order.
     */
    private final HashMap<String, Image> mHmUriImages;
    private final Feedback mFeedback;
    /**
     * Set true when onPostExecute starts, so the back-key handler stops cancelling the task or
     * dismissing the dialog.
     */
    private boolean isResponse = false;


    /**
     * The context is later cast to both Activity and ActivityFeedback in onPostExecute, so it must
     * be an ActivityFeedback instance.
     */
    public FeedbackTask(Context context, HashMap<String, Image> hmUriImages, Feedback feedback, LayoutInflater layoutInflaterToast) {
        mContext = context;
        mHmUriImages = hmUriImages;
        mFeedback = feedback;
        this.layoutInflaterToast = layoutInflaterToast;

    }

    /**
     * Builds the request body from the Feedback fields plus the stored access token, all as
     * plain-text parts. No image bytes go in this body; images are queued separately once the
     * server accepts the feedback.
     */
    private HttpEntity getMultiPartEntity() {
        
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // The "" + prefix turns a null user id or email into the text "null" rather than passing
        // null to StringBody.
        builder.addPart("userid", new StringBody("" + mFeedback.getUserId(), ContentType.TEXT_PLAIN));
        builder.addPart("email", new StringBody("" + mFeedback.getEmail(), ContentType.TEXT_PLAIN));
        builder.addPart("name", new StringBody(mFeedback.getName(), ContentType.TEXT_PLAIN));
        builder.addPart("feedback_text", new StringBody(mFeedback.getFeedbacktext(), ContentType.TEXT_PLAIN));
        builder.addPart("mac_address", new StringBody(mFeedback.getDeviceId(), ContentType.TEXT_PLAIN));
        builder.addPart("device_details", new StringBody(mFeedback.getDeviceDetails(), ContentType.TEXT_PLAIN));
        builder.addPart("access_token", new StringBody(AppPreferences.getInstance(mContext).getUserAccessToken(), ContentType.TEXT_PLAIN));

        CommonUtilities.log_i(TAG, "getMultiPartEntity() Feedback: " + builder.toString());

        return builder.build();

    }

    /**
     * Packs what PendingImageHelper needs to upload the feedback images later. Sent status and
     * uploaded count start at zero, the place name is the localized feedback label, and a missing
     * stored user id becomes an empty string.
     */
    private PendingImage getPendingImageObject(String placeId, String placeEditType, String imageUri, String pendingId, int totalImages) {

        PendingImage pendingImage = new PendingImage();

        pendingImage.setPendingId(pendingId);
        pendingImage.setPlaceId(placeId);
        pendingImage.setPlaceName(mContext.getString(R.string.drawer_item_feedback));
        pendingImage.setPlaceEditType(placeEditType);
        pendingImage.setImageURI(imageUri);
        pendingImage.setImageSentStatus(0);
        pendingImage.setTotalImages(totalImages);
        pendingImage.setUploadedImages(0);
        String userId = AppPreferences.getInstance(mContext).getUserId();
        pendingImage.setUserId(userId != null ? userId : "");
        pendingImage.setUserAccessToken(AppPreferences.getInstance(mContext).getUserAccessToken());
        return pendingImage;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so line breaks in the
     * reply are dropped. Returns null if reading throws.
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
        } catch (IOException e) {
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
     * Opens a POST to urlString with 25-second connect and read timeouts, writes the multipart
     * body, and returns the body text only for HTTP 200. Any other status, or any exception,
     * yields null, and onPostExecute then fails to parse it.
     */
    private String sendingRequestToServer(String urlString) {
        String result = null;
        HttpURLConnection connection = null;

        try {

            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(25000);
            connection.setConnectTimeout(25000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            HttpEntity httpEntity = getMultiPartEntity();

            // Length and content type (which carries the multipart boundary) are copied from the
            // entity so the server can split the parts. X-Lang is "ur" when Urdu is enabled in
            // AppPreferences, else "en".
            connection.setRequestProperty("Connection", "Keep-Alive");
            if (httpEntity != null) {
                connection.addRequestProperty("Content-length", httpEntity.getContentLength() + "");
                connection.addRequestProperty("X-Lang", AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en");
                connection.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());
            }

            OutputStream os = connection.getOutputStream();
            try {
                if (httpEntity != null) {
                    httpEntity.writeTo(connection.getOutputStream());
                }
            } finally {
                os.close();
            }
            connection.connect();

            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives or the read timeout passes.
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

    /**
     * Returns at once when no images were picked. Otherwise it walks the tag array in order, skips
     * tags with no image or a null path, and joins the rest with PATH_SEPERATOR. For example,
     * images under the first and third tags give "p1;p3" with a count of 2. A fresh UUID serves as
     * the batch's pending id, and exceptions are printed and swallowed so the feedback result
     * still stands.
     */
    private void startTaskForUploadFeedbackImages(String placeId) {


        if (mHmUriImages == null || mHmUriImages.size() <= 0) {
            return;
        }

        String pendingId = UUID.randomUUID().toString();

        try {

            StringBuilder images = new StringBuilder();
            int countImage = 0;
            for (String KEY :
                    ActivityFeedback.arrAddPhotoParentViewTags) {

                if (mHmUriImages.containsKey(KEY)) {
                    String imagePath = mHmUriImages.get(KEY).getPath();
                    if (imagePath == null) {
                        continue;
                    }
                    if (countImage == 0) {
                        images.append(imagePath);
                    } else {
                        images.append(PATH_SEPERATOR).append(imagePath);
                    }
                    countImage++;
                }
            }

            int totalImage = countImage;
            PendingImage pendingImage = getPendingImageObject(placeId, "feedback", images.toString(), pendingId, totalImage);


            PendingImageHelper.uploadImage(mContext, pendingImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Reset so that a back press counts as a cancel until this run gets its response.
        isResponse = false;

        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a back press that was not cancelled is handled. While the dialog shows and
                // no response has arrived, it cancels the task with interruption and closes the
                // dialog; either way, returning true consumes the press.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.isCanceled() == false) {

                    if (mProgressDialog.isShowing() && !isResponse) {
                        FeedbackTask.this.cancel(true);
                        mProgressDialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only the first argument is used as the endpoint, so execute must be given at least one
     * string.
     */
    @Override
    public String doInBackground(String... urlAddress) {

        return sendingRequestToServer(urlAddress[0]);
    }


    /**
     * Skipped if the task was cancelled. A null response makes the JSONObject constructor throw,
     * and the catch then only dismisses the dialog, with no message.
     */
    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        try {

            isResponse = true;
            mProgressDialog.dismiss();
            CommonUtilities.log_i(TAG, "onPostExecute() Response: " + response);

            JSONObject objParent = new JSONObject(response);
            // Status is compared case-insensitively with "1". Any other value shows the server's
            // "error" string as a long toast, and a missing key throws into the catch.
            if (objParent.getString("status").equalsIgnoreCase("1")) {

                CommonUtilities.showToastWithLayout((Activity) mContext, mContext.getString(R.string.str_thanks_for_feedback_alert), R.drawable.feedback_icon, false);
                // Images are queued only after the server returns the new feedback id, which
                // becomes the PendingImage place id; the screen is then closed.
                startTaskForUploadFeedbackImages(objParent.getString("id"));
                ((ActivityFeedback) mContext).onBackPressed();

            } else {
                CommonUtilities.toastLong(mContext, objParent.getString("error"));

            }

        } catch (Exception e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
        }

    }

}
