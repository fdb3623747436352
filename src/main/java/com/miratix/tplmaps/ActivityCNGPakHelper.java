/*
 * Runs a report form in which the user picks one photo, chooses a complaint category from a
 * spinner, types a description and submits them with a Location taken from the launching intent.
 * onCreate reads that Location, builds the views and opens the image picker at once. The picker
 * calls back into onImagesPicked, which passes the first image path to onImagePickResult; that
 * method records the path and sets isPhotoTaken. Submitting needs both a photo and a non-zero
 * catType, which onItemSelected sets, before a CNGPakUploadPhotoTask is started. Activity results,
 * permission results and destruction are all forwarded to the shared HImagePicker instance.
 * getCngContribution fetches coordinates from the server and returns them to the caller as this
 * activity's result.
 */
package com.miratix.tplmaps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.isapanah.awesomespinner.AwesomeSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.ConfigIPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.asynctasks.CNGPakUploadPhotoTask;
import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;

public class ActivityCNGPakHelper extends AppCompatActivity implements
		View.OnClickListener,
		AwesomeSpinner.onSpinnerItemClickListener<String>,
		ClassIImagesPick.ImagePick
{
	/**
	 * Uptime in milliseconds of the last tap on the image container, starting at 0. onClick
	 * compares each tap against it to drop repeated taps.
	 */
	private long mLastClickTime;
	/**
	 * onImagesPicked accepts a result only when it carries this request code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_IMAGE_PICKER = 553;
	private static final long MIN_CLICK_INTERVAL = 300;

	private static final String TAG = ActivityCNGPakHelper.class.getSimpleName();

	private Location mLocation;
	/**
	 * Set only by onImagePickResult after the preview is shown. The submit handler refuses to
	 * upload while it is false.
	 */
	private boolean isPhotoTaken;
	private EditText etDescription;
	private ImageView ivCNGPakPhoto;
	private TextView tvPickImage;
	private String targetUriPath;

	/**
	 * A value of 0 means no category is chosen yet. onItemSelected stores position + 1, so the
	 * first spinner item gives 1.
	 */
	private int catType = 0;
	/**
	 * Path of the picked image, which is handed to the upload task exactly as the picker returned
	 * it.
	 */
	private String takenImagePath;


	// Storage Permissions variables
	public static final int RC_LOCATION_CAMERA_STORAGE_PERMISSION = 902;

	/**
	 * Compresses the bitmap to JPEG at quality 100 and saves it in the CnGPak directory, naming
	 * the file by the current time to the second. It returns null when a file with that name
	 * already exists, so a second call within the same second yields null. It also returns null on
	 * any I/O or other exception.
	 */
	private File getBitmapToFile(Bitmap bitmap) {
		File imageFile = null;
		File file = FileUtils.getCnGPakDirectory(this);

		String currentDate = DateTimeUtils.getCurrentTimeStampInFormat("yyyyMMddHHmmss");
		imageFile = new File(file, "IMG_CnGPak_" + currentDate + ".jpg");
		try {
			// createNewFile returns false when the file already exists, and in that case nothing
			// is written.
			if (!imageFile.createNewFile()) {
				return null;
			}
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The whole image is compressed into memory first, then written to the file in a
			// single write call.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			byte[] bitMapData = byteArrayOutputStream.toByteArray();

			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(bitMapData);
			fos.flush();
			fos.close();
			return imageFile;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}

	}

	private void getBundle() {
			// getParcelableExtra returns null when the extra is absent, and mLocation is later
			// passed to the upload task unchecked.
			mLocation = getIntent().getParcelableExtra("key_longitude");
	}

	/**
	 * Shows a blocking progress dialog and posts the stored user id with a 30-second timeout. When
	 * status is "1" and the data array is non-empty, each entry becomes a Location, and the list
	 * is returned as the activity result before the activity finishes. An empty array only shows a
	 * "no result" toast.
	 */
	private void getCngContribution(){

		final com.afollestad.materialdialogs.MaterialDialog mProgressDialog = DialogUtils.createProgressDialog(this,
                null,
                getString(R.string.dialog_please_wait),
                false,
                true);
        mProgressDialog.show();
		String url = URLManager.getInstance(this).getServiceCngContribution();

		Map<String, String> params = new HashMap<>();
		params.put("userId", AppPreferences.getInstance(this).getUserId());
		// Drops any request still queued under this tag, so only the newest contribution request
		// is outstanding.
		RequestManager.getInstance(this).cancelAllRequestsForTag("request_server_for_cng_contribution");
		NetworkCallsHandler.getInstance(this).getServiceCngContributions(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				mProgressDialog.dismiss();
				Toast.makeText(ActivityCNGPakHelper.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }

			@Override
			public void onSuccess(String response) {
				try {

					JSONObject mainObject = new JSONObject(response);
					if (mainObject.getString("status").equals("1")) {
						JSONArray data = mainObject.getJSONArray("data");
						ArrayList<Location> listCngContribution = new ArrayList<Location>();
						if (data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject singleLocation = (JSONObject) data.get(i);
								// The provider name is left empty; only latitude and longitude are
								// filled from each entry.
								Location loc1 = new Location("");
								loc1.setLatitude(singleLocation.getDouble("lat"));
								loc1.setLongitude(singleLocation.getDouble("lng"));
								listCngContribution.add(loc1);
							}
							recentContribution(listCngContribution);
						} else {
							Toast.makeText(ActivityCNGPakHelper.this,
								getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
						}
						mProgressDialog.dismiss();
					}
				}catch (JSONException e){
					e.printStackTrace();
					mProgressDialog.dismiss();
				}

            }
		});
	}

	/**
	 * The order of this list defines the category codes: catType is the index plus 1, so the
	 * fourth entry (blocked drains) gives catType 4.
	 */
	private List<String> getComplaintTypes(Context context) {
		List<String> list = new ArrayList<>();
		list.add(context.getString(R.string.str_cng_ct_cleanliness));
		list.add(context.getString(R.string.str_cng_ct_non_collection_of_waste));
		list.add(context.getString(R.string.str_cng_ct_waste_bin_overflow));
		list.add(context.getString(R.string.str_cng_ct_blocked_drains));
		list.add(context.getString(R.string.str_cng_ct_construction_material));
		list.add(context.getString(R.string.str_cng_ct_industrial_pollution));
		list.add(context.getString(R.string.str_cng_ct_forrest_cutting));
		list.add(context.getString(R.string.str_cng_ct_general_complaint));
		return list;
	}

	private String getCustomDirectoryPath(Context context) {
		return FileUtils.getTPLMapsDirectoryPath(context);
	}

	/**
	 * Wires the toolbar, the click listeners and the category spinner. The spinner is laid out
	 * right-to-left when Urdu is enabled in preferences. The method ends by opening the picker, so
	 * the user is asked for a photo as soon as the screen appears.
	 */
	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_cngpak);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		etDescription = (EditText) findViewById(R.id.et_cngpak_description);
		ivCNGPakPhoto = (ImageView) findViewById(R.id.iv_cng_pak);
		View container = findViewById(R.id.container_cng_pak_image);
		container.setOnClickListener(this);
		Button btnSubmit = (Button) findViewById(R.id.btn_cngpak_submit);
		btnSubmit.setOnClickListener(this);
		AwesomeSpinner spnCNGType = (AwesomeSpinner) findViewById(R.id.spn_cng_select);
		// setLayoutDirection exists only from API 17, so older devices keep the default direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			spnCNGType.setLayoutDirection(AppPreferences.getInstance(this).isUrduEnabled() ?
					View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}
		List<String> listCatType = getComplaintTypes(spnCNGType.getContext());
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listCatType);
		spnCNGType.setAdapter(adapter);
		spnCNGType.setOnSpinnerItemClickListener(this);
		tvPickImage = (TextView) findViewById(R.id.tv_pick_image);
		onPickClick();
	}

	/**
	 * Returns the locations under the extra key "list" with RESULT_OK and closes the screen.
	 */
	private void recentContribution(ArrayList<Location> locations){
		Intent data = new Intent();
		data.putParcelableArrayListExtra("list", locations);
		setResult(RESULT_OK,data);
		finish();
	}

	/**
	 * Replaces the incoming override with the base context's configuration and keeps only the
	 * caller's uiMode. Because the base context is the one wrapped in attachBaseContext, its
	 * locale settings are kept while day/night mode still follows the override.
	 */
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// All resources of this activity are resolved through the context returned by
		// LocaleContextWrapper.wrap.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker singleton receives every activity result and filters it itself; this screen
		// acts on picks only through onImagesPicked.
		HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.container_cng_pak_image:
				// Debounce example: taps at uptime 1000 and 1200 ms give a difference of 200,
				// which is at most 300, so the second tap is ignored. mLastClickTime is updated
				// even for ignored taps, so a steady run of fast taps stays ignored.
				long nowTime = SystemClock.uptimeMillis();
				long lastClickTimeDiff = nowTime - mLastClickTime;
				mLastClickTime = nowTime;
				if (lastClickTimeDiff <= MIN_CLICK_INTERVAL) {
					return;
				}
				onPickClick();
				break;

			case R.id.btn_cngpak_submit:
				// The checks run in order: a missing photo is reported first, and the category is
				// checked only after a photo exists.
				if(!isPhotoTaken){
					CommonUtilities.toastShort(ActivityCNGPakHelper.this, getString(R.string.str_add_photo));
					return;
				}else if(catType == 0){
					CommonUtilities.toastShort(ActivityCNGPakHelper.this, getString(R.string.str_add_compaint_type));
					return;
				}
				if(ConnectionUtils.isInternetConnectionAvailable(ActivityCNGPakHelper.this,true)) {
					// The task receives the category code, the image path, the Location from the
					// intent and the current description text. This activity is passed both as the
					// first and the last argument.
					CNGPakUploadPhotoTask uploadPhotoTask = new CNGPakUploadPhotoTask(this, catType, takenImagePath, mLocation, etDescription.getText().toString(), this);
					uploadPhotoTask.execute();
					MyApplication.sendActionEvent("CnGPak report submission","CnG_Feature");
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cngpak_helper);
		// The screen is locked to portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The Location is read before the views are built, and building the views opens the
		// picker.
		getBundle();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cng_form, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the shared picker instance release whatever it holds for this activity.
		HImagePicker.getInstance().onDestroy();
	}

	/**
	 * Decodes the file at full size for the preview. The path and the flag are stored only after
	 * the preview and the label have been updated, so an exception before that point keeps their
	 * earlier values.
	 */
	public void onImagePickResult(String imagePath) {
		try {
			File imgFile = new File(imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			ivCNGPakPhoto.setImageBitmap(bitmap);
			tvPickImage.setText(getString(R.string.str_pick_image_cng_pak_new));
			isPhotoTaken = true;
			takenImagePath = imagePath;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> images,boolean wholeSelection) {
		if (requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == RESULT_OK) {
			// Only the first image is read; the picker is configured in onPickClick with a limit
			// of 1.
			onImagePickResult(images.get(0).getPath());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onDismissed(boolean b) {

	}

	/**
	 * Expects at least four grant results in a fixed order: location, camera and two storage
	 * entries. If any of them is denied and, on API 23 and later, none of the four permissions
	 * would show a rationale, a dialog is shown that offers to open the settings. Below API 23 no
	 * dialog is shown.
	 */
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == RC_LOCATION_CAMERA_STORAGE_PERMISSION) {
			// received result for LOCATION_CAMERA_AND_STORAGE_PERMISSION
			if ((grantResults[0] != PackageManager.PERMISSION_GRANTED) ||
					(grantResults[1] != PackageManager.PERMISSION_GRANTED) ||
					(grantResults[2] != PackageManager.PERMISSION_GRANTED) ||
					(grantResults[3] != PackageManager.PERMISSION_GRANTED)) {
				boolean showLocationRationale = false;
				boolean showCameraRationale = false;
				boolean showStorageRationale = false;
				boolean showStorageRationale2 = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					showLocationRationale = shouldShowRequestPermissionRationale(permissions[0]);
					showCameraRationale = shouldShowRequestPermissionRationale(permissions[1]);
					showStorageRationale = shouldShowRequestPermissionRationale(permissions[2]);
					showStorageRationale2 = shouldShowRequestPermissionRationale(permissions[3]);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& !showLocationRationale && !showCameraRationale && !showStorageRationale && !showStorageRationale2) {
					String message = getString(R.string.reason_cng_camera_required_permissions);
					AppUtils.dialogReasonPermissionSettings(this, message, new String[]{getString(R.string.go_to_settings),
							getString(R.string.dismiss)});
				}
			}
		}
	}

	/**
	 * Configures the shared picker for a single image from folders with the camera option hidden,
	 * rooted at the TPLMaps directory. Results are sent back to this activity, and the layout is
	 * right-to-left when Urdu is enabled.
	 */
	public void onPickClick() {
		HImagePicker.getInstance()
				.config(
						new ConfigIPicker(this)
								.setLayoutDirection((AppPreferences.getInstance(this).isUrduEnabled() ? "rtl" : "ltr"))
								.setListener(this)
								.setLimit(1)
								.setShowCamera(false)
								.setFolderModeTrue()
								.setDirPath(getCustomDirectoryPath(this)))
				.load();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are passed to the picker singleton so that it can continue its own
		// request.
		HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onItemSelected(int position, String itemAtPosition) {	// starting with 1
		// Shifts the zero-based spinner position up by one, so that 0 stays reserved for "nothing
		// selected".
		catType =  position + 1;
	}
}
