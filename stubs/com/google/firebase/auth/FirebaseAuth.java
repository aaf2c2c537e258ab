// Stand-in for FirebaseAuth (firebase-auth is not served by the registries here): phone sign-in
// against the codes that PhoneAuthProvider "sent" (logged) in this process.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The sign-in state of the running Application; a new Application starts signed out.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Application instanceApp;

    /** Codes sent, by verification id: {phone number, code}. */
    final Map<String, String[]> sentCodes = new HashMap<>();
    private String uid;

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || app != instanceApp) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    /** The signed-in user's id, or null before sign-in. */
    public String getUid() {
        return uid;
    }

    /**
     * Signs in when the code is the one sent under the credential's verification id, with a uid
     * derived from the phone number (the same on every sign-in with that number).
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = sentCodes.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
        }
        uid = UUID.nameUUIDFromBytes(sent[0].getBytes(StandardCharsets.UTF_8)).toString();
        // The task is already complete here, while Firebase completes it later, after a server
        // round trip.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
