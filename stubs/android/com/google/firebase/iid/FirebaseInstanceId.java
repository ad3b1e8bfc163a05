package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push-registration service, which needs Google's servers: it hands out one
 * random token for this install (this run of the app), as the app's sign-up and sign-in send it.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token is never null here, unlike the library, whose getToken returns null until a token
     * exists.
     */
    public String getToken() {
        return token;
    }
}
