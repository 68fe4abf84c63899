/*
 * Checks the mapping between grade letters and six-digit grade codes, and between codes and badge
 * drawables. Unknown input falls back at both steps: the letter "?" gives the A+ code "010001",
 * and the code "999999" gives the A+ badge.
 */
package com.dormera.yt;

import static org.junit.Assert.assertEquals;

import com.dormera.yt.base.utils.GradeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The grade codes that essays carry, and the badge that each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GradeUtilsTest {
    @Test
    public void gradesMapToTheirCodesAndBadges() {
        // "A+", "B+" and "D" give 010001, 010003 and 010008, while "?" gets the same code as "A+".
        assertEquals("010001", GradeUtils.getCodeForGrade("A+"));
        assertEquals("010003", GradeUtils.getCodeForGrade("B+"));
        assertEquals("010008", GradeUtils.getCodeForGrade("D"));
        assertEquals("010001", GradeUtils.getCodeForGrade("?"));
        assertEquals(R.drawable.score_a, GradeUtils.getDrawableForCode("010002"));
        assertEquals(R.drawable.score_b_up, GradeUtils.getDrawableForCode("010003"));
        assertEquals(R.drawable.score_b, GradeUtils.getDrawableForCode("010004"));
        assertEquals(R.drawable.score_d, GradeUtils.getDrawableForCode("010008"));
        // A code outside the table shows score_a_up, the badge of the first grade.
        assertEquals(R.drawable.score_a_up, GradeUtils.getDrawableForCode("999999"));
    }
}
