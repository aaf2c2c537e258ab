/*
 * Tests both push directions. It sends a room-created message to the FCM endpoint, answered by a
 * MockWebServer. It also delivers messages to MyFirebaseMessagingService to see which notification
 * or broadcast results. Shared static state, the user list in AppConstants and
 * MainActivity.isAlive, is reset around each test so one test's values never reach another.
 */
package com.branonex.clubhouse;

import static com.branonex.clubhouse.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.fcm.MyFirebaseMessagingService;
import com.branonex.clubhouse.utils.AppConstants;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        // Recipients are expected to come from this static list, so each test starts with it
        // empty.
        AppConstants.arrAllUsers = new ArrayList<>();
    }

    @After
    public void tearDown() {
        AppConstants.arrAllUsers = new ArrayList<>();
        MainActivity.isAlive = false;
    }

    private static UserBean user(String id, String token) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setToken(token);
        return user;
    }

    @Test
    public void roomCreatedPushGoesToOtherUsersTokens() throws Exception {
        // The mock server listens on the port of push_base_url, so requests sent to that port are
        // answered by it; one empty JSON reply is queued.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start(HttpUrl.get(app().getString(R.string.push_base_url)).port());
        try {
            UserBean me = TestSupport.signIn("u1", "Ann", "Lee", "ann");
            me.setToken("tokMe");
            // Ann has token tokMe, u2 has tok2 and u3 an empty token; only tok2 is expected, so
            // the sender and users without a token are left out.
            AppConstants.arrAllUsers.add(me);
            AppConstants.arrAllUsers.add(user("u2", "tok2"));
            AppConstants.arrAllUsers.add(user("u3", ""));
            RoomBean room = new RoomBean();
            room.setId("r1");
            room.setRoomName("Jazz");
            app().getMyPushNotification().sendRoomCreated(room);

            // takeRequest waits up to ten seconds and returns null if nothing arrived; idling
            // afterwards lets the reply's callback run on the main looper.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            TestSupport.idle();
            assertEquals("/fcm/send", request.getPath());
            assertEquals("key=" + app().getString(R.string.push_server_key), request.getHeader("Authorization"));
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            // registration_ids is compared as JSON text, so both order and count matter.
            assertEquals("[\"tok2\"]", body.get("registration_ids").toString());
            JsonObject data = body.getAsJsonObject("data");
            assertEquals("room_created", data.get("type").getAsString());
            // The body is the sender's first name, then started, then the room name; the payload
            // holds the room as a JSON string that is parsed again.
            assertEquals("Ann started Jazz", data.get("body").getAsString());
            RoomBean sent = new Gson().fromJson(data.get("payload").getAsString(), RoomBean.class);
            assertEquals("r1", sent.getId());
            assertEquals("Jazz", sent.getRoomName());
        } finally {
            server.shutdown();
        }
    }

    /** Delivers a message to a new service; returns the notifications it posted. */
    private static List<Notification> receive(Bundle bundle) {
        // Notifications are cleared first so the list returned holds only those this message
        // posted; each call builds and creates a fresh service.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(manager).getAllNotifications();
    }

    private static Bundle roomCreated(String payload) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "New room");
        bundle.putString("body", "Ann started Jazz");
        bundle.putString("type", AppConstants.Notifications.ROOM_CREATED);
        bundle.putString("payload", payload);
        return bundle;
    }

    private static Intent contentIntent(Notification notification) {
        // Reads the Intent wrapped in the notification's PendingIntent through Robolectric's
        // shadow.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageRoutesBySignInAndMainActivityState() {
        // With nobody signed in, a room-created message posts one notification that opens
        // LoginActivity.
        List<Notification> shown = receive(roomCreated("{}"));
        assertEquals(1, shown.size());
        assertEquals(LoginActivity.class.getName(), contentIntent(shown.get(0)).getComponent().getClassName());

        TestSupport.signIn("u1", "Ann", "Lee", "ann");
        MainActivity.isAlive = true;
        // Signed in with MainActivity alive, no notification is posted and the latest broadcast is
        // ROOMCREATED instead.
        assertTrue(receive(roomCreated("{}")).isEmpty());
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals(AppConstants.BroadcastEvent.ROOMCREATED, broadcasts.get(broadcasts.size() - 1).getAction());

        MainActivity.isAlive = false;
        // Signed in with MainActivity gone, the notification opens MainActivity carrying the
        // payload, the type and the from marker as extras.
        shown = receive(roomCreated("{\"id\":\"r1\"}"));
        assertEquals(1, shown.size());
        Intent intent = contentIntent(shown.get(0));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"id\":\"r1\"}", intent.getStringExtra("intent"));
        assertEquals("room_created", intent.getStringExtra("notification_type"));
        assertEquals("from_notification", intent.getStringExtra("from"));
        Intent second = contentIntent(receive(roomCreated("{\"id\":\"r2\"}")).get(0));
        assertEquals("{\"id\":\"r2\"}", second.getStringExtra("intent"));
        // After a second message, the first notification's intent still holds r1, so posting r2
        // did not replace its extras.
        assertEquals("{\"id\":\"r1\"}", contentIntent(shown.get(0)).getStringExtra("intent"));
    }

    @Test
    public void notificationMessageShowsPlainNotification() {
        TestSupport.signIn("u1", "Ann", "Lee", "ann");
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Hello");
        bundle.putString("gcm.notification.body", "World");
        // Title, body and the gcm.n.e flag give the bundle FCM's notification-message form, unlike
        // the data-only bundles above; its title is shown and a tap opens MainActivity.
        bundle.putString("gcm.n.e", "1");
        List<Notification> shown = receive(bundle);
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), contentIntent(shown.get(0)).getComponent().getClassName());
    }
}
