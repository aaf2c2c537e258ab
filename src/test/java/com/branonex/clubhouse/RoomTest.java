/*
 * Exercises MyRoomActivity and the VoiceService it starts, acting as other devices by writing
 * members and rooms through a second DatabaseManager and then advancing the main looper. Most
 * tests begin with enter, which signs in A, stores A's room, opens the screen, starts the
 * requested service and runs a frame. The remaining tests use roomOfA to look from B's side.
 * Assertions read Firestore back through members, member and roomStored, and read the grids
 * through texts.
 */
package com.branonex.clubhouse;

import static com.branonex.clubhouse.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.home.MyRoomActivity;
import com.branonex.clubhouse.home.MyRoomActivity_Old;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.utils.AppConstants;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A room entered, its sheet, mute, leave and the voice service's notification. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private DatabaseManager db;
    private RoomBean room;
    private MyRoomActivity activity;
    private VoiceService service;

    @Before
    public void setUp() {
        setUpHost();
        // AsyncTasks run their background work inline on the calling thread, so their results are
        // in place when the looper is next idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        idle(); // runs Butter Knife's re-enabling of clicks, which later tests need
        if (VoiceService.getInstance() != null) {
            VoiceService.getInstance().onDestroy();
        }
        // The screen is registered through the static addListener side of the service and is taken
        // off so it is not called after this test.
        VoiceService.removeListener(activity);
    }

    /** User A creates a room of the type, enters it and the service starts. */
    private void enter(String type) {
        signIn("A", "Ada", "Lovelace", "ada");
        room = new RoomBean();
        room.setRoomName("Chess talk");
        room.setCreatedBy("A");
        room.setType(type);
        // A manager of its own on the app context, used for the writes the test makes as other
        // devices.
        db = new DatabaseManager(app());
        db.addRoom(room);
        open();
        service = startRequestedVoiceService();
        frame();
    }

    private void open() {
        Intent intent = new Intent(app(), MyRoomActivity.class).putExtra("token", "t").putExtra("BeanData", room);
        activity = Robolectric.buildActivity(MyRoomActivity.class, intent).setup().get();
        idle();
    }

    /** B joins from another device. */
    private void addB() {
        add("B", "Bea", "Bee");
    }

    /** A listener joins from another device. */
    private void add(String id, String firstName, String lastName) {
        storeUser(id, firstName, lastName, id.toLowerCase());
        RoomMember m = new RoomMember(id, room.getId(), false);
        // The char is widened to int, so B gets 66, C 67 and D 68.
        m.setIntUserId(id.charAt(0));
        db.addRoomMember(m);
        frame();
    }

    private void frame() {
        // Advances the paused main looper's clock by 600 ms and runs every task due in that span,
        // including delayed UI updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private List<RoomMember> members() {
        List<RoomMember> out = new ArrayList<>();
        // getResult is read at once, so the query task must already be complete; Task.getResult
        // throws IllegalStateException otherwise.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection(AppConstants.Table.ROOM_MEMBERS)
                .whereEqualTo("roomId", room.getId()).get().getResult().getDocuments()) {
            out.add(d.toObject(RoomMember.class));
        }
        return out;
    }

    private RoomMember member(String userId) {
        for (RoomMember m : members()) {
            if (m.getUserId().equals(userId)) {
                return m;
            }
        }
        // null means the user has no member record in the room, which the leave tests assert.
        return null;
    }

    private boolean roomStored() {
        return FirebaseFirestore.getInstance().collection(AppConstants.Table.ROOMS).document(room.getId()).get().getResult().exists();
    }

    private RecyclerView grid(int id) {
        return activity.findViewById(id);
    }

    /** Taps the member shown as name in the grid and returns the sheet. */
    private Dialog tap(int gridId, String name) {
        RecyclerView rv = grid(gridId);
        // Only rows currently attached as children are searched; if none shows the name, the error
        // lists every text in the grid.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(name)) {
                rv.getChildAt(i).performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " not in " + texts(rv));
    }

    @Test
    public void creatorSpeaksAndOthersJoinTheAudience() {
        enter(AppConstants.ROOM_CLOSED);
        RoomMember a = member("A");
        assertTrue(a.isModerator() && a.isSpeaker());
        // A, as creator, is moderator and speaker and sits alone in the moderator grid as initials
        // AL and full name.
        assertEquals(List.of("AL", "Ada Lovelace"), texts(grid(R.id.rvMembersModerator)));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Chess talk", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Leave room", n.actions[0].title.toString());

        addB();
        // B joins without the speaker role and shows up in rvMembersSpeaker, the grid that holds
        // members who are not speaking.
        assertEquals(List.of("BB", "Bea Bee"), texts(grid(R.id.rvMembersSpeaker)));
    }

    @Test
    public void memberRowsShowOnlyTheirOwnMember() {
        enter(AppConstants.ROOM_CLOSED);
        add("B", "Bea", "Bee");
        // C has an empty last name, so the row shows just Cy.
        add("C", "Cy", "");
        assertTrue(texts(grid(R.id.rvMembersSpeaker)).contains("Cy"));
        db.removeRoomMember(member("B"));
        add("D", "Dee", "Doe");
        // B was removed before D joined, so the rows were bound again; the change to B must not
        // reach any row.
        storeUser("B", "Bob", "New", "b"); // B's profile changes after the rows were bound again
        frame();
        List<String> rows = texts(grid(R.id.rvMembersSpeaker));
        assertTrue(rows.containsAll(List.of("Cy", "Dee Doe")));
        assertFalse(rows.contains("Bob New"));
    }

    @Test
    public void moderatorActsOnMemberThroughSheet() {
        enter(AppConstants.ROOM_CLOSED);
        addB();
        // The sheet shows initials, name, follower and following counts, the follow button and the
        // moderator's actions Invite to speak and View profile.
        Dialog sheet = tap(R.id.rvMembersSpeaker, "Bea Bee");
        assertEquals(List.of("BB", "Bea Bee", "0", "Followers", "0", "Following", "Follow", "Invite to speak", "View profile"),
                texts(sheet.findViewById(android.R.id.content)));
        sheet.findViewById(R.id.follow_btn).performClick();
        idle();
        assertEquals("Following", ((TextView) sheet.findViewById(R.id.follow_btn)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.txtFollowers)).getText().toString());

        // Inviting makes B a speaker, so B leaves the audience grid and is tapped next in the
        // moderator grid, where Move to audience returns B.
        sheet.findViewById(R.id.btnInviteToSpeak).performClick();
        frame();
        assertTrue(member("B").isSpeaker());
        assertEquals(0, grid(R.id.rvMembersSpeaker).getAdapter().getItemCount());
        sheet = tap(R.id.rvMembersModerator, "Bea Bee");
        sheet.findViewById(R.id.btnMoveToAudience).performClick();
        frame();
        assertFalse(member("B").isSpeaker());
        assertEquals(1, grid(R.id.rvMembersSpeaker).getAdapter().getItemCount());

        // View profile finishes the room screen with result extra userid B, which MainActivity
        // turns into a profile.
        tap(R.id.rvMembersSpeaker, "Bea Bee").findViewById(R.id.btnViewProfile).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("B", shadowOf(activity).getResultIntent().getStringExtra("userid"));
    }

    @Test
    public void muteCardMutesLocalStreamAndStoresFlag() {
        enter(AppConstants.ROOM_CLOSED);
        View border = grid(R.id.rvMembersModerator).getChildAt(0).findViewById(R.id.speaker_border);
        // The speaker border is fully shown while A's mic is open and hidden after the mute card
        // is tapped.
        assertEquals(1f, border.getAlpha(), 0);
        activity.findViewById(R.id.cardMute).performClick();
        frame();
        assertTrue(service.isMuted() && member("A").isMuted());
        assertEquals(0f, border.getAlpha(), 0);
    }

    @Test
    public void leavingMakesAnotherMemberModerator() {
        enter(AppConstants.ROOM_CLOSED);
        addB();
        activity.findViewById(R.id.imgEnd).performClick();
        frame();
        // A's record goes, B becomes moderator and the closed room stays stored while B remains in
        // it.
        assertNull(member("A"));
        assertTrue(member("B").isModerator() && roomStored());
        assertTrue(activity.isFinishing() && shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ownSpeakerRoleChangeRejoinsChannel() {
        enter(AppConstants.ROOM_OPEN);
        int[] joins = {0};
        // A proxy implements the listener interface and counts onJoinChannel calls; equals answers
        // by identity, so a comparison with equals finds only this proxy, and every other method
        // returns null.
        VoiceService.ChannelEventListener counter = (VoiceService.ChannelEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{VoiceService.ChannelEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onJoinChannel")) {
                        joins[0]++;
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        VoiceService.addListener(counter);
        // After A is moved to the audience, the service must no longer count A as a speaker and
        // must have rejoined the channel exactly once.
        db.moveToAudience(member("A")); // by another moderator's device
        frame();
        VoiceService.removeListener(counter);
        assertFalse(service.isSelfSpeaker());
        assertEquals(1, joins[0]);
    }

    @Test
    public void loneMemberLeavingClosedRoomRemovesIt() {
        enter(AppConstants.ROOM_CLOSED);
        // With A alone in the closed room, leaving removes both the member record and the room.
        activity.findViewById(R.id.llLeaveRoom).performClick();
        idle();
        assertTrue(members().isEmpty());
        assertFalse(roomStored());
    }

    /** B is signed in and A's open room of the name is stored. */
    private void roomOfA(String name) {
        storeUser("A", "Ada", "Lovelace", "ada");
        signIn("B", "Bea", "Bee", "bea");
        room = new RoomBean();
        room.setRoomName(name);
        room.setCreatedBy("A");
        room.setType(AppConstants.ROOM_OPEN);
        db = new DatabaseManager(app());
        db.addRoom(room);
    }

    @Test
    public void olderRoomScreenRemovesItsMemberWhenClosed() {
        roomOfA("Old");
        Intent intent = new Intent(app(), MyRoomActivity_Old.class).putExtra("token", "t").putExtra("BeanData", room);
        // The older screen is taken through its full lifecycle so its closing steps run; B is
        // added to the room as it opens.
        ActivityController<MyRoomActivity_Old> old = Robolectric.buildActivity(MyRoomActivity_Old.class, intent).setup();
        frame();
        assertNotNull(member("B"));
        old.get().onBackPressed();
        old.pause().stop().destroy();
        frame();
        assertNull(member("B"));
    }

    @Test
    public void deletedRoomClosesScreen() {
        roomOfA("Gone");
        // The room is deleted before the screen opens, so the screen finishes and shows the toast
        // Room not found.
        db.removeRoom(room.getId());
        open();
        assertTrue(activity.isFinishing());
        assertEquals("Room not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationReopensRoomAndItsLeaveActionLeavesOpenRoom() throws Exception {
        enter(AppConstants.ROOM_OPEN);
        // The notification's content intent goes to MainActivity, which starts MyRoomActivity
        // again for the same room.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent reopened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(room.getId(), reopened.<RoomBean>getParcelableExtra("BeanData").getId());
        // The old screen is unregistered before the reopened one registers, so only the new screen
        // gets service events.
        VoiceService.removeListener(activity);
        activity = Robolectric.buildActivity(MyRoomActivity.class, reopened).setup().get();
        frame();
        assertEquals(List.of("AL", "Ada Lovelace"), texts(grid(R.id.rvMembersModerator)));
        main.destroy();
        // Removing the task schedules an alarm; its saved intent, fed to onStartCommand with start
        // id 2, brings the service back on the room's channel.
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(restart);
        service.onStartCommand(shadowOf(restart.operation).getSavedIntent(), 0, 2);
        assertEquals(room.getId(), service.getChannel().getId());

        // Firing the Leave room action removes A and stops the service, but an open room stays
        // stored after its last member leaves.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        idle();
        assertNull(member("A"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(roomStored());
    }

    @Test
    public void removalFromRoomMakesServiceLeave() {
        enter(AppConstants.ROOM_OPEN);
        addB();
        // Removing A's record from another device makes the service stop and the screen finish,
        // and B becomes moderator.
        db.removeRoomMember(member("A"));
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf() && activity.isFinishing());
        assertTrue(member("B").isModerator());
    }
}
