/*
 * Carries a room between storage and screens. It is a getter/setter bean with an empty
 * constructor, which lets Gson fill it from a push's JSON in MainActivity. It is also a Parcelable
 * so it can travel in an intent under BEAN_DATA.
 */
package com.branonex.clubhouse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A room as stored in the rooms collection; members holds the ids of the users who may enter a
 * non-open room.
 */
public class RoomBean implements Parcelable {

    String id;
    String roomName;
    String roomDescription;
    String createdBy;
    String type;
    /**
     * The lowercased name, under its stored field name; nothing here derives it from roomName, so
     * whoever sets roomName must set this too.
     */
    String name_lower;
    /**
     * May be null, because writeStringList and createStringArrayList carry a null list through as
     * null.
     */
    ArrayList<String> members;

    public RoomBean() {
    }

    /**
     * Read order mirrors writeToParcel.
     */
    protected RoomBean(Parcel in) {
        id = in.readString();
        roomName = in.readString();
        roomDescription = in.readString();
        createdBy = in.readString();
        type = in.readString();
        name_lower = in.readString();
        members = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added, removed or moved must change here and in the Parcel constructor together,
        // or every later field is read from the wrong place.
        dest.writeString(id);
        dest.writeString(roomName);
        dest.writeString(roomDescription);
        dest.writeString(createdBy);
        dest.writeString(type);
        dest.writeString(name_lower);
        dest.writeStringList(members);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * Android looks up this CREATOR to rebuild a RoomBean from a parcel, for example when
     * getParcelableExtra reads an intent.
     */
    public static final Creator<RoomBean> CREATOR = new Creator<RoomBean>() {
        @Override
        public RoomBean createFromParcel(Parcel in) {
            return new RoomBean(in);
        }

        @Override
        public RoomBean[] newArray(int size) {
            return new RoomBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName_lower() {
        return name_lower;
    }

    public void setName_lower(String name_lower) {
        this.name_lower = name_lower;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }
}
