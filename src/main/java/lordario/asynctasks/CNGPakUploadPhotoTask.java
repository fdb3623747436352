/*
 * Submits a CNG Pak report on a background thread and, on success, queues its photo for upload
 * under the issue id the server returns. The report is a multipart POST of description,
 * coordinates, report type and access token. onPreExecute shows a progress dialog whose back key
 * cancels the task until a reply arrives. doInBackground runs sendingRequestToServer, which builds
 * the body with getMultiPartEntity and reads the reply with readStream, and onPostExecute parses
 * the JSON reply. The dialog's key listener and onPostExecute share isResponse and
 * mProgressDialog.
 */
package lordario.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miratix.tplmaps.ActivityCNGPakHelper;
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
import java.util.UUID;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.helper.PendingImageHelper;
import lordario.preferences.AppPreferences;
import lordario.structures.app.PendingImage;
import lordario.utils.CommonUtilities;
import lordario.utils.DialogUtils;

/**
 * It is used to upload photo, description, lat and lon of CNG Pak.
 */
public class CNGPakUploadPhotoTask extends AsyncTask<String, Void, String> {

    private static final String TAG = CNGPakUploadPhotoTask.class.getSimpleName();
    private final Context mContext;
    private final int mReportType;
    /**
     * Local path of the photo; null or empty means the report is submitted without queuing any
     * image upload.
     */
    private final String mImagePath;
    /**
     * Supplies lat and lng and is read without a null check; a failure while building the body is
     * caught in sendingRequestToServer and leaves a null response.
     */
    private final Location mLngLat;
    /**
     * Screen finished after a successful submit; may be null.
     */
    private final ActivityCNGPakHelper mWindow;
    private MaterialDialog mProgressDialog;
    private String description;

    /**
     * Set true in onPostExecute once a reply is handled; after that the dialog key listener no
     * longer cancels the task on back presses.
     */
    private boolean isResponse = false;

    public CNGPakUploadPhotoTask(Context context, int reportType, String imagePath,
                                 Location lngLat, String desc, ActivityCNGPakHelper window) {
        this.mContext = context;
        this.mImagePath = imagePath;
        this.mLngLat = lngLat;
        this.description = desc;
        this.mWindow = window;
        this.mReportType = reportType;
    }

    /**
     * Builds the form body in browser-compatible mode; every part is plain text, and no file is
     * attached to this request.
     */
    private HttpEntity getMultiPartEntity() {
        MultipartEntityBuilder multiPartContent = MultipartEntityBuilder.create();
        multiPartContent.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        multiPartContent.addPart("description", new StringBody(description, ContentType.TEXT_PLAIN));
        multiPartContent.addPart("lat", new StringBody(String.valueOf(mLngLat.getLatitude()), ContentType.TEXT_PLAIN));
        multiPartContent.addPart("lng", new StringBody(String.valueOf(mLngLat.getLongitude()), ContentType.TEXT_PLAIN));
        // report_type is sent as its decimal text, e.g. 3 becomes "3".
        multiPartContent.addPart("report_type", new StringBody(mReportType + "", ContentType.TEXT_PLAIN));
        multiPartContent.addPart("access_token", new StringBody(AppPreferences.getInstance(mContext).getUserAccessToken(), ContentType.TEXT_PLAIN));

        return multiPartContent.build();
    }

    /**
     * Wraps the photo as a PendingImage record tagged "cng", with sent status 0 and 0 of
     * totalImages uploaded, keyed to the server's issue id through placeId.
     */
    private PendingImage getPendingImageObject(String placeId, String imagePath, String pendingId, int totalImages) {
        PendingImage pendingImage = new PendingImage();
        pendingImage.setPendingId(pendingId);
        pendingImage.setPlaceId(placeId);
        pendingImage.setPlaceName(mContext.getString(R.string.str_clean_green));
        pendingImage.setPlaceEditType("cng");
        pendingImage.setImageURI(imagePath);
        pendingImage.setImageSentStatus(0);
        pendingImage.setTotalImages(totalImages);
        pendingImage.setUploadedImages(0);
        String userId = AppPreferences.getInstance(mContext).getUserId();
        // A missing user id is stored as an empty string rather than null.
        pendingImage.setUserId((userId != null ? userId : ""));
        pendingImage.setUserAccessToken(AppPreferences.getInstance(mContext).getUserAccessToken());
        return pendingImage;
    }

