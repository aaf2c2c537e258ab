// Stand-in for FirebaseAuth's PhoneAuthCredential (firebase-auth is not served by the registries
// here).
package com.google.firebase.auth;

/**
 * Unlike the SDK's class, this one does not extend AuthCredential.
 */
public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
