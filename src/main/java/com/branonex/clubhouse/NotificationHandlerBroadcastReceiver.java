package com.branonex.clubhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the actions of the voice service's ongoing-call notification: "ACTION_LEAVE_ROOM" makes
 * the running service leave its room.
 */
public class NotificationHandlerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, as is a tap when no voice service is running.
        if ("ACTION_LEAVE_ROOM".equals(intent.getAction()) && VoiceService.getInstance() != null) {
            VoiceService.getInstance().leaveChannel();
        }
    }
}
