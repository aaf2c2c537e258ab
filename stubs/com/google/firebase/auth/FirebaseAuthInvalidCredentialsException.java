// Stand-in for FirebaseAuth's FirebaseAuthInvalidCredentialsException (firebase-auth is not
// served by the registries here).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    /** The error code ("ERROR_INVALID_VERIFICATION_CODE", ...) comes first, as in the SDK. */
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        // The error code is dropped here, while the SDK keeps it for getErrorCode.
        super(message);
    }
}
