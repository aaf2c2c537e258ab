/*
 * A plain stand-in for the voice engine SDK and its cloud (a device and a server, not rebuilt;
 * the served SDK needs Android native libraries the JVM cannot load). Engines of one application
 * that join the same channel name see each other; callbacks are posted to the main looper.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class RtcEngine {
    /** Channel name to the engines in it, per application, so each test's application starts empty. */
    private static final Map<Context, Map<String, List<RtcEngine>>> CHANNELS = new WeakHashMap<>();
    /** Volume of the local user while publishing: there is no microphone to measure. */
    private static final int LOCAL_VOLUME = 100;
    private static RtcEngine last;

    /**
     * Callbacks run on the main looper; the SDK delivers them on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<RtcEngine>> channels;
    private final IRtcEngineEventHandler events;
    private List<RtcEngine> members;
    private String channelName;
    private int uid;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private boolean muted;
    private int intervalMs;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            boolean speaking = channelProfile == Constants.CHANNEL_PROFILE_COMMUNICATION && !muted;
            IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
            local.volume = LOCAL_VOLUME;
            // Remote speakers are never reported; the SDK sends them in a separate callback.
            events.onAudioVolumeIndication(speaking ? new IRtcEngineEventHandler.AudioVolumeInfo[]{local}
                    : new IRtcEngineEventHandler.AudioVolumeInfo[0], speaking ? LOCAL_VOLUME : 0);
            scheduleReport();
        }
    };

    private RtcEngine(Context app, IRtcEngineEventHandler events) {
        Map<String, List<RtcEngine>> map = CHANNELS.get(app);
        if (map == null) {
            map = new HashMap<>();
            CHANNELS.put(app, map);
        }
        channels = map;
        this.events = events;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        last = new RtcEngine(context.getApplicationContext(), handler);
        return last;
    }

    /**
     * Releases the most recently created engine: it leaves its channel without a callback of its
     * own and stops its volume reports. As in the SDK, callbacks not yet delivered are dropped, the
     * onLeaveChannel of a leaveChannel just before included.
     */
    public static synchronized void destroy() {
        if (last != null) {
            last.intervalMs = 0;
            last.leave(false);
            last.handler.removeCallbacksAndMessages(null);
            last = null;
        }
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        // Does nothing; the SDK switches the default audio route.
        return 0;
    }

    /** Reports the local volume every intervalMs while in a channel; 0 or less stops the reports. */
    public int enableAudioVolumeIndication(int intervalMs, int smooth, boolean reportVad) {
        this.intervalMs = intervalMs;
        scheduleReport();
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        // Ignored; the SDK applies the profile.
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /**
     * Joins channelName as uid (0: one is assigned). While already in a channel the request is
     * rejected with -17, as the SDK does.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (members != null) {
            return -17;
        }
        final int self = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE) + 1;
        this.uid = self;
        this.channelName = channelName;
        members = channels.get(channelName);
        if (members == null) {
            members = new ArrayList<>();
            channels.put(channelName, members);
        }
        handler.post(() -> events.onJoinChannelSuccess(channelName, self, 0));
        for (final RtcEngine other : members) {
            final int otherUid = other.uid;
            handler.post(() -> events.onUserJoined(otherUid, 0));
            other.handler.post(() -> other.events.onUserJoined(self, 0));
        }
        members.add(this);
        scheduleReport();
        return 0;
    }

    public int leaveChannel() {
        leave(true);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        // Other members get no onUserMuteAudio, unlike in the SDK.
        this.muted = muted;
        return 0;
    }

    private void leave(boolean notifySelf) {
        if (members == null) {
            return;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.users = members.size();
        members.remove(this);
        final int self = uid;
        for (final RtcEngine other : members) {
            other.handler.post(() -> other.events.onUserOffline(self, 0));
        }
        if (members.isEmpty()) {
            channels.remove(channelName);
        }
        members = null;
        handler.removeCallbacks(report);
        if (notifySelf) {
            handler.post(() -> events.onLeaveChannel(stats));
        }
    }

    private void scheduleReport() {
        handler.removeCallbacks(report);
        if (members != null && intervalMs > 0) {
            handler.postDelayed(report, intervalMs);
        }
    }
}
