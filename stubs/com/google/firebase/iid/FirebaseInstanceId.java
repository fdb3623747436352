// Stand-in for Firebase Instance ID's FirebaseInstanceId: push registration needs Google Play
// services and a configured Firebase project, neither of which is here, so the device gets no
// token.
package com.google.firebase.iid;

/**
 * The push registration of this app instance.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    /**
     * Returns the one instance of the app.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns the push token of this app instance.
     *
     * @return null, as no push registration is made here
     */
    public String getToken() {
        return null;
    }
}
