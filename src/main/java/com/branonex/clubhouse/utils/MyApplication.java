/*
 * Process-wide Android application object that, on creation, sets up Firebase, the local database
 * manager, the push notification helper, Stetho debugging and the default font. It keeps one
 * SharedPreferences file open for saving the signed-in user and the current room as Gson JSON. The
 * static context field is set first because initializeStetho and the preference lookup both read
 * it. The getters and preference methods use objects built in onCreate, so they are only usable
 * after it has run.
 */
package com.branonex.clubhouse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;
    DatabaseManager databaseManager;
    public static Context context;
    MyPushNotification myPushNotification;
    SharedPreferences sharedPreference;
    SharedPreferences.Editor editor;
    /**
     * Not final, but changing this or PREF_NAME after onCreate does not reopen the preferences
     * already held in sharedPreference.
     */
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static String PREF_NAME = "Clubhouse";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppContext.setApplicationContext(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Firebase Realtime Database requires persistence to be turned on before any other use of
        // the database instance, so this call comes before any other use of that instance in this
        // method.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseApp.initializeApp(this);
        databaseManager = new DatabaseManager(this);
        myPushNotification = new MyPushNotification(this);
        initializeStetho();
        // Relies on the static context having been assigned at the top of onCreate.
        sharedPreference = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreference.edit();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/neutrifpro_regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public MyPushNotification getMyPushNotification() {
        return myPushNotification;
    }

    public void initializeStetho() {
        Stetho.InitializerBuilder initializerBuilder = Stetho.newInitializerBuilder(context);
        initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(context));
        initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(context));
        Stetho.Initializer initializer = initializerBuilder.build();
        Stetho.initialize(initializer);
    }

    public UserBean getUserInfo() {
        // When no user has been saved, the empty default string makes Gson return null, so callers
        // must handle a null UserBean.
        return new Gson().fromJson(sharedPreference.getString(AppConstants.PreferenceKey.USER_INFO, ""), UserBean.class);
    }

    public void setUserInfo(UserBean userBean) {
        editor.putString(AppConstants.PreferenceKey.USER_INFO, new Gson().toJson(userBean));
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // discarded.
        editor.commit();
    }

    public void removeSinglePreference(final String pref) {
        if (sharedPreference.contains(pref)) {
            // Replaces the shared editor field, so later setUserInfo and setCurrentRoomID calls go
            // through this new editor.
            editor = sharedPreference.edit();
            editor.remove(pref);
            editor.commit();
        }
    }

    public void setCurrentRoomID(RoomBean roomBean) {
        editor.putString(AppConstants.PreferenceKey.CURRENT_ROOM, new Gson().toJson(roomBean));
        editor.commit();
    }

    public RoomBean getCurrentRoomID() {
        // Returns null when no room has been stored, or after removeSinglePreference with the
        // CURRENT_ROOM key deletes it, because Gson turns the empty default into null.
        return new Gson().fromJson(sharedPreference.getString(AppConstants.PreferenceKey.CURRENT_ROOM, ""), RoomBean.class);
    }

}
