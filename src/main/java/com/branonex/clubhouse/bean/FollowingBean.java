/*
 * Holds one follow record as plain String fields, each with a getter and setter and no checks. The
 * two dates are kept in whatever text form the writer gives, and the default constructor leaves
 * every field null.
 */
package com.branonex.clubhouse.bean;

/**
 * One follow record: userId follows followingUserId.
 */
public class FollowingBean {

    /**
     * The record's own id, separate from the two user ids it links.
     */
    String id;
    String userId;
    String followingUserId;
    String createdOn;
    String updatedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFollowingUserId() {
        return followingUserId;
    }

    public void setFollowingUserId(String followingUserId) {
        this.followingUserId = followingUserId;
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
}
