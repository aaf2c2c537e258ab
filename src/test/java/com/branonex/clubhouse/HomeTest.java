/*
 * Drives MainActivity under Robolectric with user u1 signed in, checking the home room list, the
 * start-room dialog and entry into a room from a push intent. Each test builds the screen through
 * start, which keeps the controller in a field. tearDown destroys the voice service, the room
 * screen and the main screen in that order, skipping any a test did not create. Rooms are written
 * through the app's database manager, and fragments are found by a tag equal to their class name.
 */
package com.branonex.clubhouse;

import static com.branonex.clubhouse.TestSupport.app;
import static com.branonex.clubhouse.TestSupport.idle;
import static com.branonex.clubhouse.TestSupport.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.home.MyRoomActivity;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.search.SearchFragment;
import com.branonex.clubhouse.utils.AppConstants;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ActivityController<MainActivity> main;
    private ActivityController<MyRoomActivity> roomScreen;
    private VoiceService service;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        TestSupport.signIn("u1", "Ann", "Lee", "ann");
    }

    @After
    public void tearDown() {
        if (service != null) service.onDestroy();
        if (roomScreen != null) roomScreen.destroy();
        if (main != null) main.destroy();
    }

    private MainActivity start(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    /**
     * Stores a room created by u2 with the given members; the list is copied into an ArrayList so
     * the bean holds a mutable list, not the fixed-size Arrays.asList view.
     */
    private static RoomBean room(String name, String type, String... members) {
        RoomBean room = new RoomBean();
        room.setRoomName(name);
        room.setType(type);
        room.setCreatedBy("u2");
        room.setMembers(new ArrayList<>(Arrays.asList(members)));
        app().getDatabaseManager().addRoom(room);
        return room;
    }

    private static Fragment shown(MainActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * Idling after the click lets work the click posted to the main looper run before the test
     * checks the screen.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeListsEnterableRoomsOnceAndOpensProfileAndSearch() {
        MainActivity activity = start(new Intent());
        // With no rooms stored yet, the error panel is visible and shows the no-rooms text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llError).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.llError)).contains(activity.getString(R.string.home_no_rooms)));

        room("Open chat", AppConstants.ROOM_OPEN, "u2", "u1");
        room("Friends", AppConstants.ROOM_CLOSED, "u2", "u1");
        // Secret is closed and lists only u2, so u1 may not enter it and it must stay off the
        // list.
        room("Secret", AppConstants.ROOM_CLOSED, "u2");
        // The broadcast makes the home screen reload; each enterable room must then appear exactly
        // once.
        app().sendBroadcast(new Intent(AppConstants.BroadcastEvent.ROOMCREATED));
        idle();
        View list = activity.findViewById(R.id.rvDonor);
        // The list is measured and laid out by hand so its rows exist as child views; the raw ints
        // carry no mode bits, so both specs read as UNSPECIFIED with sizes 1000 and 2000.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> shownTexts = texts(list);
        assertEquals(1, Collections.frequency(shownTexts, "Open chat"));
        assertEquals(1, Collections.frequency(shownTexts, "Friends"));
        assertFalse(shownTexts.contains("Secret"));
        assertEquals(View.GONE, activity.findViewById(R.id.llError).getVisibility());
        // AL is the initials of Ann Lee, the first text under llProfile.
        assertEquals("AL", texts(activity.findViewById(R.id.llProfile)).get(0));

        click(activity, R.id.llProfile);
        assertEquals("u1", shown(activity, ProfileFragment.class).getArguments().getString("userId"));
        // Back pops the profile fragment before search is opened.
        activity.onBackPressed();
        idle();
        click(activity, R.id.imgSearch);
        assertNotNull(shown(activity, SearchFragment.class));
    }

    @Test
    public void startedRoomIsStoredAndEnteredAsModerator() {
        // Grants RECORD_AUDIO before the screen is built, so starting a room finds the permission
        // already held.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start(new Intent());
        click(activity, R.id.btnStartRoom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtRoomName);
        // Submitting with an empty name must set an error on the field and leave the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(name.getError());
        assertTrue(dialog.isShowing());

        name.setText("Book club");
        ((RadioGroup) dialog.findViewById(R.id.rgRoomType)).check(R.id.rbClosed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The room screen is started for result with request code 11233, a non-empty token and the
        // new room as BeanData, which is then read back from Firestore.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11233, started.requestCode);
        assertFalse(started.intent.getStringExtra("token").isEmpty());
        RoomBean bean = started.intent.getParcelableExtra("BeanData");
        RoomBean stored = FirebaseFirestore.getInstance().collection(AppConstants.Table.ROOMS)
                .document(bean.getId()).get().getResult().toObject(RoomBean.class);
        assertEquals("Book club", stored.getRoomName());
        assertEquals(AppConstants.ROOM_CLOSED, stored.getType());
        assertEquals("u1", stored.getCreatedBy());
        assertEquals(Collections.singletonList("u1"), stored.getMembers());

        roomScreen = Robolectric.buildActivity(MyRoomActivity.class, started.intent).setup();
        idle();
        // The service is obtained after the room screen is set up and kept for tearDown; the
        // member record and the service's own flags must both show moderator and speaker.
        service = TestSupport.startRequestedVoiceService();
        RoomMember member = FirebaseFirestore.getInstance().collection(AppConstants.Table.ROOM_MEMBERS)
                .whereEqualTo("roomId", bean.getId()).get().getResult().getDocuments().get(0).toObject(RoomMember.class);
        assertEquals("u1", member.getUserId());
        assertTrue(member.isModerator() && member.isSpeaker());
        assertTrue(service.isSelfModerator() && service.isSelfSpeaker());

        // Pausing and resuming MainActivity makes it show the active-room bar with the room name
        // and the leave text.
        main.pause().resume();
        assertEquals(List.of("Book club", activity.getString(R.string.leave_room)), texts(activity.findViewById(R.id.llActiveRoom)));
        // Leaving from the bar hides it, and the service stops itself.
        click(activity, R.id.llLeaveRoom);
        assertEquals(View.GONE, activity.findViewById(R.id.llActiveRoom).getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void roomFromPushIsEnteredAndProfileResultOpensProfile() {
        RoomBean room = new RoomBean();
        room.setId("r9");
        room.setRoomName("Jazz");
        // The intent carries the notification marker and the room as Gson JSON; MainActivity
        // responds by starting MyRoomActivity for result with that room.
        MainActivity activity = start(new Intent()
                .putExtra(AppConstants.NOTIFICATION_FROM, AppConstants.FROM_NOTIFICATION)
                .putExtra(AppConstants.INTENT, new Gson().toJson(room)));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyRoomActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("r9", ((RoomBean) started.intent.getParcelableExtra("BeanData")).getId());

        // A RESULT_OK reply with extra userid u2 is fed back; MainActivity opens ProfileFragment
        // with u2 under the argument key userId.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("userid", "u2"));
        idle();
        assertEquals("u2", shown(activity, ProfileFragment.class).getArguments().getString("userId"));
    }
}
