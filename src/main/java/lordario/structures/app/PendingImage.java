/*
 * Plain holder for an image URI string, a user id and access token, a place id, name and edit
 * type, creation and modification dates, a sent status and two image counts. No field has an
 * initializer, so strings are null and ints are 0 until set. Dates and sent status have setters
 * only.
 */
package lordario.structures.app;

public class PendingImage {
    /**
     * Fixed type strings. setPlaceEditType accepts any string and does not check it against these.
     */
    public static final String TYPE_ADD_POI = "addpoi";
    public static final String TYPE_EDIT_POI = "editpoi";
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_CNG_PAK = "cng";
    private String imageURI;
    private String dateCreated;
    private String dateModified;
    private String userAccessToken;
    private String userId;
    private int totalImages;
    private int imageSentStatus;
    private String pendingId;
    private String placeId;
    private String placeName;
    private String placeEditType;
    /**
     * uploadedImages and totalImages are separate ints, and nothing here keeps uploadedImages at
     * or below totalImages.
     */
    private int uploadedImages;

    /**
     * Returns the single imageURI string held in the object.
     */
    public String getImagesURI() {
        return imageURI;
    }

    public String getPendingId() {
        return pendingId;
    }

    public String getPlaceEditType() {
        return placeEditType;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public int getUploadedImages() {
        return uploadedImages;
    }

    public String getUserAccessToken() {
        return userAccessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setImageSentStatus(int imageSentStatus) {
        this.imageSentStatus = imageSentStatus;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }

    public void setPendingId(String pendingId) {
        this.pendingId = pendingId;
    }

    public void setPlaceEditType(String placeEditType) {
        this.placeEditType = placeEditType;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public void setUploadedImages(int uploadedImages) {
        this.uploadedImages = uploadedImages;
    }

    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
