/*
 * Maps one session record from the server's JSON onto fields through Jackson, skipping the listed
 * nested collections and any unknown key. It can also be rebuilt from a Parcel through CREATOR and
 * the positional constructor. parse() flattens it back into ContentValues keyed by the same JSON
 * property names. oid, name and the two timestamps only arrive through Jackson, because neither
 * explicit constructor assigns them.
 */
package com.pelnenix.syncclient.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Because ignoreUnknown is set, a server that adds new keys does not break deserialization, and
 * the four named keys are dropped even though they are known.
 */
@JsonIgnoreProperties(value={"oeg_related_activities", "entity_policies", "parent_entity_policies", "subsessions"}, ignoreUnknown = true)
public class Session{

	// Jackson fills these package-private fields directly by the JSON names, which often differ
	// from the field names: "activity_code" lands in sessionCode and "parent_activity_oid" lands
	// in parentSessionOid.
	@JsonProperty("oid") String oid;
	@JsonProperty("name") String sessionName;
	@JsonProperty("created_at") String createdAt;
	@JsonProperty("updated_at") String updatedAt;
	@JsonProperty("activity_description") String sessionDescription;
	@JsonProperty("activity_code") String sessionCode;
	@JsonProperty("location_name") String locationName;
	@JsonProperty("location_oid") String locationOid;
	@JsonProperty("start_datetime") String startDatetime;
	@JsonProperty("end_datetime") String endDatetime;
	// This is a primitive, so a JSON record without "is_all_day" leaves it false rather than null.
	@JsonProperty("is_all_day") boolean isAllDay;
	@JsonProperty("track_oid") String trackOid;
	@JsonProperty("parent_activity_oid") String parentSessionOid;
	@JsonProperty("child_sort_order") String childSortOrder;
	@JsonProperty("custom_one") String customOne;
	@JsonProperty("custom_two") String customTwo;
	@JsonProperty("custom_three") String customThree;
	@JsonProperty("custom_four") String customFour;
	@JsonProperty("custom_five") String customFive;
	@JsonProperty("icon_name") String iconName;
	@JsonProperty("external_ref") String externalRef;
	@JsonProperty("capacity_type") String capacityType;
	@JsonProperty("session_state") String sessionState;
	
	// Jackson needs this no-argument constructor to create the instance before it sets the
	// annotated fields.
	public Session() {}
	
	// Java evaluates arguments left to right, so the parcel must have been written in exactly this
	// order: seven strings, one byte for isAllDay (any nonzero value reads as true), then twelve
	// strings ending with sessionState.
	public Session(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),  in.readString(),
				in.readByte() != 0, in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), 
				in.readString(),in.readString(),in.readString(),in.readString(),in.readString(),in.readString(),in.readString());
	}
	
	// displayNumber is not stored anywhere, so oid, sessionName, createdAt and updatedAt stay null
	// when a session is built this way, including from a Parcel.
	public Session(String displayNumber, String description, String code, String locationName, String locationOid, String startDate,
			String endDate, boolean isAllDay, String trackOid, String parentActivityOid, String childSortOrder, 
			String customOne, String customTwo, String customThree, String customFour, String customFive, String iconName, 
			String externalReference, String capacityType, String sessionState) {
		
		this.sessionDescription = description;
		this.sessionCode = code;
		this.locationName = locationName;
		this.locationOid = locationOid;
		this.startDatetime = startDate;
		this.endDatetime = endDate;
		this.isAllDay = isAllDay;
		this.trackOid = trackOid;
		this.parentSessionOid = parentActivityOid;
		this.childSortOrder = childSortOrder;
		this.customOne = customOne;
		this.customTwo = customTwo;
		this.customThree = customThree;
		this.customFour = customFour;
		this.customFive = customFive;
		this.iconName = iconName;
		this.externalRef = externalReference;
		this.capacityType = capacityType;
		this.sessionState = sessionState;
	}
	
	// Unparceling goes through the Parcel constructor, so it inherits that constructor's read
	// order and its null oid, name and timestamps.
	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		@Override
		public Session createFromParcel(Parcel source) {
			return new Session(source);
		}
		
		@Override
		public Session[] newArray(int size) {
			return new Session[size];
		} 
	};
		
	
	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getOid() {
		return oid;
	}

	public String getSessionDescription() {
		return sessionDescription;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLocationOid() {
		return locationOid;
	}

	public String getStartDatetime() {
		return startDatetime;
	}

	public String getEndDatetime() {
		return endDatetime;
	}

	public boolean getIsAllDay() {
		return isAllDay;
	}

	public String getParentSessionOid() {
		return parentSessionOid;
	}

	public String getChildSortOrder() {
		return childSortOrder;
	}

	public String getCustomOne() {
		return customOne;
	}

	public String getCustomTwo() {
		return customTwo;
	}

	public String getCustomThree() {
		return customThree;
	}

	public String getCustomFour() {
		return customFour;
	}

	public String getCustomFive() {
		return customFive;
	}

	public String getIconName() {
		return iconName;
	}

	public String getExternalRef() {
		return externalRef;
	}

	public String getCapacityType() {
		return capacityType;
	}

	public String getSessionState() {
		return sessionState;
	}
	
	// Only name, location name and start appear, so two sessions with equal values for those print
	// identically.
	public String toString(){
		return " name=" + getSessionName() + " locationName=" + getLocationName() + " startDate=" + getStartDatetime();
	}
    // Builds 23 entries under the JSON key names. The 18 passed to ContentValues is only an
    // initial capacity, and the map grows past it. Null getters are stored as null values rather
    // than being omitted.
    public ContentValues parse() {

		ContentValues values = new ContentValues(18);
        values.put("oid", getOid());
		values.put("name", getSessionName());
		values.put("activity_description", getSessionDescription());
		values.put("activity_code", getSessionCode());
		values.put("location_name", getLocationName());
		values.put("location_oid", getLocationOid());
		values.put("start_datetime", getStartDatetime());
		values.put("end_datetime", getEndDatetime());
		values.put("is_all_day", getIsAllDay());
		// trackOid has no getter, so the field is read directly.
		values.put("track_oid", trackOid);
		values.put("parent_activity_oid", getParentSessionOid());
		values.put("child_sort_order", getChildSortOrder());
		values.put("custom_one", getCustomOne());
		values.put("custom_two", getCustomTwo());
		values.put("custom_three", getCustomThree());
		values.put("custom_four", getCustomFour());
		values.put("custom_five", getCustomFive());
		values.put("icon_name", getIconName());
		values.put("external_ref", getExternalRef());
		values.put("capacity_type", getCapacityType());
		values.put("session_state", getSessionState());
		values.put("created_at", getCreatedAt());
		values.put("updated_at", getUpdatedAt());

        return values;
      }
}
