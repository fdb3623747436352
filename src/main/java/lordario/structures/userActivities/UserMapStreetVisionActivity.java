package lordario.structures.userActivities;

/**
 * Holds the Street Vision scene id of a shared scene. DLManager queues it until the map is ready,
 * and openStreetVisionActivity hands the id to ActivityStreetView as "key_sv_scene_id".
 */
public class UserMapStreetVisionActivity extends BaseUserMapActivity {

    /**
     * Empty until setSceneId is called, so ActivityStreetView never gets a null scene id.
     */
    private String mSceneId = "";

    public UserMapStreetVisionActivity() {
    }

    public String getSceneId() {
        return mSceneId;
    }

    /**
     * A null id is kept as an empty one.
     */
    public void setSceneId(String sceneId) {
        mSceneId = sceneId != null ? sceneId : "";
    }
}
