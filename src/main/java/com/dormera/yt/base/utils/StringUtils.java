/*
 * One helper that URL-encodes text as UTF-8 for query strings.
 */
package com.dormera.yt.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * URL-encodes the text as UTF-8 for a query string, so "作文 1" gives "%E4%BD%9C%E6%96%87+1".
     * An empty text gives an empty string.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }
}
