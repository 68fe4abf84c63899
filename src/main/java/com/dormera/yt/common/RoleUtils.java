/*
 * Maps a stored role code to the short role value "1" or "2" used elsewhere.
 */
package com.dormera.yt.common;

/**
 * The stored role codes: "001009" and "001010" are teachers, "001011" students.
 */
public class RoleUtils {
    public static final String TEACHER = "1";
    public static final String STUDENT = "2";

    /**
     * "1" for a teacher's code, "2" for a student's, "" for any other.
     */
    public static String getRole(String roleCode) {
        // Comparing from the literals means a null roleCode falls through to "". Codes must match
        // exactly, so padded variants also give "".
        if ("001009".equals(roleCode) || "001010".equals(roleCode)) {
            return TEACHER;
        }
        if ("001011".equals(roleCode)) {
            return STUDENT;
        }
        return "";
    }
}
