/*
 * Runs one live audio room screen. It takes the room, an optional token and an optional membership
 * record from the intent, makes sure the current user has a membership record, and starts
 * VoiceService with the channel data. After that, each onChannelUpdated from the service splits
 * the members into a speaker grid and an audience grid. Tapping a member opens one shared profile
 * bottom sheet; DatabaseManager callbacks fill in its follow state and counts, and its buttons
 * send moderator actions. The intent must carry the room bean extra, because the membership check
 * in onCreate reads roomBean directly. Leaving removes the user's membership record and finishes
 * the activity.
 */
package com.branonex.clubhouse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.FirebaseApp;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.VoiceService;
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

import io.agora.rtc.RtcEngine;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every DatabaseManager listener interface listed here is registered on the same DatabaseManager
 * instance in onCreate, so this one object receives every database and channel callback and
 * updates the shared fields from them.
 */
public class MyRoomActivity extends AppCompatActivity implements DatabaseManager.OnDatabaseDataChanged, DatabaseManager.OnIsFollowingListener, DatabaseManager.OnUserFollowListener, DatabaseManager.OnRoomExistListener, DatabaseManager.OnRoomMemberAddedListener, DatabaseManager.OnRoomMemberListener, DatabaseManager.OnFollowListener, View.OnClickListener, VoiceService.ChannelEventListener {

