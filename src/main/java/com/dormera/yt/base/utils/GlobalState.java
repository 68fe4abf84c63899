/*
 * Keeps one download URL in a mutable static field shared across the app.
 */
package com.dormera.yt.base.utils;

public class GlobalState {
    public static String downloadUrl;
}
