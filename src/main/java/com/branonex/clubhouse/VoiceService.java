/*
 * Keeps the signed-in user connected to a voice room as a foreground Android service. A start
 * intent supplies the room, token and own member entry; the service shows an ongoing notification,
 * requests the room's members from the database manager and joins the Agora channel. Member-table
 * changes come back through onDataChanged into updateChannel, which recomputes the user's speaker,
 * moderator and mute state, rejoins when the speaker role flips, and pushes the room to listeners.
 * Engine callbacks are reposted to the main looper before reaching listeners. Leaving hands
 * moderation to another member or deletes the room, then stops the service.
 */
package com.branonex.clubhouse;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.MyApplication;
import com.pubnub.api.PubNub;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class VoiceService extends Service implements DatabaseManager.OnDatabaseDataChanged {

	private static final String TAG = "VoiceService";

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no service is running.
	 */
	private static VoiceService instance;

	public static VoiceService getInstance() {
		return instance;
	}

	/**
	 * The class calls onChannelUpdated directly on the thread running updateChannel or
	 * addListener; the other callbacks it fires are posted to the main looper.
	 */
	public interface ChannelEventListener {
		void onChannelUpdated(RoomBean ch, ArrayList<RoomMember> users);

		void onChannelEnded();

		void onSpeakingUsersChanged(List<Integer> speakingUsers);

		void onCanSpeak(String fromName, int fromUid);

		void onUserMuteChanged(int userId, boolean muted);

		void onUserJoined(int joinedUserId);

		void onJoinChannel(int joinedUserId);

		void onChannelLeave();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; callers reach the service through getInstance and the static
		// listener list.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate: ");
		// The instance is published before the database listener is registered, so onDataChanged
		// can already rely on getInstance.
		FirebaseApp.initializeApp(this);
		instance = this;
		myApplication = (MyApplication) getApplicationContext();

		databaseManager = myApplication.getDatabaseManager();
		databaseManager.setDatabaseManagerListener(this);

		// Engine creation comes last; on failure it calls stopSelf and leaves mRtcEngine null.
		initializeAgoraEngine();
	}

	private RoomBean channel;
	private RoomMember roomMember;
	MyApplication myApplication;
	DatabaseManager databaseManager;
	private ArrayList<RoomMember> users = new ArrayList<>();
	/**
	 * Starts true, but updateChannel resets it to false and then copies the user's own member
	 * flag.
	 */
	private boolean muted = true;
	/**
	 * Agora uid used to join and substituted for uid 0 in volume reports.
	 */
	int intUserId;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private boolean isSelfSpeaker;
	private boolean isSelfModerator;
	private boolean raisedHand = false;
	private ArrayList<Integer> mutedUserIds = new ArrayList<>();
	private PubNub pubnub;
	/**
	 * Static so screens can register before the service exists and keep their registration across
	 * service restarts.
	 */
	private static ArrayList<ChannelEventListener> listeners = new ArrayList<>();
	private String token;
	private RtcEngine mRtcEngine;

	/**
	 * Only the room-members table is handled; the list is rebuilt from the database snapshot, the
	 * user leaves if no longer listed, and the room state is then refreshed.
	 */
	@Override
	public void onDataChanged(String url) {
		if (url.equalsIgnoreCase(AppConstants.Table.ROOM_MEMBERS)) {

			Log.e(TAG, "RoomMember onDataChanged:");
			users = new ArrayList<>();
			users.addAll(databaseManager.getRoomMembersList());
			if (!amIExistInRoom()) {
				leaveCurrentChannel();
			}
			Log.e(TAG, "Outside onDataChanged:");
			updateChannel(channel, users);

		}
	}

	/**
	 * True only when the user's listed entry has a different speaker flag from the stored
	 * roomMember (for example stored speaker, listed listener); false when unchanged or when the
	 * user is not listed.
	 */
	public boolean checkUserIsSpeaker() {
		for (RoomMember user : users) {
			if (user.getUserId().equals(myApplication.getUserInfo().getId())) {
				Log.e(TAG, "onDataChanged Old: speaker" + roomMember.isSpeaker());
				Log.e(TAG, "onDataChanged: speaker" + user.isSpeaker());
				if ((roomMember.isSpeaker() && !user.isSpeaker()) || (!roomMember.isSpeaker() && user.isSpeaker())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches on the string user id, not on the Agora integer uid.
	 */
	public boolean amIExistInRoom() {
		for (RoomMember user : users) {
			if (user.getUserId().equals(myApplication.getUserInfo().getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCancelled() {

	}

	/**
	 * Volume reports are requested every 500 ms with a smoothing factor of 3; calls to mRtcEngine
	 * elsewhere assume this succeeded.
	 */
	private void initializeAgoraEngine() {
		try {
			mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
			mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
			mRtcEngine.enableAudioVolumeIndication(500, 3, false);
		} catch (Exception e) {
			Log.e("initAgora", Log.getStackTraceString(e));
			Log.e(TAG, "Error initializing agora", e);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy:");
		// Removes the last stored own member entry from the database before the engine is torn
		// down.
		databaseManager.removeRoomMember(roomMember);
		// A destroyed service no longer follows the room's members.
		databaseManager.setDatabaseManagerListener(null);
		RtcEngine.destroy();
		instance = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// mRtcEngine stays null when engine creation failed; the start request is then ignored and
		// the service has already asked to stop. A start without a room (the restart scheduled in
		// onTaskRemoved) keeps the room the service is in.
		if (mRtcEngine != null && intent.hasExtra("channelMemberBean")) {
			// The notification is posted first so the service enters the foreground before the
			// slower join work.
			createNotification(intent);
			token = intent.getStringExtra("token");
			channel = intent.getParcelableExtra("channelBean");
			roomMember = intent.getParcelableExtra("channelMemberBean");
			intUserId = roomMember.getIntUserId();
			// Seeding the list with the own member lets updateChannel find the user and set
			// isSelfSpeaker before the database list arrives, which fixes the channel profile
			// doJoinChannel picks.
			users.add(roomMember);
			databaseManager.getRoomMembers(channel.getId());
			// roomMember is the same object as the listed entry here, so the role comparison is
			// equal and no extra rejoin happens.
			updateChannel(channel, users);

			doJoinChannel();
		}
		// The system does not recreate the service after a kill; restarts come only from the alarm
		// set in onTaskRemoved.
		return START_NOT_STICKY;
	}

	private void doJoinChannel() {
		// Listeners join with the live-broadcasting profile and speakers with the communication
		// profile, so a role change needs a rejoin.
		mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, 1);
		mRtcEngine.setChannelProfile(!isSelfSpeaker ? Constants.CHANNEL_PROFILE_LIVE_BROADCASTING : Constants.CHANNEL_PROFILE_COMMUNICATION);
		// The room id doubles as the Agora channel name; token and channel must already be set
		// from the start intent.
		mRtcEngine.joinChannel(token, channel.getId(), "", intUserId);
		Log.e(TAG, "doJoinChannel: " + users.size());

	}

	public void leaveChannel() {

		// A service that has left no longer follows the room's members.
		databaseManager.setDatabaseManagerListener(null);
		mRtcEngine.leaveChannel();

		// With several members the user's own entry is removed from the database and the list,
		// then a random remaining member becomes moderator; for [A, me, B] the match is at index
		// 1, the list becomes [A, B] and the index drawn is 0 or 1. An empty list skips straight
		// to stopping.
		if (users.size() != 1) {
			for (int i = 0; i < users.size(); i++) {
				if (users.size() > 0) {
					if (users.get(i).getUserId().equals(myApplication.getUserInfo().getId())) {
						roomMember = users.get(i);
						databaseManager.removeRoomMember(roomMember);
						Log.e(TAG, "leaveChannel: Remove member");
						users.remove(i);

						databaseManager.makeModerator(users.get(new Random().nextInt(users.size())));
						break;
					}
				}
			}
		} else {
			// With a single member, an open room keeps going: the user's own entry is removed, or
			// another lone member is made moderator. Any other room type is deleted along with its
			// member.
			if (channel.getType().equals(AppConstants.ROOM_OPEN)) {
				if (users.get(0).getUserId().equals(myApplication.getUserInfo().getId())) {
					databaseManager.removeRoomMember(users.get(0));
				} else {
					databaseManager.makeModerator(users.get(0));
				}
			} else {
				databaseManager.removeRoomMember(users.get(0));
				databaseManager.removeRoom(channel.getId());
			}
		}

		// Stopping triggers onDestroy, which also removes roomMember and destroys the engine.
		stopSelf();
	}

	public void leaveCurrentChannel() {
		// Posted, so when called on the main thread the listeners hear of the end only after
		// leaveChannel has returned.
		uiHandler.post(() -> {
			for (ChannelEventListener l : listeners) {
				l.onChannelEnded();
			}
		});
		leaveChannel();
	}

	private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

		@Override
		public void onLeaveChannel(RtcStats stats) {
			super.onLeaveChannel(stats);
			Log.e("uid onLeaveChannel-->", "" + stats.users);
			// The engine calls back on its own thread, so the listeners are called on the main thread.
			uiHandler.post(() -> {
				for (ChannelEventListener l : listeners) {
					l.onChannelLeave();
				}
			});
		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onRejoinChannelSuccess(channel, uid, elapsed);
			Log.e("uid rejoin-->", uid + "-" + channel);
		}

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onJoinChannelSuccess(channel, uid, elapsed);
			Log.e("uid join channel -->", uid + "-" + channel);
			uiHandler.post(() -> {
				for (ChannelEventListener l : listeners) {
					l.onJoinChannel(intUserId);
				}
			});
		}

		@Override
		public void onUserJoined(int uid, int elapsed) {
			super.onUserJoined(uid, elapsed);
			uiHandler.post(() -> {
				for (ChannelEventListener l : listeners) {
					l.onUserJoined(uid);
				}
			});
		}

		@Override
		public void onUserOffline(int uid, int reason) {
		}

		@Override
		public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
			super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
		}

		@Override
		public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, int totalVolume) {

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					myApplication.getUserInfo().getId();
					// the local user is reported with uid 0
					List<Integer> uids = Arrays.stream(speakers).map(item -> {
						if (item.uid == 0) {
							return intUserId;
						}
						return item.uid;
					}).collect(Collectors.toList());
					for (VoiceService.ChannelEventListener l : listeners) {
						l.onSpeakingUsersChanged(uids);
					}
				}
			});
		}
	};

	/**
	 * Leaves, refreshes flags from the current members, then joins again with the profile matching
	 * the refreshed speaker role.
	 */
	public void rejoinChannel() {
		Log.e(TAG, "rejoinChannel:");
		mRtcEngine.leaveChannel();
		Log.e(TAG, "rejoinChannel updateChannel Called:");
		updateChannel(channel, users);

		doJoinChannel();
	}

	/**
	 * Only a local flag; nothing is sent to the engine or database.
	 */
	public void raiseHand() {
		if (!raisedHand) {
			raisedHand = true;
		}
	}

	public void unraiseHand() {
		if (raisedHand) {
			raisedHand = false;
		}
	}

	public boolean isHandRaised() {
		return raisedHand;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		// Requires the engine to exist; mutes only the outgoing local audio stream.
		mRtcEngine.muteLocalAudioStream(muted);
	}

	public boolean isMuted() {
		return muted;
	}

	public RoomBean getChannel() {
		return channel;
	}

	public RoomMember getSelfRoomMember() {
		return roomMember;
	}

	public int getIntUserId() {
		return intUserId;
	}

	/**
	 * The list is copied so later changes to the caller's list do not alter the service's view. If
	 * the user is not listed, the flags stay false and the engine's mute state is left as it was.
	 */
	public void updateChannel(RoomBean chan, ArrayList<RoomMember> arrRoomMembers) {
		Log.e(TAG, "updateChannel:");
		channel = chan;
		users = new ArrayList<>();
		users.addAll(arrRoomMembers);
		isSelfModerator = false;
		isSelfSpeaker = false;
		muted = false;
		String userId = myApplication.getUserInfo().getId();
		Log.e(TAG, "updateChannel: Login userId " + userId);
		Log.e(TAG, "updateChannel: userSize" + users.size());
		for (RoomMember user : users) {
			Log.e(TAG, "users: userId " + user.getUserId() + " intUserId " + user.getIntUserId());
			if (user.getUserId().equals(userId)) {
				isSelfSpeaker = user.isSpeaker();
				isSelfModerator = user.isModerator();

				if (user.getUserId().equals(userId)) {
					Log.e(TAG, "onDataChanged Old: speaker" + roomMember.isSpeaker());
					Log.e(TAG, "onDataChanged: speaker" + user.isSpeaker());
					// rejoin when the speaker role has changed
					if ((roomMember.isSpeaker() && !user.isSpeaker()) || (!roomMember.isSpeaker() && user.isSpeaker())) {
						// isSelfSpeaker was already updated above, so the rejoin uses the profile
						// for the new role.
						mRtcEngine.leaveChannel();
						doJoinChannel();
					}
				}
				// Replaced only after the comparison; assigning earlier would make the old and new
				// roles always look equal.
				roomMember = user;
				muted = user.isMuted();
				setMuted(muted);
				Log.e(TAG, "updateChannel: userId " + userId + " muted " + muted + " isSelfModerator " + isSelfModerator + " isSelfSpeaker " + isSelfSpeaker);
				break;
			}
		}
		for (ChannelEventListener l : listeners) {
			l.onChannelUpdated(channel, users);
		}
	}

	private void callAddedListener(ChannelEventListener l) {
		// Gives a newly registered listener the current room and members at once instead of
		// waiting for the next change.
		l.onChannelUpdated(channel, users);
	}

	/**
	 * Adding the same listener twice does not duplicate it, but each call still replays the
	 * current state.
	 */
	public static void addListener(ChannelEventListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}

		if (VoiceService.getInstance() != null) {
			VoiceService.getInstance().callAddedListener(l);
		}
	}

	public static void removeListener(ChannelEventListener l) {
		listeners.remove(l);
	}

	public boolean isSelfSpeaker() {
		return isSelfSpeaker;
	}

	public boolean isSelfModerator() {
		return isSelfModerator;
	}

	private void onInvitedAsSpeaker(JsonObject msg) {
		// Messages for another room are ignored by comparing the message's channel field with the
		// current room id.
		String ch = msg.get("channel").getAsString();
		if (!ch.equals(channel.getId()))
			return;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ChannelEventListener l : listeners) {
					l.onCanSpeak(msg.get("from_name").getAsString(), msg.get("from_user_id").getAsInt());
				}
			}
		});

	}

	private void onEndChannel(JsonObject msg) {
		// Same room filter as invitations; a matching message notifies listeners and then leaves
		// through the full leave flow.
		String ch = msg.get("channel").getAsString();
		if (!ch.equals(channel.getId()))
			return;

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ChannelEventListener l : listeners) {
					l.onChannelEnded();
				}
			}
		});

		leaveChannel();
	}

	/**
	 * Replaces the list with one member without refreshing flags or notifying listeners.
	 */
	public void updateUsersList(RoomMember roomMemberBean) {
		users = new ArrayList<>();
		users.add(roomMemberBean);
	}

	public void createNotification(Intent intent) {
		Intent leaveRoomIntent = new Intent(this, NotificationHandlerBroadcastReceiver.class);
		leaveRoomIntent.setAction("ACTION_LEAVE_ROOM");
		// Tapping the leave action sends an ACTION_LEAVE_ROOM broadcast to the notification
		// receiver.
		PendingIntent leaveRoomPendingIntent =
			PendingIntent.getBroadcast(this, 0, leaveRoomIntent, 0);

		Notification.Action leaveRoomAction = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_leave),
			getString(R.string.leave_room), leaveRoomPendingIntent)
			.build();

		NotificationManager nm = getSystemService(NotificationManager.class);

		// Tapping the notification opens MainActivity with openCurrentChannel set; the room topic
		// from the start intent is the text.
		Notification.Builder n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_notify)
			.setColor(getResources().getColor(R.color.colorPrimary))
			.setContentTitle(getString(R.string.ongoing_call))
			.setContentText(intent.getStringExtra("topic"))
			.setContentIntent(PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class).putExtra("openCurrentChannel", true), PendingIntent.FLAG_UPDATE_CURRENT))
			.addAction(leaveRoomAction);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android O and later the low-importance channel is created once and reused on
			// later starts.
			if (nm.getNotificationChannel("ongoing") == null) {
				NotificationChannel nc = new NotificationChannel("ongoing", "Ongoing calls", NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(nc);
			}
			n.setChannelId("ongoing");
		}

		// Notification id 10 is reused, so a new start replaces the previous ongoing notification.
		startForeground(10, n.build());
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// schedule a restart of the service one second after the task is removed
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());

		// The restart intent carries no room extras, so onStartCommand skips joining and the
		// service keeps its current room.
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Elapsed-realtime alarm firing one second after removal; it does not wake the device.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}

}
