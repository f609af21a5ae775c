/*
 * toString lists the seven fields in constructor order, for the logged calls.
 */
package com.selvalin.sdk.datum;

import java.util.Arrays;

/**
 * Stand-in for the statistics SDK's player: it holds the values it is given.
 */
public class GamePlayer {
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    public final String uid;
    public final String roleId;
    public final int roleLevel;
    public final String roleName;
    public final String serverId;
    public final Gender gender;
    public final int age;

    public GamePlayer(String uid, String roleId, int roleLevel, String roleName, String serverId, Gender gender, int age) {
        this.uid = uid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.gender = gender;
        this.age = age;
    }

    @Override
    public String toString() {
        return Arrays.asList(uid, roleId, roleLevel, roleName, serverId, gender, age).toString();
    }
}
