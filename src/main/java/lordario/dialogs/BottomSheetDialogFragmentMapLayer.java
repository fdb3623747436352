/*
 * Shows map style and traffic options in a bottom sheet and forwards each choice to a
 * LocationSharingCallback given at construction. onCreateView inflates the layout and marks the
 * saved style with a border. It wires four style thumbnails that each log a Mixpanel event, move
 * the border and send a numeric map type. It also wires a traffic switch and a close label. The
 * same codes join both sides: 10 vibrant, 11 walkabout, 12 night, 13 default, read as the stored
 * preference string and sent as an int on tap. Closing by the label or by dismissal both end in
 * callback.closeSheet.
 */
package lordario.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocationSharingCallback;
import lordario.preferences.AppPreferences;
import lordario.utils.TypeFaceUtils;

/**
 * Fragment Dialog Window for Map Layer;
 */

public class BottomSheetDialogFragmentMapLayer extends BottomSheetDialogFragment {
    /**
     * These public view fields are assigned in onCreateView and are null before it runs.
     */
    public SwitchCompat traffic_update_switch;
    public ImageView map_default;
    public ImageView map_night;
    public ImageView map_vibrant;
    public ImageView map_walkabout;
    public ImageView border_default;
    public ImageView border_map_night;
    public ImageView border_map_vibrant;
    public ImageView border_map_walkabout;
    public TextView tv_map_label;
    public TextView tv_streetView;
    public TextView tv_showTraffic;
    public TextView tv_close;
    /**
     * Every handler below calls this directly, so it must be non-null.
     */
    public LocationSharingCallback locationSharingCallback;
    public FragmentMap fragmentMap;

    public BottomSheetDialogFragmentMapLayer(LocationSharingCallback locationSharingCallback) {
        this.locationSharingCallback = locationSharingCallback;
    }

    /**
     * Hides all four borders, then toggles the given one. Because a border from this set was just
     * hidden, the toggle makes it visible, so the call shows exactly that border. Example:
     * showBorder(border_map_night) leaves only the night border visible.
     */
    private void showBorder(ImageView imageView) {
        border_default.setVisibility(View.GONE);
        border_map_night.setVisibility(View.GONE);
        border_map_vibrant.setVisibility(View.GONE);
        border_map_walkabout.setVisibility(View.GONE);
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_layer_bottom_sheet, container, false);
        traffic_update_switch = view.findViewById(R.id.traffic_update_switch);
        tv_map_label = view.findViewById(R.id.tv_map_label);
        tv_streetView = view.findViewById(R.id.tv_streetView);
        tv_showTraffic = view.findViewById(R.id.tv_showTraffic);
        tv_close = view.findViewById(R.id.tv_close);
        map_default = view.findViewById(R.id.map_default);
        map_night = view.findViewById(R.id.map_night);
        map_vibrant = view.findViewById(R.id.map_vibrant);
        map_walkabout = view.findViewById(R.id.map_walkabout);
        border_default = view.findViewById(R.id.border_default);
        border_map_night = view.findViewById(R.id.border_night);
        border_map_vibrant = view.findViewById(R.id.border_vibrant);
        border_map_walkabout = view.findViewById(R.id.border_walkabout);

        // Any stored value other than 10, 11 or 12 falls back to the default border. So does any
        // exception raised while reading or comparing the stored type.
        try {
                if (AppPreferences.getInstance(getContext()).mapType().equals("10")) {
                    showBorder(border_map_vibrant);
                } else if (AppPreferences.getInstance(getContext()).mapType().equals("11")) {
                    showBorder(border_map_walkabout);
                } else if (AppPreferences.getInstance(getContext()).mapType().equals("12")) {
                    showBorder(border_map_night);
                } else if (AppPreferences.getInstance(getContext()).mapType().equals("13")) {
                    showBorder(border_default);
                } else {
                    showBorder(border_default);
                }
        } catch (Exception e) {
            showBorder(border_default);
        }

        // Runs after the mapType block, and showBorder clears all borders first. The border chosen
        // here from the map mode preference is therefore the one left visible.
        try {
            if (AppPreferences.getInstance(getContext()).getMapMode().equals("10")) {
                showBorder(border_map_vibrant);
            } else if (AppPreferences.getInstance(getContext()).getMapMode().equals("11")) {
                showBorder(border_map_walkabout);
            } else if (AppPreferences.getInstance(getContext()).getMapMode().equals("12")) {
                showBorder(border_map_night);
            } else if (AppPreferences.getInstance(getContext()).getMapMode().equals("13")) {
                showBorder(border_default);
            } else {
                showBorder(border_default);
            }
        } catch (Exception e) {
            showBorder(border_default);
        }


        // Each thumbnail handler logs a "Map Mode" event with one true property naming the button.
        // It then moves the border and sends the matching code. If the put fails, the catch only
        // prints the trace and the event is still tracked.
        map_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MapMode_Button_Day", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Map Mode", jsonObject);
                showBorder(border_default);
                locationSharingCallback.mapType(13);
            }
        });

        // Night thumbnail: sends 12, the same code the stored preference uses to show the night
        // border.
        map_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MapMode_Button_Night", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Map Mode", jsonObject);
                showBorder(border_map_night);
                locationSharingCallback.mapType(12);
            }
        });

        // Vibrant thumbnail: sends 10, matching the vibrant border chosen for a stored "10".
        map_vibrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MapMode_Button_Vibrant", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Map Mode", jsonObject);
                showBorder(border_map_vibrant);
                locationSharingCallback.mapType(10);
            }
        });

        // Walkabout thumbnail: sends 11, matching the walkabout border chosen for a stored "11".
        map_walkabout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MapMode_Button_Walkabout", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Map Mode", jsonObject);
                showBorder(border_map_walkabout);
                locationSharingCallback.mapType(11);
            }
        });

        traffic_update_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes not made by a press, such as the setChecked(true) below that
                // restores the saved state. Restoring therefore neither logs an event nor restarts
                // traffic updates.
                if (!buttonView.isPressed()) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MapMode_Button_Traffic", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Map Mode", jsonObject);
                locationSharingCallback.startTrafficUpdate(isChecked);
            }
        });
        TypeFaceUtils typeFaceUtils = new TypeFaceUtils(getContext());
        typeFaceUtils.setPoppinsMedium500(tv_map_label);
        typeFaceUtils.setPoppinsMedium500(tv_streetView);
        typeFaceUtils.setPoppinsMedium500(tv_showTraffic);
        // Runs after the listener is attached, and relies on the isPressed guard to keep this
        // restore silent. The switch is only ever set to true here, so it keeps the layout's
        // default when traffic is off.
        if (AppPreferences.getInstance(getContext()).isTrafficOn()) {
            traffic_update_switch.setChecked(true);
        }

        // Asks the host to close the sheet instead of dismissing it here.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSharingCallback.closeSheet();
            }

        });

        // Fetched from ActivityMain by tag; the cast expects the fragment registered under that
        // tag to be a FragmentMap.
        fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

        return view;
    }

    /**
     * Forwards dismissal to the same closeSheet the close label uses, so the host is told the
     * sheet closed however it was closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        locationSharingCallback.closeSheet();
    }

}