    /**
     * Reads the whole reply line by line and joins the lines with no separator; a read error
     * yields null, and the finally block closes the reader whenever it was opened.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        String response = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            response = sb.toString();
            CommonUtilities.log_i(TAG, "sendingRequestToServer() Response: " + response);
        } catch (Exception e) {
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
        return response;
    }

    /**
     * Posts the report and returns the reply text only for HTTP 200; any other status or any
     * exception gives null, which onPostExecute turns into the service-down toast.
     */
    private String sendingRequestToServer() {
        String response = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(URLManager.getInstance(mContext).getServiceUrlCNGPakSubmit());
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 25 seconds.
            conn.setReadTimeout(25000);
            conn.setConnectTimeout(25000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            HttpEntity postContent = getMultiPartEntity();
            conn.setRequestProperty("Connection", "Keep-Alive");

            if (postContent != null) {
                // Length and the multipart Content-Type header, which carries the boundary, are
                // taken from the built entity so they match the bytes written.
                conn.addRequestProperty("Content-length", postContent.getContentLength() + "");
                conn.addRequestProperty("X-Lang", (AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en"));
                conn.addRequestProperty(postContent.getContentType().getName(), postContent.getContentType().getValue());

                OutputStream outputStream = conn.getOutputStream();
                postContent.writeTo(conn.getOutputStream());
                outputStream.close();
                conn.connect();
            }

            // Only a 200 reply is read; the body of any other status is discarded.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                response = readStream(in);
            }

        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "sendingRequestToServer() ERROR: " + e.getMessage());
        } finally {
            if (conn != null) {
                // The connection is released on every path, including after an exception.
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Queues the single photo (total of 1) under a fresh random pending id; an exception here is
     * only printed and does not undo the report the server already accepted.
     */
    private void startTaskForUploadCNGPakImages(String placeId) {
        if ((mImagePath != null) && (!mImagePath.isEmpty())) {
            String pendingId = UUID.randomUUID().toString();
            try {
                PendingImage pendingImage = getPendingImageObject(placeId, mImagePath, pendingId, 1);
                PendingImageHelper.uploadImage(mContext, pendingImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        isResponse = false;
        // Created before the request starts, so the dialog is already showing while doInBackground
        // runs.
        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Don't back button press if the progress dialogue is shown
                // and if response is not received.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {

                    // AsyncTask calls onCancelled instead of onPostExecute after cancel, so a
                    // cancelled submit shows no toast and does not finish the window.
                    if (mProgressDialog.isShowing() && !isResponse) {
                        CNGPakUploadPhotoTask.this.cancel(true);
                        mProgressDialog.dismiss();
                    }

                    // The back key is consumed even when nothing is cancelled, so it never closes
                    // the dialog by itself.
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public String doInBackground(String... arg0) {
        // Runs off the main thread; the string arguments are ignored.
        return sendingRequestToServer();
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        CommonUtilities.log_i(TAG, "Post Execute() Response: " + response);
        try {
            /**
             * Response structure same as below mentioned, with status = 1
             * {
             * "status": "1",
             * "message": "Thanks for your help and valuable support.",
             * "issue_id": "1520"
             * }
             */


            isResponse = true;
            // Dismissed before parsing so the dialog closes even when the reply is missing or
            // malformed.
            mProgressDialog.dismiss();


            // A null response makes this throw, which lands in the catch and shows the
            // service-down toast.
            JSONObject jsonObject = new JSONObject(response);
            // Status is compared as the text "1"; any other value shows the reply's error field,
            // and a missing field falls to the catch as well.
            if (jsonObject.getString("status").equals("1")) {
                CommonUtilities.toastShort(mContext, jsonObject.getString("message"));
                // The issue_id from the reply becomes the place id of the queued photo, so the
                // upload starts only after the report exists on the server.
                startTaskForUploadCNGPakImages(jsonObject.getString("issue_id"));
                if (mWindow != null) {
                    mWindow.finish();
                }
            } else {
                CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_service_temp_down));
        }

    }
}
