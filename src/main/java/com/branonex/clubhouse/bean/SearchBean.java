/*
 * Plain holder that carries one user and one room together, plus lists of users and rooms that are
 * created on first read.
 */
package com.branonex.clubhouse.bean;

import java.util.ArrayList;

public class SearchBean {
    UserBean userBean;
    RoomBean roomBean;
    ArrayList<UserBean> arrUsers;
    ArrayList<RoomBean> arrRooms;

    /**
     * The lists are left null here and created by their getters.
     */
    public SearchBean(UserBean userBean, RoomBean roomBean) {
        this.userBean = userBean;
        this.roomBean = roomBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    /**
     * Creates the list on first read, so callers get an empty list rather than null; after
     * setArrUsers(null), the next call creates a new empty list.
     */
    public ArrayList<UserBean> getArrUsers() {
        if (arrUsers == null){
            arrUsers = new ArrayList<>();
        }
        return arrUsers;
    }

    public void setArrUsers(ArrayList<UserBean> arrUsers) {
        this.arrUsers = arrUsers;
    }

    /**
     * Same lazy creation as getArrUsers, for the room list.
     */
    public ArrayList<RoomBean> getArrRooms() {
        if (arrRooms == null){
            arrRooms = new ArrayList<>();
        }
        return arrRooms;
    }

    public void setArrRooms(ArrayList<RoomBean> arrRooms) {
        this.arrRooms = arrRooms;
    }
}
