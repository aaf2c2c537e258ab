// Stand-in for FirebaseAuth's PhoneAuthProvider (firebase-auth is not served by the registries
// here): instead of texting a code it logs it, tag "PhoneAuthProvider", as
// "SMS code for <phone>: <code>", and answers onCodeSent.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Every request, a resend too, makes a new random 6-digit code under a new verification id.
 * Callbacks run on the main looper.
 */
public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final FirebaseAuth auth;

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        sendCode(options.auth, options.phoneNumber, options.callbacks);
    }

    /** The older form; the timeout, activity and token are not needed here. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        sendCode(auth, phoneNumber, callbacks);
    }

    /** Throws IllegalArgumentException for an empty verification id or code. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(smsCode)) {
            throw new IllegalArgumentException("A verification id and an SMS code are required");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** A number that is not "+" and 8 to 15 digits gets onVerificationFailed. */
    private static void sendCode(FirebaseAuth auth, String phone, OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phone == null || !phone.matches("\\+\\d{8,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        auth.sentCodes.put(verificationId, new String[]{phone, code});
        Log.i("PhoneAuthProvider", "SMS code for " + phone + ": " + code);
        // Only onCodeSent or onVerificationFailed is called; the SDK may instead call
        // onVerificationCompleted when it verifies the number itself.
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    /** Handed out with each sent code, for asking to send again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
