/*
 * Carries one business's listing: ids, owner and category, a quality rating with yes and no
 * counts, video, contact and image details, and visibility flags. It is passed between Android
 * components as a Parcelable, where the private Parcel constructor reads fields in the exact order
 * writeToParcel writes them, and compareTo sorts businesses by quality, highest value first.
 */
package com.selvabex.myheroes.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvabex.myheroes.util.ReviewQuality;

public class BusinessData implements Parcelable,Comparable<BusinessData>
{
	public String businessId;
	public String businessUserId;
	public String businessUserName;
	public String businessOwnerName;
	public String businessName;
	public String businessCategoryId;
	public String businessCategoryName;
	public String businessCategoryDescription;
	/**
	 * quality is non-null after either constructor, which compareTo and writeToParcel both rely
	 * on.
	 */
	public ReviewQuality quality;
	public int rankYes;
	public int rankNo;
	public int shared;
	public String businessVideoUrl;
	public String businessVideoImage;
	public String businessVideoName;
	public String businessVideoDate;
	public String businessSourceName;
	public String facebookPage;
	public String businessWebsite;
	public String businessAddress;
	public String businessEmail;
	public String businessTelMobile;
	public String businessTelWork;
	public String businessFax;
	public String businessImage;
	public String businessImageTiny;
	public int availableBuisniess;
	public int hidden;
	public String imagesList;
	
	/**
	 * Fills every id with "0", every text field with an empty string, every count with 0 and
	 * quality with NON, so a fresh instance has no null strings.
	 */
	public BusinessData()
	{
		this.businessId = "0";
		this.businessUserId = "0";
		this.businessUserName = "";
		this.businessOwnerName = "";
		this.businessName = "";
		this.businessCategoryId = "0";
		this.businessCategoryName = "";
		this.businessCategoryDescription = "";
		this.quality = ReviewQuality.NON; 
		this.rankYes = 0;
		this.rankNo = 0;
		this.shared = 0;
		this.businessVideoUrl = "";
		this.businessVideoImage = "";
		this.businessVideoName = "";
		this.businessVideoDate = "";
		this.businessSourceName = "";
		this.facebookPage = "";
		this.businessWebsite = "";
		this.businessAddress = "";
		this.businessEmail = "";
		this.businessTelMobile = "";
		this.businessTelWork = "";
		this.businessFax = "";
		this.businessImage = "";
		this.businessImageTiny = "";
		this.availableBuisniess = 0;
		this.hidden = 0;
		this.imagesList = "";
	}
	
	/**
	 * Must mirror writeToParcel field by field: eight strings, the quality int, three ints,
	 * fourteen strings, two ints, then imagesList.
	 */
	private BusinessData (Parcel in)
	{
		this.businessId = in.readString();
		this.businessUserId = in.readString();
		this.businessUserName = in.readString();
		this.businessOwnerName = in.readString();
		this.businessName = in.readString();
		this.businessCategoryId = in.readString();
		this.businessCategoryName = in.readString();
		this.businessCategoryDescription  = in.readString();
		// The int is used as an index into values(), while writeToParcel writes getValue(); the
		// same constant comes back only when each constant's value equals its position, and an
		// out-of-range int throws ArrayIndexOutOfBoundsException.
		int q = in.readInt();
		this.quality = ReviewQuality.values()[q];
		this.rankYes = in.readInt();
		this.rankNo = in.readInt();
		this.shared = in.readInt();
		this.businessVideoUrl = in.readString();
		this.businessVideoImage = in.readString();
		this.businessVideoName = in.readString();
		this.businessVideoDate = in.readString();
		this.businessSourceName = in.readString();
		this.facebookPage = in.readString();
		this.businessWebsite = in.readString();
		this.businessAddress = in.readString();
		this.businessEmail = in.readString();
		this.businessTelMobile = in.readString();
		this.businessTelWork = in.readString();
		this.businessFax = in.readString();
		this.businessImage = in.readString();
		this.businessImageTiny = in.readString();
		this.availableBuisniess =  in.readInt();
		this.hidden = in.readInt();
		this.imagesList = in.readString();
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here is the parcel layout; adding a field means adding it at the
		// same place in the Parcel constructor.
		dest.writeString(this.businessId);
		dest.writeString(this.businessUserId);
		dest.writeString(this.businessUserName);
		dest.writeString(this.businessOwnerName);
		dest.writeString(this.businessName);
		dest.writeString(this.businessCategoryId);
		dest.writeString(this.businessCategoryName);
		dest.writeString(this.businessCategoryDescription);
		dest.writeInt(this.quality.getValue());
		dest.writeInt(this.rankYes);
		dest.writeInt(this.rankNo);
		dest.writeInt(this.shared);
		dest.writeString(this.businessVideoUrl);
		dest.writeString(this.businessVideoImage);
		dest.writeString(this.businessVideoName);
		dest.writeString(this.businessVideoDate);
		dest.writeString(this.businessSourceName);
		dest.writeString(this.facebookPage);
		dest.writeString(this.businessWebsite);
		dest.writeString(this.businessAddress);
		dest.writeString(this.businessEmail);
		dest.writeString(this.businessTelMobile);
		dest.writeString(this.businessTelWork);
		dest.writeString(this.businessFax);
		dest.writeString(this.businessImage);
		dest.writeString(this.businessImageTiny);
		dest.writeInt(this.availableBuisniess);
		dest.writeInt(this.hidden);
		dest.writeString(this.imagesList);
	}
	
	/**
	 * CREATOR is the hook Android uses to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<BusinessData> CREATOR = new Parcelable.Creator<BusinessData>() {
        public BusinessData createFromParcel(Parcel in) {
            return new BusinessData(in);
        }

        public BusinessData[] newArray(int size) {
            return new BusinessData[size];
        }
    };
	
	/**
	 * Compares another's quality to this one's, reversing the natural order so higher values sort
	 * first. Example: this at 3 and another at 1 gives 1.compareTo(3), which is negative, so this
	 * comes first.
	 */
	@Override
	public int compareTo(BusinessData another) {
		Integer anotherQuality = Integer.valueOf(another.quality.getValue()) ;
		Integer thisQuality = Integer.valueOf(this.quality.getValue());
		return anotherQuality.compareTo(thisQuality);
		
	}		
}
