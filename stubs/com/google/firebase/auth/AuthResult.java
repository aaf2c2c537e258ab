// Stand-in for FirebaseAuth's AuthResult (firebase-auth is not served by the registries here).
package com.google.firebase.auth;

/**
 * Has no members here, while the SDK's AuthResult offers getUser.
 */
public interface AuthResult {
}
