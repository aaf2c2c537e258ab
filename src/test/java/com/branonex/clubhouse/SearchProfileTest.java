/*
 * Hosts SearchFragment, ProfileFragment and the follower and following lists inside MainActivity,
 * signed in as me with users u2 and u3 stored, and checks what each shows and where a row tap
 * leads. open hands a fragment its userId argument and loads it. shown advances the main looper
 * 600 ms and idles before reading the fragment in the container; type and click go through it.
 * Follow links are written through the app's database manager and counted back straight from
 * Firestore.
 */
package com.branonex.clubhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.followers.FollowersFragment;
import com.branonex.clubhouse.following.FollowingFragment;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.search.SearchFragment;
import com.branonex.clubhouse.utils.AppConstants;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Search, profile and follow lists, hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchProfileTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        // me is Mia Moe with username ann_me, which begins with ann, so the search test can show
        // that the searcher is left out.
        TestSupport.signIn("me", "Mia", "Moe", "ann_me");
        TestSupport.storeUser("u2", "Ann", "Lee", "annlee");
        TestSupport.storeUser("u3", "Bo", "Bay", "bobay");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View open(Fragment fragment, String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        activity.loadFragment(fragment);
        return shown().getView();
    }

    private Fragment shown() {
        // Advancing the clock 600 ms lets delayed work, such as a search waiting after typing,
        // fire before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void type(View root, String text) {
        ((EditText) root.findViewById(R.id.edtSearch)).setText(text);
        shown();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shown();
    }

    /**
     * findViewHolderForAdapterPosition returns null for an unbound row, so the row must already be
     * laid out; no idling follows, as assertProfileOf goes through shown.
     */
    private void clickRow(View root, int rvId, int position) {
        ((RecyclerView) root.findViewById(rvId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void follow(String userId, String followingUserId) {
        FollowingBean bean = new FollowingBean();
        bean.setUserId(userId);
        bean.setFollowingUserId(followingUserId);
        TestSupport.app().getDatabaseManager().addFollowing(bean);
        TestSupport.idle();
    }

    private int stored(String userId, String followingUserId) {
        // Counts FOLLOWING documents matching both ids; idling first lets the query task complete
        // so getResult can be read.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(AppConstants.Table.FOLLOWING)
                .whereEqualTo("userId", userId).whereEqualTo("followingUserId", followingUserId).get();
        TestSupport.idle();
        return task.getResult().getDocuments().size();
    }

    private void assertProfileOf(String userId, String name) {
        Fragment fragment = shown();
        assertTrue(fragment instanceof ProfileFragment);
        assertEquals(userId, fragment.getArguments().getString("userId"));
        assertTrue(TestSupport.texts(fragment.getView()).contains(name));
    }

    @Test
    public void searchFindsUsersAndRoomsByLowerCasedPrefixWithoutTheSearcher() {
        RoomBean room = new RoomBean();
        room.setRoomName("Annual talk");
        room.setRoomDescription("Once a year");
        room.setType(AppConstants.ROOM_OPEN);
        TestSupport.app().getDatabaseManager().addRoom(room);
        View root = open(new SearchFragment(), null);
        // The uppercase BO still finds Bo Bay, so the query is lowercased before matching.
        type(root, "BO"); // set at once, as a paste
        assertTrue(TestSupport.texts(root.findViewById(R.id.rvSearch)).contains("Bo Bay"));

        type(root, "A");
        type(root, "AN");
        type(root, "ANX");
        // No name, username or room starts with anx, so the error panel shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.llError).getVisibility());

        type(root, "AN");
        type(root, "ANN");
        List<String> texts = TestSupport.texts(root.findViewById(R.id.rvSearch));
        assertEquals(View.GONE, root.findViewById(R.id.llError).getVisibility());
        assertTrue(texts.containsAll(List.of("Ann Lee", "@annlee", "Annual talk", "Once a year")));
        // ANN matches Ann Lee, @annlee and the room Annual talk with its description, while Mia
        // Moe is absent although ann_me also starts with ann.
        assertFalse(texts.contains("Mia Moe"));

        // Row 0 is Ann Lee, whose profile opens with userId u2.
        clickRow(root, R.id.rvSearch, 0);
        assertProfileOf("u2", "Ann Lee");
    }

    @Test
    public void searchLeftWithinTheDelayRunsNoSearch() {
        View root = open(new SearchFragment(), null);
        ((EditText) root.findViewById(R.id.edtSearch)).setText("bo");
        // Back is pressed before the looper advances, so the delayed search is still pending when
        // the fragment is left.
        activity.onBackPressed();
        assertFalse(shown() instanceof SearchFragment);
    }

    @Test
    public void followCountsComeOncePerChange() {
        // A one-element array lets the anonymous listener count its calls.
        int[] calls = {0};
        DatabaseManager db = new DatabaseManager(activity);
        db.getFollowingAndFollowerCommon("u2", new DatabaseManager.FollowerFollowingListener() {
            @Override
            public void onFollowerFollowingFound(ArrayList<FollowingBean> arrFollowing, ArrayList<FollowingBean> arrFollower) {
                calls[0]++;
            }

            @Override
            public void onFollowerFollowingNotFound() {
            }
        });
        follow("u2", "u3");
        follow("u2", "me");
        // Callbacks from the setup follows are discarded; a single new follow must then report
        // exactly once.
        calls[0] = 0;
        follow("u3", "u2");
        assertEquals(1, calls[0]);
    }

    @Test
    public void profileCountsFollowUnfollowAndFollowingList() {
        // On the signed-in user's own profile the follow button is gone.
        assertEquals(View.GONE, open(new ProfileFragment(), "me").findViewById(R.id.btnFollow).getVisibility());
        follow("u2", "u3");
        View root = open(new ProfileFragment(), "u2");
        assertTrue(TestSupport.texts(root).containsAll(List.of("Ann Lee", "@annlee")));
        assertEquals("0", text(root, R.id.txtFollowers));
        // u2 follows u3 and has no followers, so the counts start at 0 and 1.
        assertEquals("1", text(root, R.id.txtFollowing));
        assertEquals("Follow", text(root, R.id.btnFollow));

        // Each tap toggles: the first stores one me-to-u2 link and raises followers to 1, the
        // second deletes it and drops back to 0.
        click(root, R.id.btnFollow);
        assertEquals(1, stored("me", "u2"));
        assertEquals("Following", text(root, R.id.btnFollow));
        assertEquals("1", text(root, R.id.txtFollowers));
        click(root, R.id.btnFollow);
        assertEquals(0, stored("me", "u2"));
        assertEquals("Follow", text(root, R.id.btnFollow));
        assertEquals("0", text(root, R.id.txtFollowers));

        click(root, R.id.llFollowing);
        Fragment list = shown();
        assertTrue(list instanceof FollowingFragment);
        assertTrue(TestSupport.texts(list.getView()).contains("Bo Bay"));
        // Row 0 of u2's following list is Bo Bay, which opens u3's profile.
        clickRow(list.getView(), R.id.rvFollowing, 0);
        assertProfileOf("u3", "Bo Bay");
    }

    @Test
    public void followersListShowsFollowersOrError() {
        follow("u2", "u3");
        View root = open(new FollowersFragment(), "u2");
        // Nobody follows u2, so its followers list shows the error panel; u3 is followed by u2, so
        // Ann Lee is listed.
        assertEquals(View.VISIBLE, root.findViewById(R.id.llError).getVisibility());

        root = open(new FollowersFragment(), "u3");
        assertEquals(View.GONE, root.findViewById(R.id.llError).getVisibility());
        assertTrue(TestSupport.texts(root).contains("Ann Lee"));
        clickRow(root, R.id.rvFollower, 0);
        assertProfileOf("u2", "Ann Lee");
    }
}
