/*
 * A plain stand-in for the voice engine SDK and its cloud (a device and a server, not rebuilt;
 * the served SDK needs Android native libraries the JVM cannot load): the constants the app uses.
 */
package io.agora.rtc;

public class Constants {
    public static final int AUDIO_PROFILE_DEFAULT = 0;
    /** Everyone in the channel publishes. */
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    /** Joins as a listener that does not publish. */
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
}
