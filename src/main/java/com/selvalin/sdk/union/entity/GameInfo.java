/*
 * Holds one process-wide record, created eagerly, that any caller can read or overwrite. Each
 * setter replaces the previous value without checks, so readers see only the latest item name,
 * count, currency amount and mission.
 */
package com.selvalin.sdk.union.entity;

/**
 * The item and mission that the game reported last, shared with the statistics observers.
 */
public class GameInfo {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final GameInfo instance = new GameInfo();
    private String propertyName;
    private int propertyCount;
    private double virtualCurrency;
    private String missionName;

    public static GameInfo getInstance() {
        return instance;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getPropertyCount() {
        return propertyCount;
    }

    public void setPropertyCount(int propertyCount) {
        this.propertyCount = propertyCount;
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(double virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }
}
