/*
 * Moves a user between the users collection, the user held by the application, and intents.
 * LoginActivity creates it with only the mobile set, CreateAccountActivity adds the id, names and
 * user name, and MainActivity sets the push token. It is a getter/setter bean with an empty
 * constructor, which Firestore's toObject uses in FollowersAdapter. It is also a Parcelable whose
 * write and read orders must match field by field.
 */
package com.branonex.clubhouse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A user as stored in the users collection; its field names are the stored field names.
 */
public class UserBean implements Parcelable {

    /**
     * Set to the signed-in account's uid when the account is created.
     */
    String id;
    String firstName;
    String lastName;
    /**
     * The first field set, at login, before any other field of the user.
     */
    String mobile;
    String profilePic;
    String createdOn;
    String updatedOn;
    /**
     * CreateAccountActivity fills userNameLower but leaves this field unset.
     */
    String name_lower;
    String userName;
    /**
     * The lowercased userName, e.g. "JaneDoe" becomes "janedoe", which is the form the free-name
     * search is given.
     */
    String userNameLower;
    String bio;
    /**
     * May be null, and a null list comes through the parcel as null.
     */
    ArrayList<String> interests;
    /**
     * The device's push token, replaced and saved whenever MainActivity gets a token at start.
     */
    String token;

    public UserBean() {
    }

    /**
     * Read order mirrors writeToParcel.
     */
    protected UserBean(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        mobile = in.readString();
        profilePic = in.readString();
        createdOn = in.readString();
        updatedOn = in.readString();
        name_lower = in.readString();
        userName = in.readString();
        userNameLower = in.readString();
        bio = in.readString();
        interests = in.createStringArrayList();
        // Read last because it is written last; a field added at any other position in only one of
        // the two methods shifts every value after it.
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(mobile);
        dest.writeString(profilePic);
        dest.writeString(createdOn);
        dest.writeString(updatedOn);
        dest.writeString(name_lower);
        dest.writeString(userName);
        dest.writeString(userNameLower);
        dest.writeString(bio);
        dest.writeStringList(interests);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * getParcelableExtra needs this CREATOR to rebuild the user passed between the login,
     * verification and account screens.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getName_lower() {
        return name_lower;
    }

    public void setName_lower(String name_lower) {
        this.name_lower = name_lower;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNameLower() {
        return userNameLower;
    }

    public void setUserNameLower(String userNameLower) {
        this.userNameLower = userNameLower;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
