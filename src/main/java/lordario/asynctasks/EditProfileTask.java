/*
 * Sends the edited profile fields, plus optionally a new or removed profile photo, as a multipart
 * POST in the background, then stores the profile the server returns and leaves the edit screen.
 * onPreExecute shows a progress dialog that the back key cancels until a reply arrives.
 * doInBackground calls sendingRequestToServer, which takes its body from getMultiPartEntity and
 * its reply text from readStream, and onPostExecute parses the reply. The server's copy of the
 * profile, not the submitted mProfile, is saved to the local database and announced through
 * ClassIProfileUpdate. The key listener and onPostExecute share isResponse and mProgressDialog.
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
import com.miratix.tplmaps.FragmentProfileEdit;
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

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.interfaces.ClassIProfileUpdate;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.StringUtils;

/**
 * It is used to update user profile information like name, dob, gender etc,
 * on the server and save into local database.
 */
public class EditProfileTask extends AsyncTask<String, Void, String> {

    private static final String TAG = EditProfileTask.class.getSimpleName();

    /**
     * Edited values to submit; read only while building the request body.
     */
    private Profile mProfile = null;
    private final Context mContext;
    private final FragmentProfileEdit mFragment;
    /**
     * URI of a newly picked photo; null or an empty path resends the current image source.
     */
    private final Uri mUriImage;
    /**
     * When true it takes priority over mUriImage and sends an empty image value.
     */
    private final boolean mIsRemoveProfilePhotoSet;
    private MaterialDialog mProgressDialog;

    private boolean isResponse = false;

    public EditProfileTask(Context context,
                           FragmentProfileEdit fragment,
                           Uri uriImage, boolean isRemoveProfilePhotoSet, Profile profile) {

        this.mContext = context;
        this.mFragment = fragment;
        this.mUriImage = uriImage;
        this.mIsRemoveProfilePhotoSet = isRemoveProfilePhotoSet;
        this.mProfile = profile;
    }

    /**
     * Maps the localized label to the server's English value: a case-insensitive match with the
     * localized male string gives "Male", and any other text, empty included, gives "Female".
     */
    private String getGender(String gender) {
        if (gender.equalsIgnoreCase(mContext.getString(R.string.male))) {
            return "Male";
        } else {
            return "Female";
        }
    }

