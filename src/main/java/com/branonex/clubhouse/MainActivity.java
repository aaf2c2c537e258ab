package com.branonex.clubhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.branonex.clubhouse.agora_rtc.media.RtcTokenBuilder;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.home.HomeFragment;
import com.branonex.clubhouse.home.MyRoomActivity;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.MyApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Hosts the fragments in R.id.container, starting on HomeFragment. It enters rooms (MyRoomActivity
 * for request 11233), opens the rooms named by the voice service's notification or a room_created
 * push, keeps AppConstants.arrAllUsers filled and stores the device's push token on the user.
 */
public class MainActivity extends AppCompatActivity implements DatabaseManager.OnDatabaseDataChanged {

    private static final String TAG = "MainActivity";
    /**
     * The same code picks out the room screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE_ROOM = 11233;

    /**
     * True from onCreate until onDestroy; the push service broadcasts new rooms instead of
     * notifying while it is set.
     */
    public static boolean isAlive = false;

    MyApplication myApplication;
    DatabaseManager databaseManager;

    /**
     * A room was created elsewhere: the home list reads the rooms again.
     */
    private final BroadcastReceiver roomCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            if (homeFragment != null)
                homeFragment.fetchData();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag is static, so the push service can read it without a reference to this
        // activity.
        isAlive = true;
        myApplication = (MyApplication) getApplicationContext();
        databaseManager = new DatabaseManager(this);
        databaseManager.setDatabaseManagerListener(this);
        // Later changes arrive in onDataChanged, which refreshes AppConstants.arrAllUsers.
        databaseManager.initUsers();
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        registerReceiver(roomCreatedReceiver, new IntentFilter(AppConstants.BroadcastEvent.ROOMCREATED));
        updatePushToken();
        // A recreated activity gets its fragments and its handled extras back from the saved state.
        if (savedInstanceState == null) {
            // The tag is the class name, so roomCreatedReceiver can find HomeFragment by it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment(), HomeFragment.class.getName())
                    .commit();
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent rather than the one that launched
        // the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * "openCurrentChannel" comes from the voice service's notification; "from" = from_notification
     * from a room_created push, with the room as JSON in "intent".
     */
    private void handleIntent(Intent intent) {
        // openCurrentChannel wins when both extras are present. Without a running voice service
        // nothing opens.
        if (intent.getBooleanExtra("openCurrentChannel", false)) {
            if (VoiceService.getInstance() != null)
                goToRoom(VoiceService.getInstance().getChannel());
        } else if (AppConstants.FROM_NOTIFICATION.equals(intent.getStringExtra(AppConstants.NOTIFICATION_FROM))) {
            // Gson fills the bean by field name, so the JSON keys must match RoomBean's fields.
            RoomBean roomBean = new Gson().fromJson(intent.getStringExtra(AppConstants.INTENT), RoomBean.class);
            goToRoom(roomBean);
        }
    }

    /**
     * The device's push token is kept on the stored user. Without Play services there is no
     * messaging component, getInstance() throws and the app goes on without a token.
     */
    private void updatePushToken() {
        try {
            // The token arrives asynchronously. Both the stored user and the copy in MyApplication
            // get it.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                UserBean userBean = myApplication.getUserInfo();
                userBean.setToken(token);
                databaseManager.updateUserToken(userBean);
                myApplication.setUserInfo(userBean);
            });
        } catch (Exception e) {
            Log.e(TAG, "Push token not available", e);
        }
    }

    /**
     * Replaces the shown fragment and keeps the old one on the back stack. The tag is the
     * fragment's class name, which FollowersFragment uses to find a ProfileFragment.
     */
    public void loadFragment(Fragment fragment) {
        // One tag serves as both the fragment tag and the back stack entry name.
        String tag = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Builds the room's token (uid 0, valid for an hour) and opens the room screen.
     */
    public void goToRoom(RoomBean bean) {
        String appID = getString(R.string.agora_app_id);
        String appCertificate = getString(R.string.agora_app_cert);
        // The room id is the channel name. The same id goes into the token's signature and CRC.
        String channelName = bean.getId();
        // uid 0 makes RtcTokenBuilder sign the token for the empty uid string.
        int uid = 0;
        int expirationTimeInSeconds = 3600;
        String token = "";
        try {
            RtcTokenBuilder tokenBuilder = new RtcTokenBuilder();
            // Seconds since the epoch plus an hour, e.g. 1,700,000,000 + 3,600 = 1,700,003,600.
            int timestamp = (int) (System.currentTimeMillis() / 1000 + expirationTimeInSeconds);
            token = tokenBuilder.buildTokenWithUid(appID, appCertificate,
                    channelName, uid, RtcTokenBuilder.Role.Role_Publisher, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MyRoomActivity.class);
        intent.putExtra("token", token);
        intent.putExtra(AppConstants.IntentExtra.BEAN_DATA, bean);
        // Started for a result so that a profile request from the room comes back in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_ROOM);
    }

    /**
     * The room screen returns "userid" when a member's profile is asked for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ROOM && data != null && data.hasExtra("userid")) {
            ProfileFragment profileFragment = new ProfileFragment();
            Bundle args = new Bundle();
            // The room returns the key "userid", but ProfileFragment reads "userId".
            args.putString("userId", data.getStringExtra("userid"));
            profileFragment.setArguments(args);
            loadFragment(profileFragment);
        }
    }

    @Override
    public void onDataChanged(String tableName) {
        // Changes to other tables are ignored here.
        if (tableName.equalsIgnoreCase(AppConstants.Table.USERS)) {
            AppConstants.arrAllUsers = databaseManager.getUsers();
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with onCreate. A receiver left registered would keep this activity
        // referenced.
        unregisterReceiver(roomCreatedReceiver);
        isAlive = false;
    }
}
