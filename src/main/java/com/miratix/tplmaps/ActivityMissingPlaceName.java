/*
 * Lets the user type a name for a place at coordinates passed in the launching intent, checks a
 * server for nearby places with similar names while they type, and returns the accepted name to
 * the caller. Typing four or more characters schedules inputFinishChecker on the handler, and each
 * new keystroke removes the pending run, so only the last edit within the delay triggers
 * checkPOIDuplication. The check posts the name, coordinates and radius. The response fills the
 * adapter, colours the text field and shows or hides the duplicates label. The done button returns
 * the name as an activity result under key_missing_place_name.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.ListAdapterDuplicatePlaces;
import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.DuplicatePlace;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.StringUtils;

public class ActivityMissingPlaceName extends AppCompatActivity {
    private final static String TAG = ActivityMissingPlaceName.class.getSimpleName();
    /**
     * Request tag passed to cancelAll before each new check, so requests queued under this tag are
     * cancelled before another is sent.
     */
    private final static String SERVICE_REQ_POI_DUPLICATION_CHECK = "request_server_poi_duplication_check";

    /**
     * Search radius sent as the radius parameter with every check.
     */
    private final static int radius = 150;
    private Context context;
    private EditText etMissingPlaceName;
    private ImageView ivDone, ivBack;
    private ProgressBar pbLoadingIndicator;
    private TextView tvPossibleDuplicates;
    private RecyclerView rvDuplicatePlaces;
    private ArrayList<DuplicatePlace> duplicatePlaces;
    private ListAdapterDuplicatePlaces listAdapterDuplicatePlaces;
    /**
     * Refreshed from URLManager at the start of every check, not once at creation.
     */
    private String SERVICE_URL_POI_DUPLICATION_CHECK = null;
    /**
     * Holds the coordinates from the intent and the latest typed name; it is created in onCreate,
     * and both the delayed checker and the callbacks read it.
     */
    private Place place;
    public long delay = 500; // half a second after user stops typing
    /**
     * Set to the current time on every edit long enough to schedule a check; read by
     * inputFinishChecker.
     */
    public long lastTextEdit = 0;
    /**
     * Created with the looper of the thread that constructs the activity; the same instance both
     * posts and removes inputFinishChecker, which the debounce depends on.
     */
    public Handler handler = new Handler();
    private Runnable inputFinishChecker = new Runnable() {
        public void run() {
            // With delay at 500 the threshold works out to lastTextEdit + 500 - 500 =
            // lastTextEdit, so a run posted 500 ms after an edit passes this test.
            if (System.currentTimeMillis() > (lastTextEdit + delay - 500)) {
                // Copies the field's text into the shared place when the run fires, so the server
                // sees the text as it stands at that moment.
                place.setName(etMissingPlaceName.getText().toString());
                checkPOIDuplication(place);
            }
        }
    };

    /**
     * Returns at once when ConnectionUtils reports no connection, leaving progress and styling
     * untouched; otherwise sends the name and position and updates the UI later from the
     * callbacks.
     */
    private void checkPOIDuplication(Place place){
        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)){
            return;
        }

        String text;
        try {
            // The name is URL-encoded as UTF-8 before going into the params; if encoding fails,
            // the text parameter is sent empty.
            text = URLEncoder.encode(place.getName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = "";
        }
        // Getting URL for POI duplication check
        SERVICE_URL_POI_DUPLICATION_CHECK = URLManager.getInstance(this).getUrlPOIDuplicationCheck();
        // Earlier duplication-check requests under the shared tag are cancelled before the new one
        // is built.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(SERVICE_REQ_POI_DUPLICATION_CHECK);
        Map<String, String> params = new HashMap<>();
        // The server's lat takes the place's Y and its lng takes the place's X.
        params.put("lat", String.valueOf(place.getY()));
        params.put("lng", String.valueOf(place.getX()));
        params.put("text", text);
        params.put("radius", String.valueOf(radius));

        CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: URL = " + SERVICE_URL_POI_DUPLICATION_CHECK);
        CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: Request = " + place.getY() + " " + place.getX() + " " + text + " " + radius);

        // The spinner replaces the done button until a callback calls hideProgress, so the name
        // cannot be confirmed while a check is in flight.
        showProgress();
        NetworkCallsHandler.getInstance(this).getResponseForDuplicationCheck(Request.Method.POST, SERVICE_URL_POI_DUPLICATION_CHECK, params, 30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A body without a brace is treated as non-JSON: the field goes back
                            // to black and the label is refreshed, while the adapter keeps its
                            // previous entries.
                            if (response.contains("{")) {
                                CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: Response = " + response);
                                JSONObject jsonObj = new JSONObject(response);
                                CommonUtilities.log_v("POI DUPLICATION RESPONSE", response);

                                // A missing status or data key throws JSONException and is handled
                                // by the catch below.
                                String status = jsonObj.getString("status");
                                JSONArray dataArray = jsonObj.getJSONArray("data");

                                // Only status 1 updates the list; any other status just restores
                                // the done button and leaves the list, colour and label as they
                                // were.
                                if (status.equals("1")) {
                                    ArrayList<DuplicatePlace> duplicatePlaces = getDuplicatePlaceNamesStringList(dataArray);
                                    listAdapterDuplicatePlaces.updateDuplicatePlaces(duplicatePlaces);

                                    hideProgress();
                                    // No matches give green (code 2), an exact match ignoring case
                                    // and surrounding spaces gives red (1), and near matches alone
                                    // give black (0); for example ' cafe one ' against a returned
                                    // 'Cafe One' yields red.
                                    if (duplicatePlaces.isEmpty()) {
                                        updateFieldStyle(2);
                                    } else {
                                        if (isDuplicatePlaceName(place.getName(), duplicatePlaces)){
                                            updateFieldStyle(1);
                                        }else {
                                            updateFieldStyle(0);
                                        }
                                    }

                                    updateDuplicatePlacesLabel();

                                } else {
                                    hideProgress();
                                }
                            }else {
                                hideProgress();
                                updateFieldStyle(0);
                                updateDuplicatePlacesLabel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                            updateFieldStyle(0);
                            updateDuplicatePlacesLabel();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        hideProgress();
                        updateDuplicatePlacesLabel();
                    }
                });
    }

    /**
     * Builds DuplicatePlace entries from the val and address strings of each data element. Any
     * failure stops the loop and returns what was built so far: if the third element lacks
     * address, only the first two are returned.
     */
    private ArrayList<DuplicatePlace> getDuplicatePlaceNamesStringList(JSONArray dataArray) {
        ArrayList<DuplicatePlace> duplicatePlaces = new ArrayList<DuplicatePlace>();

        try {
            for (int i = 0; i < dataArray.length(); i++) {
                String name = ((JSONObject) dataArray.get(i)).getString("val");
                String address = ((JSONObject) dataArray.get(i)).getString("address");

                duplicatePlaces.add(new DuplicatePlace(name, address));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duplicatePlaces;
    }

    /**
     * Shows the done button again and hides the spinner; showProgress does the reverse.
     */
    private void hideProgress() {
        pbLoadingIndicator.setVisibility(View.GONE);
        ivDone.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        context = this;

        etMissingPlaceName = findViewById(R.id.et_missing_place_name);
        pbLoadingIndicator = findViewById(R.id.pb_loading_indicator);
        ivDone = findViewById(R.id.iv_done);
        ivBack = findViewById(R.id.iv_back);
        tvPossibleDuplicates = findViewById(R.id.tv_possible_duplicates);
        rvDuplicatePlaces = findViewById(R.id.recycler_view_duplicate_places);

        duplicatePlaces = new ArrayList<>();

        rvDuplicatePlaces.setLayoutManager(new LinearLayoutManager(context));
        listAdapterDuplicatePlaces = new ListAdapterDuplicatePlaces(context, duplicatePlaces);
        rvDuplicatePlaces.setAdapter(listAdapterDuplicatePlaces);

        tvPossibleDuplicates.setVisibility(View.GONE);

        etMissingPlaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending run on every change debounces the check: only the run
                // posted after the last change survives the delay.
                handler.removeCallbacks(inputFinishChecker);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters schedule a check; shorter text clears the results, stops
                // the spinner, resets the colour to black and hides the label without contacting
                // the server.
                if (s.length() > 3) {
                    lastTextEdit = System.currentTimeMillis();
                    handler.postDelayed(inputFinishChecker, delay);
                } else {
                    listAdapterDuplicatePlaces.clearDuplicatePlaces();
                    hideProgress();
                    updateFieldStyle(0);
                    updateDuplicatePlacesLabel();
                }
            }
        });

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideShowSoftKeyboardFromFocusedView(ActivityMissingPlaceName.this,true);
                String missingPlaceName = etMissingPlaceName.getText().toString();

                // Uses the same more-than-three-character rule as the watcher; a duplicate match
                // does not block confirming.
                if (StringUtils.isValidString(missingPlaceName) && missingPlaceName.length() > 3){
                    Intent intent = new Intent();
                    // Uses the same extra key that onCreate reads to prefill the field.
                    intent.putExtra("key_missing_place_name", missingPlaceName);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    CommonUtilities.toastShort(ActivityMissingPlaceName.this, getString(R.string.str_enter_place_name));
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.hideShowSoftKeyboardFromFocusedView(ActivityMissingPlaceName.this,true);
                finish();
            }
        });
    }

    /**
     * Linear scan comparing trimmed names case-insensitively; it stops at the first match and
     * returns false for an empty list.
     */
    private boolean isDuplicatePlaceName(String missingPlaceName, ArrayList<DuplicatePlace> duplicatePlaces) {
        boolean isDuplicatePlace = false;
        for (DuplicatePlace duplicatePlace : duplicatePlaces){
            if (missingPlaceName.trim().equalsIgnoreCase(duplicatePlace.getName().trim())){
                isDuplicatePlace = true;
                break;
            }
        }

        return isDuplicatePlace;
    }

    private void showProgress() {
        pbLoadingIndicator.setVisibility(View.VISIBLE);
        ivDone.setVisibility(View.GONE);
    }

    private void updateDuplicatePlacesLabel() {

        // The label is visible only while the adapter holds at least one entry.
        if (listAdapterDuplicatePlaces != null && listAdapterDuplicatePlaces.getItemCount() > 0){
            tvPossibleDuplicates.setVisibility(View.VISIBLE);
        }else {
            tvPossibleDuplicates.setVisibility(View.GONE);
        }
    }

    /**
     * Code 0 sets black for neutral text, 1 sets red for an exact duplicate and 2 sets green3 for
     * no duplicates; any other code leaves the colour unchanged.
     */
    private void updateFieldStyle(int operationCode){
        if (operationCode == 0){
            etMissingPlaceName.setTextColor(ContextCompat.getColor(this, R.color.black));
        }else if (operationCode == 1){
            etMissingPlaceName.setTextColor(ContextCompat.getColor(this, R.color.red));
        }else if (operationCode == 2){
            etMissingPlaceName.setTextColor(ContextCompat.getColor(this, R.color.green3));
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Replaces the incoming override with the base context's configuration but keeps its
        // uiMode, so the night-mode setting survives while other values, such as locale, come from
        // the base set in attachBaseContext.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleContextWrapper before the activity uses it;
        // applyOverrideConfiguration later reads from this wrapped base.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_place_name);
        // Registered with MyActivityManager here and removed again in onDestroy.
        MyActivityManager.getInstance().addActivity(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before the prefill below, because setText fires the watcher, which uses the
        // adapter created in initViews.
        initViews();

        place = new Place();
        // Missing coordinates default to 0.
        place.setY(getIntent().getDoubleExtra("key_missing_place_lat", 0));
        place.setX(getIntent().getDoubleExtra("key_missing_place_lng", 0));

        if (getIntent().hasExtra("key_missing_place_name")){
            String missingPlaceName = getIntent().getExtras().getString("key_missing_place_name");

            if (StringUtils.isValidString(missingPlaceName)){
                // setText also fires the watcher, so a prefilled name longer than three characters
                // is checked directly below and again after the delay, with cancelAll called
                // before the second request.
                etMissingPlaceName.setText(missingPlaceName);
                // Moves the cursor to the end of the prefilled text.
                etMissingPlaceName.setSelection(etMissingPlaceName.getText().length());
                place.setName(etMissingPlaceName.getText().toString());
                checkPOIDuplication(place);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground flag in AppPreferences: false on pause and true on resume.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }
}
