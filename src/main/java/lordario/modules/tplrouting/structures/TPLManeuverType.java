/*
 * Maps maneuver codes, kept as strings, to a turn icon resource and a text label for drawing route
 * directions. The constructor picks one of two icon themes and fills a single map once, and
 * getManeuverItem then answers lookups from that map. Both themes load the same 25 keys, a mix of
 * signed numeric codes such as "-2" and named codes such as "esriDMTDepart", with matching labels,
 * so only the drawables differ between them. Nothing refills the map after construction, so the
 * theme is fixed for the life of each instance.
 */
package lordario.modules.tplrouting.structures;

import com.miratix.tplmaps.R;

import java.util.HashMap;

public class TPLManeuverType {

    /**
     * One map entry, pairing a drawable resource id with its label. It is an inner, non-static
     * class, so each value is built inside this object's init methods, and the setters return this
     * so an entry can be built in one chained expression.
     */
    public class ESRIManeuverItemValue {

        private String desc;
        private int resId;

        public int getResId() {
            return resId;
        }

        public ESRIManeuverItemValue setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public ESRIManeuverItemValue setResId(int resId) {
            this.resId = resId;
            return this;
        }
    }

    /**
     * Keyed by maneuver code. It is final and created at declaration, so it exists before the
     * constructor calls setIconsType.
     */
    private final HashMap<String, ESRIManeuverItemValue> mHmManeuvers  = new HashMap<>();

    /**
     * Fills the map right away, so lookups work as soon as the object exists; no other method
     * changes the theme later.
     */
    public TPLManeuverType(int iconsType) {
        setIconsType(iconsType);
    }

    // 1 selects the light icon set, anything else the dark one
    private void setIconsType(int iconsType) {
        if (iconsType == 1) {
            initLightItemList();
        } else {
            initDarkItemList();
        }
    }

