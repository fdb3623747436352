package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @brief POJO to hold a reply to a place review
 */
public class Comment implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so a Review built with its default Comment shows empty texts rather
     * than null. commentTime is the server's "yyyy-MM-dd HH:mm:ss" text and stays "" for a reply
     * just posted from this device.
     */
    private String comment = "";
    private String commentTime = "";
    private String userId = "";
    private String userName = "";
    private String userProfileImg = "";

    public Comment() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected Comment(Parcel in) {
        comment = in.readString();
        commentTime = in.readString();
        userId = in.readString();
        userName = in.readString();
        userProfileImg = in.readString();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public String getComment() {
        return comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileImg() {
        return userProfileImg;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfileImg(String userProfileImg) {
        this.userProfileImg = userProfileImg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 5 Strings in the order Comment(Parcel) reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comment);
        dest.writeString(this.commentTime);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userProfileImg);
    }
}
