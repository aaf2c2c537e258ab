/*
 * A plain stand-in for the voice engine SDK and its cloud (a device and a server, not rebuilt;
 * the served SDK needs Android native libraries the JVM cannot load): the engine's callbacks,
 * all delivered on the main looper.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Channel figures handed to onLeaveChannel. */
    public static class RtcStats {
        /** Members in the channel, the leaver included. */
        public int users;
    }

    /** One speaker of a volume report; the local user is uid 0. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
