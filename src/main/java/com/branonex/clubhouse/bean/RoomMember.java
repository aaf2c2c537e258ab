/*
 * Holds one user's membership in a room (ids, role flags, mute state, a token and the nested
 * UserBean) and can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR uses that constructor
 * to rebuild single instances and arrays.
 */
package com.branonex.clubhouse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomMember implements Parcelable {

    String Id;
    boolean isSpeaker;
    boolean isModerator;
    boolean isMuted;
    String userId;
    String roomId;
    int intUserId;
    UserBean userBean;
    String token;

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, three flag bytes,
     * the UserBean, then intUserId. Adding or moving a field on one side without the other shifts
     * every later read.
     */
    protected RoomMember(Parcel in) {
        Id = in.readString();
        userId = in.readString();
        roomId = in.readString();
        token = in.readString();
        // Each flag travels as one byte; any nonzero byte reads back as true.
        isSpeaker = in.readByte() != 0;
        isModerator = in.readByte() != 0;
        isMuted = in.readByte() != 0;
        // Uses UserBean's class loader so the nested Parcelable class can be found; a null
        // userBean written by writeParcelable comes back as null.
        userBean = in.readParcelable(UserBean.class.getClassLoader());
        intUserId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(userId);
        dest.writeString(roomId);
        dest.writeString(token);
        dest.writeByte((byte) (isSpeaker ? 1 : 0));
        dest.writeByte((byte) (isModerator ? 1 : 0));
        dest.writeByte((byte) (isMuted ? 1 : 0));
        dest.writeParcelable(userBean, flags);
        dest.writeInt(intUserId);
    }

    /**
     * Zero means the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; Android calls it to rebuild members, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<RoomMember> CREATOR = new Creator<RoomMember>() {
        @Override
        public RoomMember createFromParcel(Parcel in) {
            return new RoomMember(in);
        }

        @Override
        public RoomMember[] newArray(int size) {
            return new RoomMember[size];
        }
    };

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }

    public boolean isModerator() {
        return isModerator;
    }

    public void setModerator(boolean moderator) {
        isModerator = moderator;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RoomMember() {
    }

    /**
     * Fields not set here keep Java defaults: isSpeaker and isModerator false, intUserId 0, and
     * Id, token and userBean null.
     */
    public RoomMember(String userId, String roomId, boolean isMuted) {
        this.userId = userId;
        this.roomId = roomId;
        this.isMuted = isMuted;
    }

    public int getIntUserId() {
        return intUserId;
    }

    public void setIntUserId(int intUserId) {
        this.intUserId = intUserId;
    }
}
