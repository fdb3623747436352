/*
 * Holds one place record as mapped by Gson from JSON keys, plus extra display, favourite and
 * contribution fields that only the setters fill. The type moves between Android components as a
 * Parcel: the private Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and copy() runs that round trip to produce an independent object. Coordinates, counts and
 * the ids are kept in one form and converted on access: x and y as strings parsed by the getters,
 * id and fkey as longs returned as strings. Setting a positive rating or review count clears the
 * flag that marks review-count data as still needed.
 */
package lordario.structures.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import lordario.utils.StringUtils;

/**
 * It implements both Parcelable and Serializable. Only the Parcel path is written out here, and it
 * carries a fixed subset of the fields.
 */
public class Place implements Parcelable, Serializable {
	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("fkey")
	private Long fkey;

	@Expose
	@SerializedName("type")
	private String type;

	/**
	 * The "parent", "parent1", "parent2" and "parent3" keys are mapped to subArea, area, cityName
	 * and province. A new key must be added to writeToParcel and to the Parcel constructor, at the
	 * same position in both, or it is lost on copy.
	 */
	@Expose
	@SerializedName("parent1")
	private String area;

	@Expose
	@SerializedName("parent3")
	private String province;

	@Expose
	@SerializedName("subcat_name")
	private String subCategoryName;

	@Expose
	@SerializedName("subcat_id")
	private Integer subCategoryId;

	@Expose
	@SerializedName("cat_id")
	private String categoryId;

	@Expose
	@SerializedName("cat_name")
	private String categoryName;

	private String ratingValue;

	private String scalerank;

	private String reviewsCount;

	private String photosCount;

	/**
	 * Starts at 1 and is set to 0 by setRatingValue or setReviewsCount when they get a positive
	 * value. None of the setters shown here set it back to 1 except a direct call to
	 * setIsNeedToFetchReviewsCountData.
	 */
	private int isNeedToFetchReviewsCountData;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("icon")
	private String icon;

	@Expose
	@SerializedName("locname_ur")
	private String name_ur;

	@Expose
	@SerializedName("parent2")
	private String cityName;

	@Expose
	@SerializedName("country")
	private String country;

	private Integer cityID;

	@Expose
	@SerializedName("parent")
	private String subArea;

	@Expose
	@SerializedName("address")
	private String address;

	@Expose
	@SerializedName("address_ur")
	private String address_ur;

	/**
	 * This field is separate from reviewsCount. It is not written to the Parcel and it never
	 * affects the fetch flag.
	 */
	private String review_count;

	private String timeDistance;

	private String phone;

	/**
	 * "lng" maps to x and "lat" to y. Both are stored as text, so a non-numeric value from JSON
	 * fails only later, in getX or getY.
	 */
	@Expose
	@SerializedName("lng")
	private String x;

	@Expose
	@SerializedName("lat")
	private String y;

	private String dataType;
	private String dateCreated;
	private String dateModified;
	private String email;
	private String fax;
	private String website;
	private String desc;
	private String openingHoursWorkDaysOpenTime;
	private String openingHoursWorkDaysCloseTime;
	private String openingHoursWeekendsOpenTime;
	private String openingHoursWeekendsCloseTime;

	private String contributedPOIStatus;
	private String contributedPOILiveID;

	private String tags;

	private String favouriteId;
	private boolean isFavourite;
	private int favouriteSerial;

	private String favoriteTypeTag;

	private String nearByStreetVisionUrl;

	/**
	 * The two lists, poly_geom, timeline, scalerank, review_count and timeDistance are not part of
	 * the Parcel form. After copy() or unparcelling they are empty, null or unset.
	 */
	private ArrayList<PlaceImage> mListImages;
	private ArrayList<Review> mListReviews;

	@Expose
	@SerializedName("poly_geom")
	private PolyGeom poly_geom;

	@Expose
	@SerializedName("iscs")
	private String iscs;