    /**
     * Builds the form body; profile values go as plain text and only the image part may carry raw
     * bytes.
     */
    private HttpEntity getMultiPartEntity() {
        String user_id = AppPreferences.getInstance(mContext).getUserId();
        MultipartEntityBuilder multiPartContent = MultipartEntityBuilder.create();
        multiPartContent.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        multiPartContent.addPart("user_id", new StringBody(user_id, ContentType.TEXT_PLAIN));
        // Concatenating "" sends a null address, profession or city id as the text "null".
        multiPartContent.addPart("address", new StringBody(mProfile.getAddress() + "", ContentType.TEXT_PLAIN));
        multiPartContent.addPart("name", new StringBody(mProfile.getName(), ContentType.TEXT_PLAIN));
        // dob is left out when it is null or holds the literal text "null", so the server never
        // receives that text as a date.
        if (mProfile.getDob() != null && !mProfile.getDob().equalsIgnoreCase("null")) {
            multiPartContent.addPart("dob", new StringBody(mProfile.getDob() + "", ContentType.TEXT_PLAIN));
        }
        multiPartContent.addPart("gender", new StringBody(getGender(mProfile.getGender()), ContentType.TEXT_PLAIN));
        multiPartContent.addPart("profession", new StringBody(mProfile.getProfession() + "", ContentType.TEXT_PLAIN));
        multiPartContent.addPart("city_id", new StringBody(mProfile.getCityID() + "", ContentType.TEXT_PLAIN));
        multiPartContent.addPart("x", new StringBody(mProfile.getAddressX(), ContentType.TEXT_PLAIN));
        multiPartContent.addPart("y", new StringBody(mProfile.getAddressY(), ContentType.TEXT_PLAIN));
        multiPartContent.addPart("phone", new StringBody(mProfile.getPhone(), ContentType.TEXT_PLAIN));

        multiPartContent.addPart("access_token", new StringBody(AppPreferences.getInstance(mContext).getUserAccessToken(), ContentType.TEXT_PLAIN));

        try {
            // Three cases for profile_image_url: removal sends an empty string, a picked file
            // sends its bytes named after the file, and otherwise the existing image source is
            // resent.
            if (mIsRemoveProfilePhotoSet) {
                multiPartContent.addPart("profile_image_url", new StringBody("", ContentType.TEXT_PLAIN));

            } else {
                if (mUriImage != null && !mUriImage.getPath().isEmpty()) {
                    File imageFile = new File(mUriImage.getPath());
                    multiPartContent.addPart("profile_image_url", new ByteArrayBody(FileUtils.getBytes(imageFile), imageFile.getName()));
                } else {
                    multiPartContent.addPart("profile_image_url", new StringBody(mProfile.getImageSrc(), ContentType.TEXT_PLAIN));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file read failure returns null. sendingRequestToServer then sends no request and
            // returns a null response.
            return null;
        }

        return multiPartContent.build();
    }

    /**
     * Joins reply lines with no separator; an IOException yields null, and the reader is closed in
     * the finally block whenever it was opened.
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
        return response;
    }

    /**
     * Returns the reply text only for HTTP 200; a failed body build, another status or any
     * exception gives null, which onPostExecute turns into the update-failed toast.
     */
    private String sendingRequestToServer() {
        String response = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(URLManager.getInstance(mContext).getServiceUrlEditProfile());
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(25000);
            conn.setConnectTimeout(25000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            HttpEntity postContent = getMultiPartEntity();
            // Returns before anything is written; the finally block still disconnects.
            if (postContent == null) {
                return null;
            }
            conn.setRequestProperty("Connection", "Keep-Alive");

            if (postContent != null) {
                // Length and the multipart Content-Type header with its boundary come from the
                // built entity so they match the bytes written.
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
                conn.disconnect();
            }
        }

        return response;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Reset so each run starts with back-key cancelling enabled.
        isResponse = false;
        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Don't back button press if the progress dialogue is shown
                // and if response is not received.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {

                    // After cancel, AsyncTask skips onPostExecute, so the edit fragment stays open
                    // and nothing is saved locally.
                    if (mProgressDialog.isShowing() && !isResponse) {
                        EditProfileTask.this.cancel(true);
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
        try {
            /**
             * Profile response structure like this
             * "status":"1",
             "data": {
             "userid":"...",
             "name":"...",
             "phone":"...",
             "address":"...",
             "x":"0.0",
             "reviews_count":"0",
             "y":"0.0",
             "checkins_count":"0",
             "email":"...",
             "contributions_count":"0",
             "profession":"Others",
             "city_id":"...",
             "dob":"0000-00-00",
             "gender":"Male",
             "profile_image_url":"img_user.png"
             }
             * */
            isResponse = true;
            // Dismissed before parsing so the dialog closes even when the reply is missing or
            // malformed.
            mProgressDialog.dismiss();
            // A null response makes this throw, which lands in the catch and shows the
            // update-failed toast.
            JSONObject jsonObject = new JSONObject(response);
            // A status other than "1" ends without a toast or navigation, since the dialog is
            // already gone and there is no else branch.
            if (jsonObject.getString("status").equals("1")) {
                JSONObject userObj = jsonObject.getJSONObject("data");
                Profile profile = new Profile();
                profile.setUserId(userObj.getString("userid"));
                profile.setName(userObj.getString("name"));
                profile.setAddress(userObj.getString("address"));
                profile.setAddressX(userObj.getString("x"));
                profile.setAddressY(userObj.getString("y"));
                profile.setImageSrc(userObj.getString("profile_image_url"));
                profile.setEmail(userObj.getString("email"));
                profile.setDob(userObj.getString("dob"));
                profile.setGender(userObj.getString("gender"));
                profile.setProfession(userObj.getString("profession"));
                profile.setPhone(userObj.getString("phone"));
                // Counts arrive as strings and are parsed; a non-numeric count throws before the
                // database write, so nothing is saved and the failure toast appears.
                profile.setReviewsCount(Integer.parseInt(userObj.getString("reviews_count")));
                profile.setCheckinsCount(Integer.parseInt(userObj.getString("checkins_count")));
                profile.setContributionsCount(Integer.parseInt(userObj.getString("contributions_count")));
                // A city_id that StringUtils rejects is stored as -1.
                if (StringUtils.isValidString(userObj.getString("city_id"))) {
                    profile.setCityID(userObj.getString("city_id"));
                } else {
                    profile.setCityID(-1);
                }
                // Saved with the current timestamp before listeners are notified, so they read the
                // updated row.
                MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());

                ClassIProfileUpdate.getInstance().onProfileUpdate();
                // The cast needs mContext to be an Activity; otherwise the exception reaches the
                // catch and shows the failure toast although the profile is already saved.
                CommonUtilities.showToastWithLayout((Activity) mContext,
                        mContext.getString(R.string.str_profile_update_successfully),
                        R.drawable.profile_icon,
                        false);
                MyApplication.sendActionEvent("Profile edit info submit", "Profile_Feature");
                // The fragment finishes, the user activity is popped and the bottom bar is shown
                // again, in that order.
                mFragment.finishProfile();
                ActivityMain.mUserActivityNavigator.popUserActivity();
                ActivityMain.showBottomBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_an_error_occurred_while_updating_profile));
        }

    }
}
