package lordario.structures.app;

import java.io.Serializable;

/**
 * @brief POJO to hold one photo of a place and the user who added it
 */
public class PlaceImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Strings start null and isSpammed false until set. userId stays null for an image whose
     * response had no user, which callers check before reading the spam flag.
     */
    private String imageId;
    private String imageUrl;
    private String imageUrlThumb;
    private String userId;
    private String userName;
    private String userProfileImageUrl;
    private boolean isSpammed;

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlThumb() {
        return imageUrlThumb;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSpammed() {
        return isSpammed;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlThumb(String imageUrlThumb) {
        this.imageUrlThumb = imageUrlThumb;
    }

    public void setSpammed(boolean spammed) {
        isSpammed = spammed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }
}