	private String isWheelChair;
	private Timeline timeline;
	private String w3w;
	private int isFromContribution;

	private String bounds;

	/**
	 * Returns true for a string that StringUtils rejects or that parses to zero or less. For
	 * example, "0" or "-2" gives true and "4.5" gives false. Text that is not a number throws
	 * NumberFormatException from Double.valueOf.
	 */
	private boolean isCountStringZeroOrEmpty(String countString){
		return !StringUtils.isValidString(countString) || Double.valueOf(countString) <= 0;
	}

	/**
	 * Gives every parcelled String and boxed number a non-null value, so writeToParcel can unbox
	 * id, fkey, subCategoryId and cityID on a freshly built place. -1 is the "no id" value, and
	 * getId() then returns "-1".
	 */
	public Place() {
		id = -1L;
		fkey = -1L;
		type = "";
		area = "";
		province = "";
		subCategoryName = "";
		subCategoryId = -1;
		categoryId = "";
		categoryName = "";
		ratingValue = "0";
		reviewsCount = "0";
		photosCount = "0";
		isNeedToFetchReviewsCountData = 1;
		name = "";
		icon = "";
		name_ur = "";
		cityName = "";
		country = "";
		cityID = -1;
		subArea = "";
		address = "";
		address_ur = "";
		phone = "";
		// For a new place, getX() returns 66.0 and getY() returns 24.0.
		x = "66.000000";
		y = "24.000000";
		dataType = "";
		dateCreated = "";
		dateModified = "";
		email = "";
		fax = "";
		website = "";
		desc = "";
		openingHoursWorkDaysOpenTime = "";
		openingHoursWorkDaysCloseTime = "";
		openingHoursWeekendsOpenTime = "";
		openingHoursWeekendsCloseTime = "";
		contributedPOIStatus = "";
		contributedPOILiveID = "";
		tags = "";
		favoriteTypeTag = "";
		nearByStreetVisionUrl = "";
		favouriteId = "-1";
		isFavourite = false;
		favouriteSerial = -1;
		mListImages = new ArrayList<>();
		mListReviews = new ArrayList<>();
		poly_geom = new PolyGeom();
		iscs = "n";
		isWheelChair = "";
		w3w = "";
		isFromContribution = 0;
		bounds = "";
		ratingValue = "0";
		reviewsCount = "0";
		photosCount = "0";
	}

	// Read order must match writeToParcel
	private Place(Parcel in) {
		id = in.readLong();
		fkey = in.readLong();
		type = in.readString();
		subCategoryName = in.readString();
		subCategoryId = in.readInt();
		categoryId = in.readString();
		categoryName = in.readString();
		ratingValue = in.readString();
		reviewsCount = in.readString();
		photosCount = in.readString();
		isNeedToFetchReviewsCountData = in.readInt();
		name = in.readString();
		icon = in.readString();
		name_ur = in.readString();
		cityName = in.readString();
		country = in.readString();
		// cityID is read with readInt and boxed, matching the writeInt call on the write side.
		cityID = in.readInt();
		subArea = in.readString();
		area = in.readString();
		province = in.readString();
		address = in.readString();
		address_ur=in.readString();
		phone = in.readString();
		dataType = in.readString();
		x = in.readString();
		y = in.readString();
		dateCreated = in.readString();
		dateModified = in.readString();
		email = in.readString();
		fax = in.readString();
		website = in.readString();
		desc = in.readString();
		// Both sides use this order: work days open, weekends open, work days close, weekends
		// close. It differs from the order the fields are declared in, but only the matching order
		// between the two sides matters.
		openingHoursWorkDaysOpenTime = in.readString();
		openingHoursWeekendsOpenTime = in.readString();
		openingHoursWorkDaysCloseTime = in.readString();
		openingHoursWeekendsCloseTime = in.readString();
		contributedPOIStatus = in.readString();
		contributedPOILiveID = in.readString();
		tags = in.readString();
		favouriteId = in.readString();
		favoriteTypeTag = in.readString();
		// The boolean travels as an int. Any value other than 1 reads back as false.
		isFavourite = in.readInt() == 1;
		favouriteSerial = in.readInt();
		nearByStreetVisionUrl = in.readString();
		iscs = in.readString();
		isWheelChair = in.readString();
		w3w = in.readString();
		isFromContribution = in.readInt();
		bounds = in.readString();
		// The lists are not in the parcel; they start empty, as for a new place.
		mListImages = new ArrayList<>();
		mListReviews = new ArrayList<>();
	}

