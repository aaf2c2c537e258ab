/*
 * Runs a live audio room screen. It joins an Agora audio channel named after the room's id,
 * mirrors the room's member rows from the database into two grids, one for moderators and one for
 * everyone else, and shows a reusable bottom sheet with a tapped member's profile, follower counts
 * and follow state. onCreate wires the DatabaseManager callbacks, reads the room from the intent,
 * requests its members and only then joins the channel. The engine's join callback finds or
 * creates the current user's member row, and leaving removes it. Fields carry state between these
 * steps: roomBean and roomMember drive channel and membership calls, roomMemberBottomSheet and
 * profileUserId hold whichever member the sheet shows, and followingBean holds the record an
 * unfollow deletes.
 */
package com.branonex.clubhouse.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.room.RoomMemberAdapter;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.GridSpacingItemDecoration;
import com.branonex.clubhouse.utils.MyApplication;
import com.squareup.picasso.Picasso;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Receives DatabaseManager results for member changes, follower and following counts, follow
 * lookups and follow or unfollow outcomes. As a View.OnClickListener it serves both the
 * ButterKnife-bound room controls and the bottom sheet's buttons.
 */
public class MyRoomActivity_Old extends AppCompatActivity implements DatabaseManager.OnDatabaseDataChanged
        , DatabaseManager.OnIsFollowingListener, DatabaseManager.OnUserFollowListener
        , DatabaseManager.OnFollowListener, View.OnClickListener {

    private static final String TAG = "MyRoomActivity_Old";
    /**
     * Grid of the members whose isModerator flag is false; rebuilt by setRoomMemberAdapter.
     */
    @BindView(R.id.rvMembersSpeaker)
    RecyclerView rvMembers;
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.txtName)
    TextView txtName;
    /**
     * Grid of the members whose isModerator flag is true.
     */
    @BindView(R.id.rvMembersModerator)
    RecyclerView rvMembersModerator;
    @BindView(R.id.cardMute)
    MaterialCardView cardMute;
    @BindView(R.id.cardSpeaker)
    MaterialCardView cardSpeaker;
    @BindView(R.id.imgEnd)
    ImageView imgEnd;
    @BindView(R.id.imgMute)
    ImageView imgMute;
    @BindView(R.id.imgSpeaker)
    ImageView imgSpeaker;

    //UserBottomsheetData
    TextView txtUserName;
    /**
     * These sheet views are looked up once in initBottomSheet and refilled for each tapped member
     * by setUserData and the follower callbacks.
     */
    TextView txtNameInitial;
    TextView txtFollowers;
    TextView txtFollowing;
    ImageView imgUserMute;
    ImageView imgClose;
    ImageView imgUserPic;

    MaterialButton btnInviteToSpeak;
    MaterialButton btnMakeModerator;
    MaterialButton btnMoveToAudience;
    MaterialButton btnViewProfile;

    BottomSheetDialog bottomSheetDialog;

    Button follow_btn;

    /**
     * Agora channel token taken from the "token" intent extra; if the extra is absent it stays
     * empty and joinChannel passes it as is.
     */
    String token = "";
    /**
     * Id of the user the sheet currently shows, set by setUserData; a follow tap uses it as the
     * followed user's id.
     */
    String profileUserId = "";
    /**
     * Null until onIsFollowing or a follow tap assigns it; the unfollow branch reads its id.
     */
    FollowingBean followingBean = null;
    private ArrayList<Integer> mutedUsers = new ArrayList<>();
    /**
     * Passed to both member adapters each time they are rebuilt.
     */
    private ArrayList<Integer> speakingUsers = new ArrayList<>();
    /**
     * Created in initializeAgoraEngine and set back to null after RtcEngine.destroy in onDestroy.
     */
    private RtcEngine mRtcEngine;
    /**
     * Must arrive through the BEAN_DATA extra. joinChannel, leaveChannel and the engine callbacks
     * all dereference it without a null check.
     */
    RoomBean roomBean;

    DatabaseManager databaseManager;
    /**
     * The current user's row for this room. It is set only after the join lookup answers, so
     * leaving before that point removes no row.
     */
    RoomMember roomMember;
    /**
     * Member tapped last in either grid; imgUserMute acts on this member.
     */
    RoomMember roomMemberBottomSheet;

    MyApplication myApplication;

    /**
     * Both member lists are replaced with new lists on every ROOM_MEMBERS change, never edited in
     * place.
     */
    private ArrayList<RoomMember> arrRoomMembers;
    private ArrayList<RoomMember> arrRoomMembersModerator;

    ImageView iv;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views this activity inflates pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_room);
        // Binding has to come before any use of the @BindView fields. The sheet is built next so
        // it exists before any grid item can be tapped.
        ButterKnife.bind(this);
        initBottomSheet();
        // The cast requires the application class to be MyApplication.
        myApplication = (MyApplication) getApplicationContext();
        databaseManager = new DatabaseManager(this);
        // Every listener is registered before getRoomMembers runs, so the first member result
        // already reaches onDataChanged.
        databaseManager.setDatabaseManagerListener(this);
        databaseManager.setOnFollowListener(this);
        databaseManager.setOnIsFollowingListener(this);
        databaseManager.setOnUserFollowListener(this);

        if (getIntent().hasExtra("token")) {
            token = getIntent().getStringExtra("token");
            Log.e(TAG, "AgoraGenToken: " + token);
        }

        if (getIntent().hasExtra(AppConstants.IntentExtra.BEAN_DATA)) {
            roomBean = getIntent().getParcelableExtra(AppConstants.IntentExtra.BEAN_DATA);
            // Member results come back through onDataChanged with the ROOM_MEMBERS table name.
            databaseManager.getRoomMembers(roomBean.getId());

            // A null or empty name or description shows as blank text instead of keeping any
            // layout placeholder.
            if (!TextUtils.isEmpty(roomBean.getRoomName())) {
                txtName.setText(roomBean.getRoomName());
            } else {
                txtName.setText("");
            }

            if (!TextUtils.isEmpty(roomBean.getRoomDescription())) {
                txtDescription.setText(roomBean.getRoomDescription());
            } else {
                txtDescription.setText("");
            }
        }

        // Runs after roomBean has been read, because joinChannel uses the room id as the channel
        // name.
        initAgoraEngineAndJoinChannel();

        // When the room record is deleted, everyone except the creator drops out of the audio
        // channel and the screen closes. The creator is skipped because leaveChannel itself removes
        // the room, and the creator's own exit already runs that path.
        databaseManager.setOnRoomDeleteListener(new DatabaseManager.OnRoomDeleteListener() {
            @Override
            public void onRoomDeleteListenerSuccess() {
                if (!roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
                    leaveChannel();
                    finish();
                }
            }

            @Override
            public void onRoomDeleteListenerFailure() {
            }
        });
    }

    private void initBottomSheet() {
        // Inflated with no parent because the dialog provides the container once setContentView is
        // called.
        View view = getLayoutInflater().inflate(R.layout.user_profile_bottomsheet, null);

        //UserBottomSheetData
        txtUserName = view.findViewById(R.id.txtUserName);
        txtNameInitial = view.findViewById(R.id.txtNameInitial);
        txtFollowers = view.findViewById(R.id.txtFollowers);
        txtFollowing = view.findViewById(R.id.txtFollowing);

        imgUserPic = view.findViewById(R.id.imgUserPic);
        imgUserMute = view.findViewById(R.id.imgUserMute);
        imgClose = view.findViewById(R.id.imgClose);

        follow_btn = view.findViewById(R.id.follow_btn);
        btnInviteToSpeak = view.findViewById(R.id.btnInviteToSpeak);
        btnMakeModerator = view.findViewById(R.id.btnMakeModerator);
        btnMoveToAudience = view.findViewById(R.id.btnMoveToAudience);
        btnViewProfile = view.findViewById(R.id.btnViewProfile);

        //Listener
        imgUserMute.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        follow_btn.setOnClickListener(this);
        btnInviteToSpeak.setOnClickListener(this);
        btnMakeModerator.setOnClickListener(this);
        btnMoveToAudience.setOnClickListener(this);
        btnViewProfile.setOnClickListener(this);

        // The theme overlay is applied through a wrapping context, so the dialog takes its style
        // from R.style.ThemeOverlay_Demo_BottomSheetDialog.
        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(this, R.style.ThemeOverlay_Demo_BottomSheetDialog);
        bottomSheetDialog = new BottomSheetDialog(wrappedContext);
        bottomSheetDialog.setContentView(view);
    }

    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }

    private void initializeAgoraEngine() {
        try {
            // mRtcEventHandler is declared further down, but instance field initializers run
            // before onCreate, so it is already non-null here.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            // Sends call audio to the loudspeaker by default rather than the earpiece.
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            // Asks the engine to report speaker volumes every 500 ms with a smoothing factor of 3.
            mRtcEngine.enableAudioVolumeIndication(500, 3, false);
        } catch (Exception e) {
            Log.e("initAgora", Log.getStackTraceString(e));

            // A failure to create the engine is rethrown unchecked, so the screen fails in
            // onCreate and never runs without an engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, 1);
        // In the communication profile every participant can both send and receive audio, with no
        // broadcaster or audience roles.
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        // The channel name is the room id, so every user opening the same room joins the same
        // channel.
        mRtcEngine.joinChannel(token, roomBean.getId(),
                "", 0); // if you do not specify the uid, we will generate the uid for you
    }

    private void setRole(boolean moderator) {
    }

    private void leaveChannel() {
        // Only the room creator deletes the room record on leaving; other members just leave the
        // audio channel, and their member row is removed later in onLeaveChannel, or in onDestroy
        // when the engine is destroyed before that callback.
        if (roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
            databaseManager.removeRoom(roomBean.getId());
        }
        mRtcEngine.leaveChannel();
    }

    private void onRemoteUserLeft(int uid, int reason) {
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
    }

    /**
     * The engine calls these methods off the main thread. The handlers that only log or forward
     * hop to the UI thread first, while the join and leave callbacks call databaseManager directly
     * from the engine thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.e("uid onLeaveChannel-->", stats.users + "");

            // roomMember is still null when the channel is left before the membership lookup has
            // answered.
            if (roomMember != null) {
                databaseManager.removeRoomMember(roomMember);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Log.e("uid rejoin-->", uid + "-" + channel);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.e("uid join channel -->", "" + uid + "-" + channel);

            // Looking up an existing row first means a user who rejoins reuses their row instead
            // of adding a second one for the same room.
            databaseManager.isUserExistInRoom(roomBean.getId(), myApplication.getUserInfo().getId(),
                    new DatabaseManager.OnUserExistInRoomMemberListener() {
                        @Override
                        public void onUserExistRoomMember(RoomMember mRoomMember) {
                            roomMember = mRoomMember;
                        }

                        @Override
                        public void onUserNotExistRoomMember() {
                            roomMember = new RoomMember();
                            roomMember.setUserId(myApplication.getUserInfo().getId());
                            roomMember.setMuted(false);
                            // The creator check ignores case, so a creator id of "AB12" matches a
                            // user id of "ab12". The creator's row is saved as a moderator and
                            // therefore appears in the moderator grid on the next onDataChanged.
                            if (roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
                                roomMember.setModerator(true);
                                setRole(true);
                            } else {
                                roomMember.setModerator(false);
                                setRole(false);
                            }
                            roomMember.setRoomId(roomBean.getId());
                            databaseManager.addRoomMember(roomMember);
                        }
                    });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("uid join-->", "" + uid);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("uid off-->", "" + uid);
                    onRemoteUserLeft(uid, reason);
                }
            });
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("uid mute-->", uid + "");
                    onRemoteUserVoiceMuted(uid, muted);
                }
            });
        }
    };

    @Override
    @OnClick({R.id.cardMute, R.id.cardSpeaker, R.id.imgEnd, R.id.llLeaveRoom})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardMute:
                // The card's selected state doubles as the mute flag. On the first tap the card
                // becomes selected, turns colorPrimary with a white icon tint, and
                // muteLocalAudioStream(true) stops sending the microphone; a second tap reverses
                // all three.
                MaterialCardView cardView = (MaterialCardView) v;
                if (cardView.isSelected()) {
                    cardView.setSelected(false);
                    cardMute.setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    imgMute.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.primaryText));
                } else {
                    cardView.setSelected(true);
                    cardMute.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    imgMute.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
                }

                mRtcEngine.muteLocalAudioStream(v.isSelected());
                break;
            // Toggles only the speaker card's look; this branch makes no engine call.
            case R.id.cardSpeaker:
                MaterialCardView cardView1 = (MaterialCardView) v;
                if (cardView1.isSelected()) {
                    cardView1.setSelected(false);
                    cardSpeaker.setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    imgSpeaker.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.primaryText));
                } else {
                    cardView1.setSelected(true);
                    cardSpeaker.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    imgSpeaker.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
                }
                break;
            case R.id.follow_btn:
                // Follow or unfollow is chosen by the button's current label, which the follow
                // callbacks below keep in step with the server state. followingBean is the record
                // that onIsFollowing reported or that the last follow stored.
                if (follow_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.following))) {
                    databaseManager.unfollow(followingBean.getId());
                } else {
                    // addFollowing sets the new record's id on this bean, so an unfollow that comes
                    // next removes this record.
                    followingBean = new FollowingBean();
                    followingBean.setCreatedOn(AppUtils.getCreatedUpdatedDate());
                    followingBean.setUpdatedOn(AppUtils.getCreatedUpdatedDate());
                    followingBean.setUserId(myApplication.getUserInfo().getId());
                    followingBean.setFollowingUserId(profileUserId);
                    databaseManager.addFollowing(followingBean);
                }
                break;
            case R.id.imgClose:
                // Hiding the sheet leaves its views filled with the last member's data until the
                // next setUserData.
                bottomSheetDialog.dismiss();
                break;
            case R.id.imgEnd:
                leaveChannel();
                finish();
                break;
            case R.id.llLeaveRoom:
                leaveChannel();
                finish();
                break;
            case R.id.imgMute:
                // Same toggle as the mute card, but marked with a MULTIPLY color filter instead of
                // card colors; selected means muted.
                iv = (ImageView) v;
                if (iv.isSelected()) {
                    iv.setSelected(false);
                    iv.clearColorFilter();
                } else {
                    iv.setSelected(true);
                    iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                }

                mRtcEngine.muteLocalAudioStream(iv.isSelected());
                break;
            case R.id.imgSpeaker:
                iv = (ImageView) v;
                if (iv.isSelected()) {
                    iv.setSelected(false);
                    iv.clearColorFilter();
                } else {
                    iv.setSelected(true);
                    iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                }
                break;
            case R.id.imgUserMute:
                // Marks the member currently shown in the sheet as muted in the database.
                databaseManager.makeUserMute(true, roomMemberBottomSheet);
                break;
        }
    }

    @Override
    public void onFollowingFound() {
        // The count is the size of the list DatabaseManager filled for the user passed to
        // getFollowing.
        txtFollowing.setText(databaseManager.getArrFollowing().size() + "");
    }

    @Override
    public void onFollowingNotFound() {
        // Writes 0 explicitly because the sheet is reused and would otherwise keep the previous
        // member's count.
        txtFollowing.setText(0 + "");
    }

    @Override
    public void onFollowersFound() {
        txtFollowers.setText(databaseManager.getArrFollowers().size() + "");
    }

    @Override
    public void onFollowersNotFound() {
        txtFollowers.setText(0 + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaveChannel runs here as well as from the end and leave buttons, so a creator who
        // leaves through a button calls removeRoom and engine leaveChannel twice.
        // RtcEngine.destroy must come after leaving, and mRtcEngine is cleared so no later call
        // uses the destroyed engine. Destroying the engine drops the onLeaveChannel still to come,
        // so the member row is removed here.
        leaveChannel();
        if (roomMember != null)
            databaseManager.removeRoomMember(roomMember);
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    /**
     * Runs on every member change, creating a new adapter over the moderator list and the current
     * user's id, which is blank when no user info is loaded.
     */
    private void setModeratorRoomMemberAdapter() {
        // adapters are rebuilt on every data change, so add the spacing only once
        if (rvMembersModerator.getItemDecorationCount() == 0) {
            rvMembersModerator.addItemDecoration(new
                    GridSpacingItemDecoration(3, 18, false));
        }
        String currentUserId = "";
        if (myApplication.getUserInfo() != null) {
            if (!TextUtils.isEmpty(myApplication.getUserInfo().getId())) {
                currentUserId = myApplication.getUserInfo().getId();
            }
        }
        RoomMemberAdapter roomMemberAdapter = new RoomMemberAdapter(arrRoomMembersModerator, speakingUsers, MyRoomActivity_Old.this, currentUserId);
        rvMembersModerator.setAdapter(roomMemberAdapter);

        // A tap stores the member, requests their follower and following counts, opens the sheet
        // and fills it; the counts arrive later through the four count callbacks and overwrite the
        // sheet's numbers.
        roomMemberAdapter.setOnItemClickListener(new RoomMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, RoomMember mRoomMember) {
                roomMemberBottomSheet = mRoomMember;
                databaseManager.getFollowing(mRoomMember.getUserId());
                databaseManager.getFollowers(mRoomMember.getUserId());
                bottomSheetDialog.show();
                setUserData(mRoomMember.getUserBean());
            }
        });
    }

    /**
     * Mirrors setModeratorRoomMemberAdapter for the non-moderator list and grid; the click path is
     * the same, so either grid feeds the same sheet.
     */
    private void setRoomMemberAdapter() {
        // adapters are rebuilt on every data change, so add the spacing only once
        if (rvMembers.getItemDecorationCount() == 0) {
            rvMembers.addItemDecoration(new
                    GridSpacingItemDecoration(3, 18, false));
        }

        String currentUserId = "";
        if (myApplication.getUserInfo() != null) {
            if (!TextUtils.isEmpty(myApplication.getUserInfo().getId())) {
                currentUserId = myApplication.getUserInfo().getId();
            }
        }

        RoomMemberAdapter roomMemberAdapter = new RoomMemberAdapter(arrRoomMembers, speakingUsers, MyRoomActivity_Old.this, currentUserId);
        rvMembers.setAdapter(roomMemberAdapter);

        roomMemberAdapter.setOnItemClickListener(new RoomMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, RoomMember mRoomMember) {
                roomMemberBottomSheet = mRoomMember;
                databaseManager.getFollowing(mRoomMember.getUserId());
                databaseManager.getFollowers(mRoomMember.getUserId());
                bottomSheetDialog.show();
                setUserData(mRoomMember.getUserBean());
            }
        });
    }

    @Override
    public void onDataChanged(String mRef) {
        if (mRef.equalsIgnoreCase(AppConstants.Table.ROOM_MEMBERS)) {
            Log.e(TAG, "RoomMember onDataChanged:");

            arrRoomMembers = new ArrayList<>();
            arrRoomMembersModerator = new ArrayList<>();

            if (databaseManager.getRoomMembersList().size() > 0) {
                for (int i = 0; i < databaseManager.getRoomMembersList().size(); i++) {
                    if (!databaseManager.getRoomMembersList().get(i).isModerator()) {
                        arrRoomMembers.add(databaseManager.getRoomMembersList().get(i));
                        Log.e("MembersNo.", arrRoomMembers.size() + " s");
                    } else if (databaseManager.getRoomMembersList().get(i).isModerator()) {
                        arrRoomMembersModerator.add(databaseManager.getRoomMembersList().get(i));
                        Log.e("MembersNo.", arrRoomMembersModerator.size() + " s");
                    }
                }
            }

            setRoomMemberAdapter();
            setModeratorRoomMemberAdapter();
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * A null bean changes nothing, so the already open sheet keeps showing the previous member.
     */
    public void setUserData(UserBean userBean) {
        if (userBean != null) {
            profileUserId = userBean.getId();
            // For the current user's own profile the follow button is hidden and no follow lookup
            // is made.
            if (!userBean.getId().equals(myApplication.getUserInfo().getId())) {
                databaseManager.checkIsFollowing(myApplication.getUserInfo().getId(), profileUserId);
                follow_btn.setVisibility(View.VISIBLE);
            } else {
                follow_btn.setVisibility(View.GONE);
            }

            String fName = "", fNameInitial = "", lName = "", lNameInitial = "";

            if (!TextUtils.isEmpty(userBean.getFirstName())) {
                fName = userBean.getFirstName();
                // The initials are the first letters of the name parts. First name "Alpha" with
                // last name "Beta" gives "Alpha Beta" and "AB"; first name only gives "Alpha" and
                // "A"; last name only gives a blank name with "B"; no name at all leaves both
                // blank.
                fNameInitial = userBean.getFirstName().substring(0, 1);
            }
            if (!TextUtils.isEmpty(userBean.getLastName())) {
                lName = userBean.getLastName();
                lNameInitial = userBean.getLastName().substring(0, 1);
            }
            if (!TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName)) {
                txtUserName.setText(fName + " " + lName);
                txtNameInitial.setText(fNameInitial + lNameInitial);
                txtNameInitial.setVisibility(View.VISIBLE);
                imgUserPic.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(fName) && TextUtils.isEmpty(lName)) {
                    txtUserName.setText(fName);
                    txtNameInitial.setText(fNameInitial);
                    txtNameInitial.setVisibility(View.VISIBLE);
                    imgUserPic.setVisibility(View.GONE);
                } else {
                    // The sheet is reused, so the previous member's initials or picture are
                    // replaced.
                    txtUserName.setText("");
                    txtNameInitial.setText(lNameInitial);
                    txtNameInitial.setVisibility(View.VISIBLE);
                    imgUserPic.setVisibility(View.GONE);
                }
            }

            // A picture URL overrides the initials chosen above. Picasso loads it asynchronously
            // and shows the avatar drawable if the load fails.
            if (!TextUtils.isEmpty(userBean.getProfilePic())) {
                Log.e("Pic", userBean.getProfilePic());
                Picasso.get().load(userBean.getProfilePic())
                        .error(R.drawable.avatar)
                        .into(imgUserPic);

                txtNameInitial.setVisibility(View.GONE);
                imgUserPic.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onIsFollowing(FollowingBean mFollowingBean) {
        // Keeps the found record so that a later tap on the button can unfollow by its id.
        followingBean = mFollowingBean;
        Log.e(TAG, "onIsFollowing: ");
        // The button label is the state onClick reads to choose between follow and unfollow, so
        // each callback below sets it.
        follow_btn.setText(getResources().getString(R.string.following));
    }

    @Override
    public void onIsNotFollowing() {
        follow_btn.setText(getResources().getString(R.string.follow));
        Log.e(TAG, "onIsNotFollowing: ");
    }

    @Override
    public void onUserFollowSuccess() {
        // A successful follow flips the label to following, so the next tap takes the unfollow
        // branch.
        follow_btn.setText(getResources().getString(R.string.following));
        Log.e(TAG, "onIsFollowing: ");
    }

    @Override
    public void onUserFollowFail() {
        // A failed follow puts the label back to follow.
        follow_btn.setText(getResources().getString(R.string.follow));
    }

    @Override
    public void onUserUnFollowSuccess() {
        // A successful unfollow sets the label to follow, so the next tap creates a new follow
        // record.
        follow_btn.setText(getResources().getString(R.string.follow));
        Log.e(TAG, "onIsFollowing: ");
    }

    @Override
    public void onUserUnFollowFail() {
        // A failed unfollow leaves the label on following, since the record still exists.
        follow_btn.setText(getResources().getString(R.string.following));
    }
}
