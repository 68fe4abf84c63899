package com.dormera.yt.base.model;

/**
 * EventBus event posted when a photo essay has been uploaded, so the picture list closes.
 */
public class ToggleState {
}