    private static final String TAG = "MyRoomActivity";
    @BindView(R.id.txtName)
    TextView txtName;
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.rvMembersSpeaker)
    RecyclerView rvMembers;
    @BindView(R.id.rvMembersModerator)
    RecyclerView rvMembersModerator;
    @BindView(R.id.imgEnd)
    ImageView imgEnd;
    @BindView(R.id.imgSpeaker)
    ImageView imgSpeaker;
    @BindView(R.id.cardMute)
    MaterialCardView cardMute;
    @BindView(R.id.cardSpeaker)
    MaterialCardView cardSpeaker;
    DatabaseManager databaseManager;
    ImageView imgUserPic, imgClose, iv, imgUserMute;
    TextView txtFollowers, txtUserName, txtNameInitial, txtFollowing;

    @BindView(R.id.imgMute)
    ImageView imgMute;
    Button follow_btn;
    MaterialButton btnInviteToSpeak, btnMakeModerator, btnMoveToAudience, btnViewProfile;
    MyApplication myApplication;
    RoomBean roomBean;
    String token = "";
    RoomMember roomMember;
    HashMap<String, String> mapAudience = new HashMap<>();
    HashMap<String, String> mapSpeaker = new HashMap<>();
    BottomSheetDialog bottomSheetDialog;
    /**
     * Holds the member whose profile the sheet currently shows. It is set on each grid tap and
     * read by the sheet's mute, view-profile and moderator buttons.
     */
    RoomMember roomMemberBottomSheet;
    /**
     * Each adapter is created once and holds a reference to speakers or otherUsers, so those lists
     * are cleared and refilled in place rather than reassigned.
     */
    RoomMemberAdapter roomMemberAdapter, roomMemberModeratorAdapter;
    /**
     * Holds the user id of the profile open in the sheet, which is the target of a follow.
     */
    String profileUserId = "";
    FollowingBean followingBean = null;
    private RtcEngine mRtcEngine;
    /**
     * Holds the members with the speaker flag, which back the moderator grid. An index in this
     * list equals the adapter position, and onUserMuteChanged and onSpeakingUsersChanged rely on
     * that.
     */
    private ArrayList<RoomMember> speakers = new ArrayList<>();
    private ArrayList<RoomMember> followedBySpeakers = new ArrayList<>();
    private ArrayList<RoomMember> otherUsers = new ArrayList<>();
    private ArrayList<RoomMember> arrRoomMembers, arrRoomMembersModerator;
    /**
     * Holds the integer voice ids of members flagged muted. onChannelUpdated rebuilds it and
     * onUserMuteChanged adjusts it.
     */
    private ArrayList<Integer> mutedUsers = new ArrayList<>();
    /**
     * Both adapters get this same list, so it is replaced in place to keep them in step.
     */
    private ArrayList<Integer> speakingUsers = new ArrayList<>();

    SecureRandom secureRandom;
    /**
     * Holds a ready membership record from the caller. It is used instead of building a new one
     * when the user is not yet in the room.
     */
    RoomMember intentRoomMember = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_room);
        // Binding must come before the room name and description are set below. It also wires the
        // @OnClick ids on onClick.
        ButterKnife.bind(this);
        // The sheet views have to exist before any follow or count callback writes to them.
        initBottomSheet();
        FirebaseApp.initializeApp(MyRoomActivity.this);
        myApplication = (MyApplication) getApplicationContext();
        databaseManager = new DatabaseManager(this);
        // Registers for channel events; onDestroy removes the registration.
        VoiceService.addListener(this);
        databaseManager.setOnFollowListener(this);
        databaseManager.setOnIsFollowingListener(this);
        databaseManager.setOnUserFollowListener(this);
        databaseManager.setOnRoomExistListener(this);
        databaseManager.setOnRoomMemberAddedListener(this);
        databaseManager.setOnRoomMemberListener(this);
        // The token goes into both the new membership record and the VoiceService intent. It stays
        // empty if the extra is absent.
        if (getIntent().hasExtra("token")) {
            token = getIntent().getStringExtra("token");
            Log.e(TAG, "AgoraGenToken received");
        }
        if (getIntent().hasExtra("roommember")) {
            intentRoomMember = getIntent().getParcelableExtra("roommember");
        }
        if (getIntent().hasExtra(AppConstants.IntentExtra.BEAN_DATA)) {
            roomBean = getIntent().getParcelableExtra(AppConstants.IntentExtra.BEAN_DATA);
            databaseManager.getRoomsByRoomId(roomBean.getId());
            databaseManager.getRoomMembers(roomBean.getId());
            // A missing or empty name or description shows as blank text.
            if (!TextUtils.isEmpty(roomBean.getRoomName()))
                txtName.setText(roomBean.getRoomName());
            else
                txtName.setText("");
            if (!TextUtils.isEmpty(roomBean.getRoomDescription()))
                txtDescription.setText(roomBean.getRoomDescription());
            else
                txtDescription.setText("");
        }
        databaseManager.setOnRoomDeleteListener(new DatabaseManager.OnRoomDeleteListener() {
            @Override
            public void onRoomDeleteListenerSuccess() {
                if (roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
                } else {

                }
            }

            @Override
            public void onRoomDeleteListenerFailure() {

            }
        });
        // Both outcomes end the same way: the room is stored as current and VoiceService is
        // started with the same five extras.
        databaseManager.isUserExistInRoom(roomBean.getId(), myApplication.getUserInfo().getId(), new DatabaseManager.OnUserExistInRoomMemberListener() {
            @Override
            public void onUserExistRoomMember(RoomMember bean) {
                roomMember = bean;
                secureRandom = new SecureRandom();
                // A zero voice id counts as unset and is replaced with a random int. That value
                // can be any 32-bit number, including a negative one.
                if (roomMember.getIntUserId() == 0) {
                    roomMember.setIntUserId(secureRandom.nextInt());
                }
                myApplication.setCurrentRoomID(roomBean);
                Intent i = new Intent(MyRoomActivity.this, VoiceService.class);
                i.putExtra("channel", roomBean.getId());
                i.putExtra("channelBean", roomBean);
                i.putExtra("token", token);
                i.putExtra("channelMemberBean", roomMember);
                i.putExtra("topic", roomBean.getRoomName());
                // From API 26 a service started this way must be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(i);
                else
                    startService(i);
            }

            @Override
            public void onUserNotExistRoomMember() {
                // The room creator joins as moderator and speaker, and everyone else joins as
                // audience. The creator check ignores case.
                roomMember = new RoomMember();
                if (intentRoomMember == null) {
                    roomMember.setUserId(myApplication.getUserInfo().getId());
                    roomMember.setMuted(false);
                    roomMember.setToken(token);
                    secureRandom = new SecureRandom();
                    Log.e(TAG, "IntUserId: " + secureRandom.nextInt());
                    roomMember.setIntUserId(secureRandom.nextInt());
                    if (roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
                        roomMember.setModerator(true);
                        roomMember.setSpeaker(true);
                    } else {
                        roomMember.setModerator(false);
                        roomMember.setSpeaker(false);
                    }
                    roomMember.setRoomId(roomBean.getId());
                    // The store reports the new record's id through onRoomMemberAdded.
                    databaseManager.addRoomMember(roomMember);
                } else {
                    // The caller's record is stored as it arrived, with whatever flags it already
                    // carries.
                    databaseManager.addRoomMember(intentRoomMember);
                    roomMember = intentRoomMember;
                }
                myApplication.setCurrentRoomID(roomBean);
                Intent i = new Intent(MyRoomActivity.this, VoiceService.class);
                i.putExtra("channel", roomBean.getId());
                i.putExtra("token", token);
                i.putExtra("channelBean", roomBean);
                i.putExtra("channelMemberBean", roomMember);
                i.putExtra("topic", roomBean.getRoomName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(i);
                else
                    startService(i);

            }
        });
    }

    @Override
    public void onDataChanged(String url) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onRoomExist() {

    }

    @Override
    public void onRoomNotExist() {
        // The voice channel is left first. leaveChannel then removes the membership record and
        // finishes.
        if (VoiceService.getInstance() != null)
            VoiceService.getInstance().leaveChannel();
        leaveChannel();
        Toast.makeText(this, "Room not found", Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates the profile sheet once and sends every control on it to onClick. The same views are
     * reused for every member tapped, so setUserData resets their visibility each time.
     */
    private void initBottomSheet() {
        View sheetView = getLayoutInflater().inflate(R.layout.user_profile_bottomsheet, null);
        txtUserName = sheetView.findViewById(R.id.txtUserName);
        txtNameInitial = sheetView.findViewById(R.id.txtNameInitial);
        txtFollowers = sheetView.findViewById(R.id.txtFollowers);
        txtFollowing = sheetView.findViewById(R.id.txtFollowing);
        imgUserPic = sheetView.findViewById(R.id.imgUserPic);
        imgUserMute = sheetView.findViewById(R.id.imgUserMute);
        imgClose = sheetView.findViewById(R.id.imgClose);
        follow_btn = sheetView.findViewById(R.id.follow_btn);
        btnInviteToSpeak = sheetView.findViewById(R.id.btnInviteToSpeak);
        btnMakeModerator = sheetView.findViewById(R.id.btnMakeModerator);
        btnMoveToAudience = sheetView.findViewById(R.id.btnMoveToAudience);
        btnViewProfile = sheetView.findViewById(R.id.btnViewProfile);
        imgUserMute.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        follow_btn.setOnClickListener(this);
        btnInviteToSpeak.setOnClickListener(this);
        btnMakeModerator.setOnClickListener(this);
        btnMoveToAudience.setOnClickListener(this);
        btnViewProfile.setOnClickListener(this);
        // The theme overlay wrapper makes the dialog take that style instead of the activity
        // theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.ThemeOverlay_Demo_BottomSheetDialog);
        bottomSheetDialog = new BottomSheetDialog(contextThemeWrapper);
        bottomSheetDialog.setContentView(sheetView);

    }

    /**
     * Going back finishes the screen without leaving the voice channel or removing the membership,
     * unlike the leave controls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @OnClick({R.id.imgEnd, R.id.llLeaveRoom, R.id.imgSpeaker, R.id.cardSpeaker, R.id.cardMute})
    @Override
    public void onClick(View v) {
        // This method serves both the room controls bound through @OnClick and the sheet views
        // registered in initBottomSheet; the view id tells them apart.
        switch (v.getId()) {
            case R.id.imgClose:
                bottomSheetDialog.dismiss();
                break;
            case R.id.follow_btn:
                // Whether to follow or unfollow is decided from the button label, which the follow
                // callbacks keep in step. Unfollow uses followingBean, the record that onIsFollowing
                // reported or that the last follow stored.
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
            case R.id.imgUserMute:
                // Flips the stored mute flag of the sheet's member. Local audio is not touched.
                databaseManager.makeUserMute(!roomMemberBottomSheet.isMuted(), roomMemberBottomSheet);
                break;
            case R.id.llLeaveRoom:
            case R.id.imgEnd:
                // The service leaves the channel before the membership record is removed and the
                // screen closes.
                if (VoiceService.getInstance() != null)
                    VoiceService.getInstance().leaveChannel();
                leaveChannel();
                break;
            case R.id.imgSpeaker:
                // Only the selected state and the tint change here; no audio route is switched.
                iv = (ImageView) v;
                if (iv.isSelected()) {
                    iv.setSelected(false);
                    iv.clearColorFilter();
                } else {
                    iv.setSelected(true);
                    iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                }
                break;
            case R.id.cardSpeaker:
                // Toggles the card's colours and the speaker icon tint, using the selected state
                // as the flag.
                MaterialCardView cardView = (MaterialCardView) v;
                if (cardView.isSelected()) {
                    cardView.setSelected(false);
                    cardSpeaker.setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    imgSpeaker.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.primaryText));
                } else {
                    cardView.setSelected(true);
                    cardSpeaker.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    imgSpeaker.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
                }
                break;
            case R.id.btnViewProfile:
                bottomSheetDialog.dismiss();
                // Returns the member's user id to the caller with RESULT_OK and closes the screen.
                // The voice service and membership are left running.
                Intent intent = new Intent();
                intent.putExtra("userid", roomMemberBottomSheet.getUserId());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.cardMute:
                VoiceService svc = VoiceService.getInstance();
                // The service's mute is flipped first, so each later read gets the new state: the
                // icon, the local speaker grid and the stored record that other clients read.
                svc.setMuted(!svc.isMuted());
                imgMute.setImageResource(svc.isMuted() ? R.drawable.ic_mute : R.drawable.ic_mic);
                onUserMuteChanged(svc.getIntUserId(), svc.isMuted());
                databaseManager.makeUserMute(svc.isMuted(), roomMember);
                break;
            case R.id.btnMakeModerator:
                // These actions only write to the store. The grids change when a later
                // onChannelUpdated rebuilds the lists.
                databaseManager.makeModerator(roomMemberBottomSheet);
                bottomSheetDialog.dismiss();
                break;
            case R.id.btnInviteToSpeak:
                databaseManager.inviteToSpeak(roomMemberBottomSheet);
                bottomSheetDialog.dismiss();
                break;
            case R.id.btnMoveToAudience:
                databaseManager.moveToAudience(roomMemberBottomSheet);
                bottomSheetDialog.dismiss();
                break;
        }

    }

    @Override
    public void onIsFollowing(FollowingBean followingBean) {
        // Keeps the found record so that a later tap on the follow button can unfollow it by id.
        this.followingBean = followingBean;
        Log.e(TAG, "onIsFollowing: ");
        follow_btn.setText(getResources().getString(R.string.following));
    }

    @Override
    public void onIsNotFollowing() {
        follow_btn.setText(getResources().getString(R.string.follow));
        Log.e(TAG, "onIsNotFollowing: ");
    }

    @Override
    public void onUserFollowSuccess() {
        // followingBean stays the bean built at the click, whose id addFollowing filled in.
        follow_btn.setText(getResources().getString(R.string.following));
        Log.e(TAG, "onIsFollowing: ");
    }

    @Override
    public void onUserFollowFail() {
        // A failed follow or unfollow puts the label back, so the label keeps showing the stored
        // state that onClick reads.
        follow_btn.setText(getResources().getString(R.string.follow));
    }

    @Override
    public void onUserUnFollowSuccess() {
        follow_btn.setText(getResources().getString(R.string.follow));
        Log.e(TAG, "onIsFollowing: ");
    }

    @Override
    public void onUserUnFollowFail() {
        follow_btn.setText(getResources().getString(R.string.following));
    }

    @Override
    public void onFollowingFound() {
        // Reads the list that DatabaseManager filled when getFollowing ran for the tapped member.
        txtFollowing.setText("" + databaseManager.getArrFollowing().size());
    }

    @Override
    public void onFollowingNotFound() {
        txtFollowing.setText("0");
    }

    @Override
    public void onFollowersFound() {
        txtFollowers.setText("" + databaseManager.getArrFollowers().size());
    }

    @Override
    public void onFollowersNotFound() {
        txtFollowers.setText("0");
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before destruction stops the service from calling into a finished
        // activity.
        VoiceService.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setRoomMemberAdapter() {
        // The first call creates the adapter over otherUsers. Later calls only notify it, because
        // it already holds the refilled list. The decoration is added just once, since
        // addItemDecoration stacks another one on each call.
        if (this.roomMemberAdapter == null) {
            rvMembers.addItemDecoration(new GridSpacingItemDecoration(3, 18, false));
            String userid = "";
            if (myApplication.getUserInfo() != null && !TextUtils.isEmpty(myApplication.getUserInfo().getId()))
                userid = myApplication.getUserInfo().getId();
            this.roomMemberAdapter = new RoomMemberAdapter(otherUsers, speakingUsers, MyRoomActivity.this, userid);
            rvMembers.setAdapter(this.roomMemberAdapter);
            this.roomMemberAdapter.setOnItemClickListener(new RoomMemberAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position, RoomMember bean) {
                    // Remembers the member, starts the count queries that onFollowing and
                    // onFollowers callbacks fill in, then shows the sheet and fills its fields.
                    roomMemberBottomSheet = bean;

                    databaseManager.getFollowing(bean.getUserId());
                    databaseManager.getFollowers(bean.getUserId());
                    bottomSheetDialog.show();
                    setUserData(bean);
                }
            });
        } else {
            this.roomMemberAdapter.notifyDataSetChanged();
        }
    }

    private void setModeratorRoomMemberAdapter() {
        // Mirrors setRoomMemberAdapter, but for the speakers list and its grid.
        if (this.roomMemberModeratorAdapter == null) {
            rvMembersModerator.addItemDecoration(new GridSpacingItemDecoration(3, 18, false));
            String userid = "";
            if (myApplication.getUserInfo() != null && !TextUtils.isEmpty(myApplication.getUserInfo().getId()))
                userid = myApplication.getUserInfo().getId();
            this.roomMemberModeratorAdapter = new RoomMemberAdapter(speakers, speakingUsers, MyRoomActivity.this, userid);
            rvMembersModerator.setAdapter(this.roomMemberModeratorAdapter);
            this.roomMemberModeratorAdapter.setOnItemClickListener(new RoomMemberAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position, RoomMember bean) {
                    roomMemberBottomSheet = bean;
                    databaseManager.getFollowing(bean.getUserId());
                    databaseManager.getFollowers(bean.getUserId());
                    bottomSheetDialog.show();
                    setUserData(bean);
                }
            });
        } else {
            this.roomMemberModeratorAdapter.notifyDataSetChanged();
        }
    }


    public void setUserData(ArrayList<RoomMember> arrRoomMembers) {
    }

    /**
     * Every control is hidden first and then shown by role. Viewing yourself as a speaker shows
     * mute and move-to-audience. A moderator viewing a plain speaker gets mute, make-moderator and
     * move-to-audience. A moderator viewing an audience member gets only invite-to-speak. A
     * non-moderator viewing someone else gets only view-profile. roomMember must be set before any
     * tap.
     */
    public void setUserData(RoomMember mRoomMember) {
        UserBean userBean = mRoomMember.getUserBean();
        btnMakeModerator.setVisibility(View.GONE);
        btnMoveToAudience.setVisibility(View.GONE);
        btnInviteToSpeak.setVisibility(View.GONE);
        btnViewProfile.setVisibility(View.VISIBLE);
        imgUserMute.setVisibility(View.GONE);

        if (mRoomMember.getUserId().equals(myApplication.getUserInfo().getId())) {
            if (mRoomMember.isModerator() || mRoomMember.isSpeaker()) {
                imgUserMute.setVisibility(View.VISIBLE);
                btnMoveToAudience.setVisibility(View.VISIBLE);
            }
        } else if (roomMember.isModerator()) {
            if (mRoomMember.isModerator() && mRoomMember.isSpeaker()) {
                imgUserMute.setVisibility(View.VISIBLE);
                btnMoveToAudience.setVisibility(View.VISIBLE);
            } else if (!mRoomMember.isModerator() && mRoomMember.isSpeaker()) {
                imgUserMute.setVisibility(View.VISIBLE);
                btnMakeModerator.setVisibility(View.VISIBLE);
                btnMoveToAudience.setVisibility(View.VISIBLE);
            } else if (!mRoomMember.isSpeaker()) {
                btnInviteToSpeak.setVisibility(View.VISIBLE);
            }
        } else {
            imgUserMute.setVisibility(View.GONE);
            btnInviteToSpeak.setVisibility(View.GONE);
            btnMakeModerator.setVisibility(View.GONE);
            btnMoveToAudience.setVisibility(View.GONE);
        }
        // The mute icon shows the member's stored flag, not the local service state.
        imgUserMute.setImageResource(mRoomMember.isMuted() ? R.drawable.ic_mute : R.drawable.ic_mic);


        if (userBean != null) {
            profileUserId = userBean.getId();
            // On your own profile the follow button is hidden. For others, checkIsFollowing sets
            // the label through onIsFollowing or onIsNotFollowing.
            if (!profileUserId.equals(myApplication.getUserInfo().getId())) {

                databaseManager.checkIsFollowing(myApplication.getUserInfo().getId(), profileUserId);
                follow_btn.setVisibility(View.VISIBLE);
            } else {
                follow_btn.setVisibility(View.GONE);
            }
            String fName = "", fNameInitial = "", lName = "", lNameInitial = "";
            // Each initial is the first character of a non-empty name. For example, Ada and
            // Lovelace give the name "Ada Lovelace" and the initials "AL". Ada alone gives "A". A
            // last name alone leaves the name blank and shows "L".
            if (!TextUtils.isEmpty(userBean.getFirstName())) {
                fName = userBean.getFirstName();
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
            } else if (!TextUtils.isEmpty(fName) && TextUtils.isEmpty(lName)) {
                txtUserName.setText(fName);
                txtNameInitial.setText(fNameInitial);
                txtNameInitial.setVisibility(View.VISIBLE);
                imgUserPic.setVisibility(View.GONE);
            } else {
                // The sheet is shared, so the previous member's initials or picture are replaced.
                txtUserName.setText("");
                txtNameInitial.setText(lNameInitial);
                txtNameInitial.setVisibility(View.VISIBLE);
                imgUserPic.setVisibility(View.GONE);
            }
            // A picture URL replaces the initials. Picasso shows the avatar drawable if loading
            // fails.
            if (!TextUtils.isEmpty(userBean.getProfilePic())) {
                Log.e("Pic", userBean.getProfilePic());
                Picasso.get().load(userBean.getProfilePic()).error(R.drawable.avatar).into(imgUserPic);
                txtNameInitial.setVisibility(View.GONE);
                imgUserPic.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onUserMuteChanged(int userId, boolean muted) {

        // Only speakers are matched, by integer voice id. The contains check keeps the id from
        // being added twice. Integer.valueOf makes remove drop the value instead of treating the
        // id as a list index.
        for (RoomMember user : speakers) {
            if (user.getIntUserId() == userId) {
                if (muted) {
                    if (!mutedUsers.contains(user.getIntUserId())) {
                        mutedUsers.add(user.getIntUserId());
                    }
                } else {
                    mutedUsers.remove(Integer.valueOf(user.getIntUserId()));
                }
            }
        }
        // pos tracks the index in speakers, which equals the adapter position. Holders that are
        // off screen come back null and are skipped, but each matching member's muted flag is
        // still set.
        int pos = 0;
        for (RoomMember user : speakers) {
            if (user.getIntUserId() == userId) {
                user.setMuted(muted);
                RecyclerView.ViewHolder h = rvMembersModerator.findViewHolderForAdapterPosition(pos);
                if (h instanceof RoomMemberAdapter.RoomViewHolder) {
                    ((RoomMemberAdapter.RoomViewHolder) h).muted.setVisibility(muted ? View.VISIBLE : View.INVISIBLE);
                }

            }
            pos++;
        }
    }

    @Override
    public void onCanSpeak(String inviterName, int inviterID) {
    }

    @Override
    public void onChannelUpdated(RoomBean channel, ArrayList<RoomMember> users) {
        Log.e(TAG, "onChannelUpdated: " + users.size());
        roomBean = channel;
        this.txtName.setText(channel.getRoomName());

        // All four lists are cleared and refilled in place because the adapters hold references to
        // them. The current user's record is taken from the update. For example, A as a muted
        // speaker and B as audience give speakers=[A], otherUsers=[B] and mutedUsers=[A's id].
        speakers.clear();
        mutedUsers.clear();
        followedBySpeakers.clear();
        otherUsers.clear();
        for (RoomMember user : users) {
            if (user.getUserId().equals(myApplication.getUserInfo().getId())) {
                roomMember = user;
            }
            if (user.isMuted() && !mutedUsers.contains(user.getIntUserId()))
                mutedUsers.add(user.getIntUserId());
            if (user.isSpeaker()) {
                speakers.add(user);
            } else {
                otherUsers.add(user);
            }
        }
        Log.e(TAG, "setRoomMemberAdapter: " + otherUsers.size());
        Log.e(TAG, "setModeratorRoomMemberAdapter: " + speakers.size());

        setRoomMemberAdapter();
        setModeratorRoomMemberAdapter();
        // The mute card appears only while the service says the user is a speaker. The service's
        // own mute state is then applied on top of the rebuilt lists.
        VoiceService svc = VoiceService.getInstance();
        if (svc != null) {
            cardMute.setVisibility(svc.isSelfSpeaker() ? View.VISIBLE : View.GONE);
            if (svc.isSelfSpeaker()) {
                imgUserMute.setImageResource(svc.isMuted() ? R.drawable.ic_mute : R.drawable.ic_mic);
                imgMute.setImageResource(svc.isMuted() ? R.drawable.ic_mute : R.drawable.ic_mic);
                onUserMuteChanged(svc.getIntUserId(), svc.isMuted());
            }
        }
    }

    @Override
    public void onSpeakingUsersChanged(List<Integer> users) {
        // Copies the ids into the shared list so both adapters see them. Then each visible speaker
        // holder gets its border alpha: 1 if that speaker's id is speaking, otherwise 0.
        speakingUsers.clear();
        this.speakingUsers.addAll(users);
        int pos = 0;
        for (RoomMember user : speakers) {
            RecyclerView.ViewHolder h = rvMembersModerator.findViewHolderForAdapterPosition(pos);
            if (h instanceof RoomMemberAdapter.RoomViewHolder) {
                ((RoomMemberAdapter.RoomViewHolder) h).speaker_border.setAlpha(speakingUsers.contains(user.getIntUserId()) ? 1 : 0);
            }
            pos++;
        }
    }

    @Override
    public void onChannelEnded() {
        // A channel that ends is handled like a user leaving: leave the voice channel, remove the
        // membership record, finish.
        if (VoiceService.getInstance() != null)
            VoiceService.getInstance().leaveChannel();
        leaveChannel();
    }

    @Override
    public void onUserJoined(int uid) {
        Log.e(TAG, "onUserJoined: " + uid);
    }

    @Override
    public void onJoinChannel(int uid) {
    }

    @Override
    public void onChannelLeave() {
    }

    private void leaveChannel() {
        // For users other than the creator, removal is skipped when no membership record has been
        // set yet. finish always runs.
        if (roomBean.getCreatedBy().equalsIgnoreCase(myApplication.getUserInfo().getId())) {
            databaseManager.removeRoomMember(roomMember);
        } else {
            if (roomMember != null)
                databaseManager.removeRoomMember(roomMember);
        }
        finish();
    }

    private void onRemoteUserLeft(int uid, int reason) {
        Log.e(TAG, "onRemoteUserLeft: ");
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
        Log.e(TAG, "onRemoteUserVoiceMuted: ");
    }

    @Override
    public void onRoomMemberAdded(String roomMemberId, int memberUserId) {
        // Fetches the full stored record for the new id. onRoomMemberDetailFound then replaces
        // roomMember with it.
        databaseManager.getRoomMemberDetails(roomMemberId);
    }

    @Override
    public void onRoomNotAdded() {

    }

    @Override
    public void onRoomMemberDetailFound(RoomMember roomMemberBean) {
        Log.e(TAG, "onRoomMemberDetailFound: speaker" + roomMemberBean.isSpeaker());
        Log.e(TAG, "onRoomMemberDetailFound Old: speaker" + roomMember.isSpeaker());
        // The local copy of the membership is replaced by the stored version.
        roomMember = roomMemberBean;
    }

    @Override
    public void onRoomMemberDetailNotFound() {

    }
}
