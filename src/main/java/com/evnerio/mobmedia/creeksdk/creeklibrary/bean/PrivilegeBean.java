package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import java.util.List;

/**
 * The viewer's privileges in the live room.
 */
public class PrivilegeBean {
    private List<Integer> unlockList;

    public List<Integer> getUnlockList() {
        return unlockList;
    }}
