package com.dormera.yt.base.model;

/**
 * EventBus event posted when a text essay has been sent on, so the editing page closes.
 */
public class SwitchState {
}
