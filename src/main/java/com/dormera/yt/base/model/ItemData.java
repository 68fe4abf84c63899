/*
 * Plain holder with two public fields, a flag and a role string, and no behaviour.
 */
package com.dormera.yt.base.model;

/**
 * EventBus event posted when the role is chosen or the user logs in: role holds the role code.
 */
public class ItemData {
    public boolean checked;
    public String role;
}