    /**
     * Light theme, where most arrows use the *_white drawables. Several codes share one icon: "0",
     * "esriDMTFerry", "esriDMTHighwayChange" and "esriDMTEndOfFerry" all show turn_straight_white,
     * and "-1" and "-2" both show turn_left_white, so the icon alone does not tell these maneuvers
     * apart.
     */
    private void initLightItemList() {
        if (mHmManeuvers == null) {
            return;
        }
        // Clearing first makes the load replace the map's contents rather than merge with them.
        // HashMap.put would overwrite matching keys anyway, but clear also drops any key the new
        // set lacks.
        mHmManeuvers.clear();
        mHmManeuvers.put("esriDMTUnknown", new ESRIManeuverItemValue().setResId(R.drawable.ic_turn_unknown).setDesc("Unknown"));
        // Keys are strings even for numeric codes, so a caller holding an int must look it up as
        // its decimal text, for example -2 as "-2".
        mHmManeuvers.put("4", new ESRIManeuverItemValue().setResId(R.drawable.ic_place_red).setDesc("Arrive at stop"));
        mHmManeuvers.put("0", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_white).setDesc("Go straight"));
        mHmManeuvers.put("-1", new ESRIManeuverItemValue().setResId(R.drawable.turn_left_white).setDesc("Bear left"));
        mHmManeuvers.put("1", new ESRIManeuverItemValue().setResId(R.drawable.turn_right_white).setDesc("Bear right"));
        mHmManeuvers.put("-2", new ESRIManeuverItemValue().setResId(R.drawable.turn_left_white).setDesc("Turn left"));
        mHmManeuvers.put("2", new ESRIManeuverItemValue().setResId(R.drawable.turn_right_white).setDesc("Turn right"));
        mHmManeuvers.put("-3", new ESRIManeuverItemValue().setResId(R.drawable.turn_sharpleft).setDesc("Make sharp left"));
        mHmManeuvers.put("3", new ESRIManeuverItemValue().setResId(R.drawable.turn_sharpright_white).setDesc("Make sharp right"));
        mHmManeuvers.put("7", new ESRIManeuverItemValue().setResId(R.drawable.uturn_right_white).setDesc("Make a U-turn"));
        mHmManeuvers.put("-7", new ESRIManeuverItemValue().setResId(R.drawable.turn_keepleft_white).setDesc("Turn left and then turn left"));
        mHmManeuvers.put("esriDMTTurnRightRight", new ESRIManeuverItemValue().setResId(R.drawable.turn_keepright_white).setDesc("Turn right and then turn right"));
        mHmManeuvers.put("esriDMTTurnLeftRight", new ESRIManeuverItemValue().setResId(R.drawable.turn_leftandright_white).setDesc("Turn left and then turn right"));
        mHmManeuvers.put("esriDMTTurnRightLeft", new ESRIManeuverItemValue().setResId(R.drawable.turn_rightandleft_white).setDesc("Turn right and then turn left"));
        mHmManeuvers.put("esriDMTFerry", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_white).setDesc("Take ferry"));
        mHmManeuvers.put("6", new ESRIManeuverItemValue().setResId(R.drawable.turn_roundabout_white).setDesc("Take roundabout"));
        mHmManeuvers.put("esriDMTHighwayMerge", new ESRIManeuverItemValue().setResId(R.drawable.turn_merge_highway_left_white).setDesc("Merge to highway"));
        mHmManeuvers.put("esriDMTHighwayExit", new ESRIManeuverItemValue().setResId(R.drawable.turn_exit_highway_left_white).setDesc("Exit highway"));
        mHmManeuvers.put("esriDMTHighwayChange", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_white).setDesc("Go on another highway"));
        mHmManeuvers.put("9", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkcenter_white).setDesc("At fork keep center"));
        mHmManeuvers.put("-8", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkleft_white).setDesc("At fork keep left"));
        mHmManeuvers.put("8", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkright_white).setDesc("At fork keep right"));
        mHmManeuvers.put("esriDMTDepart", new ESRIManeuverItemValue().setResId(R.drawable.ic_turn_start).setDesc("Depart"));
        mHmManeuvers.put("esriDMTTripItem", new ESRIManeuverItemValue().setResId(R.drawable.ic_turn_start).setDesc("Trip planning item"));
        mHmManeuvers.put("esriDMTEndOfFerry", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_white).setDesc("End of ferry"));
    }

    /**
     * Dark theme, which mostly uses the *_new drawables plus a few without that suffix, such as
     * turn_sharpleft, turn_exit_highway, turn_unknown and turn_start. The labels match the light
     * set key for key, and both themes use ic_place_red for "4" and turn_sharpleft for "-3".
     */
    private void initDarkItemList() {
        if (mHmManeuvers == null) {
            return;
        }
        // As in the light set, clearing first leaves the map holding exactly these 25 entries.
        mHmManeuvers.clear();
        mHmManeuvers.put("4", new ESRIManeuverItemValue().setResId(R.drawable.ic_place_red).setDesc("Arrive at stop"));
        mHmManeuvers.put("0", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_new).setDesc("Go straight"));
        mHmManeuvers.put("-1", new ESRIManeuverItemValue().setResId(R.drawable.turn_keepleft_new).setDesc("Bear left"));
        mHmManeuvers.put("1", new ESRIManeuverItemValue().setResId(R.drawable.turn_keepright_new).setDesc("Bear right"));
        mHmManeuvers.put("-2", new ESRIManeuverItemValue().setResId(R.drawable.turn_left_new).setDesc("Turn left"));
        mHmManeuvers.put("2", new ESRIManeuverItemValue().setResId(R.drawable.turn_right_new).setDesc("Turn right"));
        mHmManeuvers.put("-3", new ESRIManeuverItemValue().setResId(R.drawable.turn_sharpleft).setDesc("Make sharp left"));
        mHmManeuvers.put("3", new ESRIManeuverItemValue().setResId(R.drawable.turn_sharpright_new).setDesc("Make sharp right"));
        mHmManeuvers.put("7", new ESRIManeuverItemValue().setResId(R.drawable.uturn_right_new).setDesc("Make a U-turn"));
        mHmManeuvers.put("-7", new ESRIManeuverItemValue().setResId(R.drawable.turn_leftandleft_new).setDesc("Turn left and then turn left"));
        mHmManeuvers.put("9", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkcenter_new).setDesc("At fork keep center"));
        mHmManeuvers.put("-8", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkleft_new).setDesc("At fork keep left"));
        mHmManeuvers.put("8", new ESRIManeuverItemValue().setResId(R.drawable.turn_forkright_new).setDesc("At fork keep right"));
        mHmManeuvers.put("6", new ESRIManeuverItemValue().setResId(R.drawable.turn_roundabout_new).setDesc("Take roundabout"));
        mHmManeuvers.put("esriDMTUnknown", new ESRIManeuverItemValue().setResId(R.drawable.turn_unknown).setDesc("Unknown"));
        mHmManeuvers.put("esriDMTTurnRightRight", new ESRIManeuverItemValue().setResId(R.drawable.turn_rightandright_new).setDesc("Turn right and then turn right"));
        mHmManeuvers.put("esriDMTTurnLeftRight", new ESRIManeuverItemValue().setResId(R.drawable.turn_leftandright_new).setDesc("Turn left and then turn right"));
        mHmManeuvers.put("esriDMTTurnRightLeft", new ESRIManeuverItemValue().setResId(R.drawable.turn_rightandleft_new).setDesc("Turn right and then turn left"));
        mHmManeuvers.put("esriDMTFerry", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_new).setDesc("Take ferry"));
        mHmManeuvers.put("esriDMTHighwayMerge", new ESRIManeuverItemValue().setResId(R.drawable.turn_merge_highway_new).setDesc("Merge to highway"));
        mHmManeuvers.put("esriDMTHighwayExit", new ESRIManeuverItemValue().setResId(R.drawable.turn_exit_highway).setDesc("Exit highway"));
        mHmManeuvers.put("esriDMTHighwayChange", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_new).setDesc("Go on another highway"));
        mHmManeuvers.put("esriDMTDepart", new ESRIManeuverItemValue().setResId(R.drawable.turn_start).setDesc("Depart"));
        mHmManeuvers.put("esriDMTTripItem", new ESRIManeuverItemValue().setResId(R.drawable.turn_start).setDesc("Trip planning item"));
        mHmManeuvers.put("esriDMTEndOfFerry", new ESRIManeuverItemValue().setResId(R.drawable.turn_straight_new).setDesc("End of ferry"));
    }

    /**
     * Plain HashMap lookup that returns null for any key not loaded, such as "5", an empty string
     * or null, so callers must check the result before calling getResId. Worked example: with
     * theme 1, getManeuverItem("-2").getResId() gives R.drawable.turn_left_white; with any other
     * theme the same call gives R.drawable.turn_left_new.
     */
    public ESRIManeuverItemValue getManeuverItem(String key) {
        return mHmManeuvers.get(key);
    }
}
