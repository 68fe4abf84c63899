/*
 * Declares a one-method listener that hands a single boolean result back.
 */
package com.dormera.yt.mine.callback;

public interface Callback {
    void onResult(boolean flag);
}
