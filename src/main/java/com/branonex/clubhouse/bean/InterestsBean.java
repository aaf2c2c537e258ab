package com.branonex.clubhouse.bean;

/**
 * An interest as stored in the interests collection.
 */
public class InterestsBean {

    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
