/*
 * Empty marker interface. UILayer.inflateContent only shows the title container for hosts that
 * implement it.
 */
package com.dormera.yt.base.ui;

public interface UIBaseMarker {
}
