/*
 * Stand-in for Firebase Instance ID, com.google.firebase.iid (no registry serves it): there is no
 * token server here. It holds the last token delivered to FirebaseInstanceIdService, and none
 * until one is.
 */
package com.google.firebase.iid;

/**
 * Singleton that holds this app instance's registration token.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The last token delivered, or null if none has been.
     */
    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    /**
     * Forgets the token, as the real call does once the server has dropped it.
     */
    public void deleteInstanceId() throws java.io.IOException {
        token = null;
    }
}