	/**
	 * Android finds this field by name to rebuild a Place from a Parcel, and copy() calls it
	 * directly.
	 */
	public static final Creator<Place> CREATOR = new Creator<Place>() {
		@Override
		public Place createFromParcel(Parcel in) {
			return new Place(in);
		}

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};

	/**
	 * A separate copy made through this class's own parcel form, so changes to it leave this
	 * place as it is.
	 */
	public Place copy() {
		// The Parcel comes from Android's pool and is returned to it in the finally block, even if
		// parcelling throws.
		Parcel parcel = Parcel.obtain();
		try {
			writeToParcel(parcel, 0);
			// Writing leaves the read position at the end. Rewinding it to 0 makes the constructor
			// start reading at id.
			parcel.setDataPosition(0);
			return CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * 0 means the Parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The fields are written in a fixed order that the Parcel constructor reads back one for one.
	 * Inserting, removing or moving a write without the matching read shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id, fkey, subCategoryId and cityID are boxed types unboxed here, so any of them set to
		// null fails this call.
		dest.writeLong(id);
		dest.writeLong(fkey);
		dest.writeString(type);
		dest.writeString(subCategoryName);
		dest.writeInt(subCategoryId);
		dest.writeString(categoryId);
		dest.writeString(categoryName);
		dest.writeString(ratingValue);
		dest.writeString(reviewsCount);
		dest.writeString(photosCount);
		dest.writeInt(isNeedToFetchReviewsCountData);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(name_ur);
		dest.writeString(cityName);
		dest.writeString(country);
		dest.writeInt(cityID);
		dest.writeString(subArea);
		dest.writeString(area);
		dest.writeString(province);
		dest.writeString(address);
		dest.writeString(address_ur);
		dest.writeString(phone);
		dest.writeString(dataType);
		dest.writeString(x);
		dest.writeString(y);
		dest.writeString(dateCreated);
		dest.writeString(dateModified);
		dest.writeString(email);
		dest.writeString(fax);
		dest.writeString(website);
		dest.writeString(desc);
		dest.writeString(openingHoursWorkDaysOpenTime);
		dest.writeString(openingHoursWeekendsOpenTime);
		dest.writeString(openingHoursWorkDaysCloseTime);
		dest.writeString(openingHoursWeekendsCloseTime);
		dest.writeString(contributedPOIStatus);
		dest.writeString(contributedPOILiveID);
		dest.writeString(tags);
		dest.writeString(favouriteId);
		dest.writeString(favoriteTypeTag);
		dest.writeInt(isFavourite ? 1 : 0);
		dest.writeInt(favouriteSerial);
		dest.writeString(nearByStreetVisionUrl);
		dest.writeString(iscs);
		dest.writeString(isWheelChair);
		dest.writeString(w3w);
		dest.writeInt(isFromContribution);
		dest.writeString(bounds);
	}

	public String getAddress() {
		return address;
	}

	public String getAddressUr() {
		return address_ur;
	}

	public String getArea() {
		return area;
	}
	public String getBounds(){ return this.bounds; }

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public String getContributedPOILiveID() {
		return contributedPOILiveID;
	}

	public String getContributedPOIStatus() {
		return contributedPOIStatus;
	}

	public String getCountry() {
		return country;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateModified() {
		return dateModified;
	}

	public String getDescription() {
		return desc;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns the long as text, for example "-1" when it was never set.
	 */
	public String getFKey() {
		return String.valueOf(fkey);
	}

	public String getFavoriteTypeTag() {
		return favoriteTypeTag;
	}

	public String getFavouriteId() {
		return favouriteId;
	}

	public int getFavouriteSerial() {
		return favouriteSerial;
	}

	public String getFax() {
		return fax;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return String.valueOf(id);
	}

	public int getIsFromContribution() {
		return isFromContribution;
	}

	public String getIsWheelChair() {
		return isWheelChair;
	}

	public String getIscs() {
		return iscs;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this place.
	 */
	public ArrayList<PlaceImage> getListImages() {
		return mListImages;
	}

	public ArrayList<Review> getListReviews() {
		return mListReviews;
	}

	public String getName() {
		return name;
	}

	public String getNameUr() {
		return name_ur;
	}

	public String getNearByStreetVisionUrl() {
		return nearByStreetVisionUrl;
	}

	public String getOpeningHoursWeekendsCloseTime() {
		return openingHoursWeekendsCloseTime;
	}

	public String getOpeningHoursWeekendsOpenTime() {
		return openingHoursWeekendsOpenTime;
	}

	public String getOpeningHoursWorkDaysCloseTime() {
		return openingHoursWorkDaysCloseTime;
	}

	public String getOpeningHoursWorkDaysOpenTime() {
		return openingHoursWorkDaysOpenTime;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhotosCount() {
		return photosCount;
	}

	public PolyGeom getPolyGeom() {
		return poly_geom;
	}

	public String getProvince() {
		return province;
	}

	public String getRatingValue() {
		return ratingValue;
	}

	public String getReview_count() {
		return review_count;
	}

	public String getReviewsCount() {
		return reviewsCount;
	}

	public String getSubArea() {
		return subArea;
	}

	public int getSubCategoryId() {
		return subCategoryId;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public String getTags() {
		return tags;
	}

	public String getTimeDistance() {
		return timeDistance;
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public String getType() {
		return type;
	}

	public String getW3w() {
		return w3w;
	}

	public String getWebsite() {
		return website;
	}

	/**
	 * Parses the stored string on every call. "24.5" gives 24.5, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public double getX() {
		return Double.valueOf(x);
	}

	public double getY() {
		return Double.valueOf(y);
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	/**
	 * Returns 1 while review-count data is still wanted and 0 once a positive rating or count has
	 * been set.
	 */
	public int isNeedToFetchReviewsCountData() {
		return isNeedToFetchReviewsCountData;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressUr(String address_ur) {
		this.address_ur = address_ur;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBounds(String bounds) { this.bounds = bounds; }

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Parses text into the Integer field. "12" stores 12, and text that is not an integer throws
	 * NumberFormatException.
	 */
	public void setCityID(String cityID) {
		this.cityID = Integer.valueOf(cityID);
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setContributedPOILiveID(String contributedPOILiveID) {
		this.contributedPOILiveID = contributedPOILiveID;
	}

	public void setContributedPOIStatus(String contributedPOIStatus) {
		this.contributedPOIStatus = contributedPOIStatus;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public void setDescription(String description) {
		this.desc = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Input that StringUtils rejects leaves the previous value, -1 by default, in place. Valid but
	 * non-numeric text throws from Long.valueOf.
	 */
	public void setFKey(String fkey) {
		if (StringUtils.isValidString(fkey))
			this.fkey =  Long.valueOf(fkey);
	}

	public void setFavoriteTypeTag(String favoriteTypeTag) {
		this.favoriteTypeTag = favoriteTypeTag;
	}

	public void setFavouriteId(String favouriteId) {
		this.favouriteId = favouriteId;
	}

	public void setFavouriteSerial(int favouriteSerial) {
		this.favouriteSerial = favouriteSerial;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Works like setFKey: invalid input keeps the current id, and numeric text such as "42" makes
	 * getId() return "42".
	 */
	public void setId(String id) {
		if (StringUtils.isValidString(id))
			this.id = Long.valueOf(id);
	}

	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public void setIsFromContribution(int isFromContribution) {
		this.isFromContribution = isFromContribution;
	}

	public void setIsNeedToFetchReviewsCountData(int isNeedToFetchReviewsCountData) {
		this.isNeedToFetchReviewsCountData = isNeedToFetchReviewsCountData;
	}

	public void setIsWheelChair(String isWheelChair) {
		this.isWheelChair = isWheelChair;
	}

	public void setIscs(String iscs) {
		this.iscs = iscs;
	}

	public void setListImages(ArrayList<PlaceImage> listImages) {
		this.mListImages = listImages;
	}

	public void setListReviews(ArrayList<Review> listReviews) {
		this.mListReviews = listReviews;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameUr(String name_ur) {
		this.name_ur = name_ur;
	}

	public void setNearByStreetVisionUrl(String nearByStreetVisionUrl) {
		this.nearByStreetVisionUrl = nearByStreetVisionUrl;
	}

	public void setOpeningHoursWeekendsCloseTime(String openingHoursWeekendsCloseTime) {
		this.openingHoursWeekendsCloseTime = openingHoursWeekendsCloseTime;
	}

	public void setOpeningHoursWeekendsOpenTime(String openingHoursWeekendsOpenTime) {
		this.openingHoursWeekendsOpenTime = openingHoursWeekendsOpenTime;
	}

	public void setOpeningHoursWorkDaysCloseTime(String openingHoursWorkDaysCloseTime) {
		this.openingHoursWorkDaysCloseTime = openingHoursWorkDaysCloseTime;
	}

	public void setOpeningHoursWorkDaysOpenTime(String openingHoursWorkDaysOpenTime) {
		this.openingHoursWorkDaysOpenTime = openingHoursWorkDaysOpenTime;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhotosCount(String photosCount) {
		this.photosCount = photosCount;
	}

	public void setPolyGeom(PolyGeom poly_geom) {
		this.poly_geom = poly_geom;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * scalerank has no getter here and is not parcelled, so it lives only on this instance.
	 */
	public void setScalerank(String scalerank) {
		this.scalerank = scalerank;
	}

	/**
	 * Stores the text and, when it parses to a positive number, clears the fetch flag. For
	 * example, "3.5" sets the flag to 0, while "0" or "" leaves it unchanged.
	 */
	public void setRatingValue(String ratingValue) {
		this.ratingValue = ratingValue;
		if (!isCountStringZeroOrEmpty(ratingValue)){
			setIsNeedToFetchReviewsCountData(0);
		}
	}

	public void setReview_count(String review_count) { this.review_count = review_count; }

	/**
	 * Follows the same rule as setRatingValue. "12" clears the fetch flag, and "0" keeps whatever
	 * value the flag already had.
	 */
	public void setReviewsCount(String reviewsCount) {
		this.reviewsCount = reviewsCount;
		if (!isCountStringZeroOrEmpty(reviewsCount)){
			setIsNeedToFetchReviewsCountData(0);
		}
	}

	public void setSubArea(String subArea) {
		this.subArea = subArea;
	}

	public void setSubCategoryId(int subCategoryId) {
		this.subCategoryId = subCategoryId;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTimeDistance(String timeDistance) {
		this.timeDistance = timeDistance;
	}

	public void setTimeline(Timeline timeline) {
		this.timeline = timeline;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setW3w(String w3w) {
		this.w3w = w3w;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Stores the double as text, so 67.25 becomes "67.25". getX() parses it back to the same
	 * value.
	 */
	public void setX(double x) {
		this.x = String.valueOf(x);
	}

	public void setY(double y) {
		this.y = String.valueOf(y);
	}

}
