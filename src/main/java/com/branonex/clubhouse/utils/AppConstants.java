/*
 * Holds string keys, values and date patterns shared across the app as static fields, grouped into
 * nested classes by use, plus two pieces of mutable process-wide state: the FirstTime flag and the
 * arrAllUsers list. Nothing here runs logic, and callers read the fields directly. Fields not
 * marked final can be reassigned by any code at runtime, which changes the value for every later
 * reader in the same process.
 */
package com.branonex.clubhouse.utils;

import com.branonex.clubhouse.bean.UserBean;

import java.util.ArrayList;

public class AppConstants {

    /**
     * Mutable static flag that starts true each time the class is loaded; nothing here saves it,
     * so it goes back to true whenever the process is recreated.
     */
    public static boolean FirstTime = true;

    public static final String PRIVACY_POLICY = "https://clubapp.example/";
    public static final String TERMS_OF_SERVICE = "https://clubapp.example/";
    public static final String CONTACT_US = "https://clubapp.example/";

    /**
     * One list created when the class loads and shared by all callers, so an add or clear made by
     * one screen is seen by every other; ArrayList does no synchronisation, so it is not guarded
     * against use from several threads at once.
     */
    public static ArrayList<UserBean> arrAllUsers = new ArrayList<>();
    public static final String IMAGE_DIRECTORY_NAME = "Clubhouse";
    public static final String ROOM_OPEN = "open";
    public static final String ROOM_CLOSED = "closed";
    public static final String ROOM_SOCIAL = "social";
    public static final String ACTION_KEY_CHANNEL_NAME = "groupvoicecall";
    public static final String STORAGE_PATH = "Images/";
    public static final String INTENT = "intent";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String NOTIFICATION_FROM = "from";
    public static final String NOTIFICATION_TYPE = "notification_type";

    /**
     * Patterns in SimpleDateFormat syntax: HH is an hour from 0 to 23, hh an hour from 1 to 12
     * read alongside the a marker for AM or PM, MMM a short month name, MMMM a full month name and
     * EEEE a full weekday name. DATE_FORMAT_DASH and DATE_FORMAT_DD_MM_YYYY hold the same pattern,
     * as do DAY and DAY_FULL.
     */
    public static class DateFormats {
        public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
        public static final String DATE_FORMAT_DASH = "dd-MM-yyyy";
        public static final String DATE_FORMAT_DD_MM_YYYY = "dd-MM-yyyy";
        public static final String DATE_FORMAT_DD = "dd";
        public static final String DATE_FORMAT_MMM = "MMM";
        public static final String DATETIME_FORMAT_24 = "dd-MM-yyyy HH:mm:ss";
        public static final String DATETIME_FORMAT_12 = "dd-MM-yyyy hh:mm a";
        public static final String TIME_FORMAT_24 = "HH:mm";
        public static final String TIME_FORMAT_12 = "hh:mm a";
        public static final String DAY = "EEEE";
        public static final String DATE_FORMAT_DD_MMM_YYYY = "dd MMM yyyy";
        public static final String DATE_TIME_DISPLAY = "dd MMM yyyy hh:mm a";
        public static final String DATE_FORMAT_YYYY = "yyyy";
        public static final String DAY_SHORT = "EEE";
        public static String CALENDAR = "MMMM yyyy";
        public static String YYYY = "yyyy";
        public static String DAY_FULL = "EEEE";
        public static String MMM = "MMM";
        public static String YY = "yy";
        /**
         * The single quotes make T a literal character, so this pattern reads a date and a time
         * joined by T, with no time zone or fraction of a second.
         */
        public static String DATE_API = "yyyy-MM-dd'T'HH:mm:ss";
        public static final String DATE_FORMAT_MMMM_YYYY = "MMMM yyyy";
        public static String DATE_FORMAT_DD_MM_YY = "dd-MM-yy";
        public static String DATE_FORMAT_MM_YYYY = "MM-yyyy";
        public static String DATE_FORMAT_DASH_DDMMYY = "dd-MM-yy";
        public static String DATE_FORMAT_SLASH = "dd/MM/yyyy";
        public static String TIME_FORMAT_24_ss = "HH:mm:ss";
        public static String TIME_FORMAT_12_ss = "hh:mm:ss";
        public static String DATETIME_FORMAT = "dd/MM/yyyy hh:mm a";
        public static String DATETIME_12 = "dd-MM-yyyy hh:mm a";
        /**
         * Contains only pattern letters and underscores, so formatted output has none of the
         * dashes, slashes, spaces or colons the other patterns produce.
         */
        public static String DATETIME_FILE = "ddMMyyyy_hh_mm";
    }


    public static class IntentExtra {
        public static final String BEAN_DATA = "BeanData";
    }

    public static class PreferenceKey {
        public static final String USER_INFO = "user_info";
        public static final String CURRENT_ROOM = "current_room";
    }

    public static class Table {
        public static String USERS = "Users";
        public static String FOLLOWING = "Following";
        public static String FOLLOWERS = "Followers";
        public static String ROOMS = "Rooms";
        public static String ROOM_MEMBERS = "RoomMembers";
        public static String INTERESTS = "Interests";

    }

    public static class Role {
        public static String MODERATOR = "Moderator";
        public static String AUDIENCE = "Audience";
    }

    public static class BroadcastEvent {
        /**
         * Same text as Notifications.ROOM_CREATED, so a comparison against either constant matches
         * the same value.
         */
        public static String ROOMCREATED = "room_created";
        public static String AUDIENCE = "Audience";
    }

    public static class Notifications {
        public static String Notifications = "Notifications";
        public static String ROOM_CREATED = "room_created";

        /**
         * Private constructor stops code outside AppConstants from creating instances of this
         * holder class.
         */
        private Notifications() {
        }
    }
}
