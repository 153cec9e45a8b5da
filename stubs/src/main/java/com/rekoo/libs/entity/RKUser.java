/*
 * Stand-in for the Rekoo SDK (a sign-in and payment service): the account that a sign-in gives.
 */
package com.rekoo.libs.entity;

public class RKUser {
    private final String uid;

    public RKUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
