/*
 * Converts letter grades to six-digit codes, and codes to score badge drawables: getCodeForGrade
 * turns a grade such as "B+" into "010003", getDrawableForCode maps that code to a ScoreLevel, and
 * getDrawableForLevel picks the drawable for that level. Any unmatched input falls back to the A+
 * case, so each of the three methods always returns a usable value.
 */
package com.dormera.yt.base.utils;

import com.dormera.yt.R;

public class GradeUtils {

    /**
     * Ordered from highest to lowest; each constant has one drawable and one code in the methods
     * below.
     */
    public enum ScoreLevel {
        SCORE_A_UP,
        SCORE_A,
        SCORE_B_UP,
        SCORE_B,
        SCORE_C_UP,
        SCORE_C,
        SCORE_D_UP,
        SCORE_D
    }

    public static int getDrawableForLevel(ScoreLevel level) {
        // Starts at the A+ drawable, so SCORE_A_UP, which has no case of its own, and the default
        // branch both return it; a null level throws NullPointerException when the switch reads
        // its ordinal.
        int drawableId = R.drawable.score_a_up;
        switch (level) {
            case SCORE_A:
                drawableId = R.drawable.score_a;
                break;
            case SCORE_B_UP:
                drawableId = R.drawable.score_b_up;
                break;
            case SCORE_B:
                drawableId = R.drawable.score_b;
                break;
            case SCORE_C_UP:
                drawableId = R.drawable.score_c_up;
                break;
            case SCORE_C:
                drawableId = R.drawable.score_c;
                break;
            case SCORE_D_UP:
                drawableId = R.drawable.score_d_up;
                break;
            case SCORE_D:
                drawableId = R.drawable.score_d;
                break;
            default:
                break;
        }
        return drawableId;
    }

    public static int getDrawableForCode(String code) {
        // Unknown codes keep the A+ drawable, so "010009" gives the same result as "010001"; a
        // null code throws NullPointerException because the switch hashes the string.
        int drawableId = getDrawableForLevel(ScoreLevel.SCORE_A_UP);
        switch(code) {
            case "010001":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_A_UP);
                break;
            case "010002":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_A);
                break;
            case "010003":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_B_UP);
                break;
            case "010004":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_B);
                break;
            case "010005":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_C_UP);
                break;
            case "010006":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_C);
                break;
            case "010007":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_D_UP);
                break;
            case "010008":
                drawableId = getDrawableForLevel(ScoreLevel.SCORE_D);
                break;
        }
        return drawableId;
    }

    public static String getCodeForGrade(String grade) {
        // Matching is exact and case-sensitive, so "a+" or " A" falls back to "010001" as A+ does;
        // a null grade throws NullPointerException.
        String code = "010001";
        switch (grade) {
            case "A+":
                code = "010001";
                break;
            case "A":
                code = "010002";
                break;
            case "B+":
                code = "010003";
                break;
            case "B":
                code = "010004";
                break;
            case "C+":
                code = "010005";
                break;
            case "C":
                code = "010006";
                break;
            case "D+":
                code = "010007";
                break;
            case "D":
                code = "010008";
                break;
        }
        return code;
    }
}
