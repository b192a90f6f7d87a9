/*
 * Holds one saved arrangement of seven tangram pieces, each as an x, a y and a rotation in
 * degrees, together with whether the parallelogram is mirrored and an integer time, and turns it
 * into a single dollar-separated string and back. flatten writes 23 fields in a fixed order, and
 * unflatten splits the string and reads each field by position, so both must keep the order given
 * in the format comment above the fields. toString emits the same text as flatten.
 * UserSolutionUtil stores that text in shared preferences and rebuilds objects from it.
 */
package com.solvorio.games.tangram.util;

import android.text.TextUtils;

public class UserSolution {

    //timeTaken $ t1_x $ t1_y $ t1_deg $ t2_x $ t2_y $ t2_deg $ t3_x $ t3_y $ t3_deg $
    //              t4_x $ t4_y $ t4_deg $ t5_x $ t5_y $ t5_deg $ sq_x $ sq_y $ sq_deg $
    //              para_x $ para_y $ para_deg $ para_flipped

    private static final String TAG = UserSolution.class.getSimpleName();

    /**
     * String.split takes a regular expression, in which a bare dollar sign is an end-of-input
     * anchor, so the split pattern escapes it while SEPARATOR is the literal character that
     * flatten writes.
     */
    private static final String REGEX_SEPARATOR = "\\$";
    private static final String SEPARATOR = "$";

    //angle is measured as degrees.

    //position of triangle_1
    private float triangle_b_1_x;
    private float triangle_b_1_y;
    private float triangle_b_1_degree;

    //position of triangle_2
    private float triangle_b_2_x;
    private float triangle_b_2_y;
    private float triangle_b_2_degree;

    //position of triangle_3
    private float triangle_m_x;
    private float triangle_m_y;
    private float triangle_m_degree;

    //position of triangle_4
    private float triangle_s_1_x;
    private float triangle_s_1_y;
    private float triangle_s_1_degree;

    //position of triangle_5
    private float triangle_s_2_x;
    private float triangle_s_2_y;
    private float triangle_s_2_degree;

    //position of square
    private float square_x;
    private float square_y;
    private float square_degree;

    //position of parallelogram
    private float para_x;
    private float para_y;
    private float para_degree;
    /**
     * Written as 1 or 0 rather than true or false, and read back as true only when that field
     * parses to exactly 1.
     */
    private boolean para_flipped;

    /**
     * Always the first field of the string; unflatten reads it with Integer.valueOf, so it must
     * hold integer text, unlike the 21 float fields that follow.
     */
    private int timeTaken;

    /**
     * The accessors below read and write fields directly with no range check or angle
     * normalisation, so whatever is set here is what flatten writes out.
     */
    public float getTriangle_b_1_x() {
        return triangle_b_1_x;
    }

    public void setTriangle_b_1_x(float triangle_b_1_x) {
        this.triangle_b_1_x = triangle_b_1_x;
    }

    public float getTriangle_b_1_y() {
        return triangle_b_1_y;
    }

    public void setTriangle_b_1_y(float triangle_b_1_y) {
        this.triangle_b_1_y = triangle_b_1_y;
    }

    public float getTriangle_b_1_degree() {
        return triangle_b_1_degree;
    }

    public void setTriangle_b_1_degree(float triangle_b_1_degree) {
        this.triangle_b_1_degree = triangle_b_1_degree;
    }

    public float getTriangle_b_2_x() {
        return triangle_b_2_x;
    }

    public void setTriangle_b_2_x(float triangle_b_2_x) {
        this.triangle_b_2_x = triangle_b_2_x;
    }

    public float getTriangle_b_2_y() {
        return triangle_b_2_y;
    }

    public void setTriangle_b_2_y(float triangle_b_2_y) {
        this.triangle_b_2_y = triangle_b_2_y;
    }

    public float getTriangle_b_2_degree() {
        return triangle_b_2_degree;
    }

    public void setTriangle_b_2_degree(float triangle_b_2_degree) {
        this.triangle_b_2_degree = triangle_b_2_degree;
    }

    public float getTriangle_m_x() {
        return triangle_m_x;
    }

    public void setTriangle_m_x(float triangle_m_x) {
        this.triangle_m_x = triangle_m_x;
    }

    public float getTriangle_m_y() {
        return triangle_m_y;
    }

    public void setTriangle_m_y(float triangle_m_y) {
        this.triangle_m_y = triangle_m_y;
    }

    public float getTriangle_m_degree() {
        return triangle_m_degree;
    }

    public void setTriangle_m_degree(float triangle_m_degree) {
        this.triangle_m_degree = triangle_m_degree;
    }

    public float getTriangle_s_1_x() {
        return triangle_s_1_x;
    }

    public void setTriangle_s_1_x(float triangle_s_1_x) {
        this.triangle_s_1_x = triangle_s_1_x;
    }

    public float getTriangle_s_1_y() {
        return triangle_s_1_y;
    }

    public void setTriangle_s_1_y(float triangle_s_1_y) {
        this.triangle_s_1_y = triangle_s_1_y;
    }

    public float getTriangle_s_1_degree() {
        return triangle_s_1_degree;
    }

    public void setTriangle_s_1_degree(float triangle_s_1_degree) {
        this.triangle_s_1_degree = triangle_s_1_degree;
    }

    public float getTriangle_s_2_x() {
        return triangle_s_2_x;
    }

    public void setTriangle_s_2_x(float triangle_s_2_x) {
        this.triangle_s_2_x = triangle_s_2_x;
    }

    public float getTriangle_s_2_y() {
        return triangle_s_2_y;
    }

    public void setTriangle_s_2_y(float triangle_s_2_y) {
        this.triangle_s_2_y = triangle_s_2_y;
    }

    public float getTriangle_s_2_degree() {
        return triangle_s_2_degree;
    }

    public void setTriangle_s_2_degree(float triangle_s_2_degree) {
        this.triangle_s_2_degree = triangle_s_2_degree;
    }

    public float getSquare_x() {
        return square_x;
    }

    public void setSquare_x(float square_x) {
        this.square_x = square_x;
    }

    public float getSquare_y() {
        return square_y;
    }

    public void setSquare_y(float square_y) {
        this.square_y = square_y;
    }

    public float getSquare_degree() {
        return square_degree;
    }

    public void setSquare_degree(float square_degree) {
        this.square_degree = square_degree;
    }

    public float getPara_x() {
        return para_x;
    }

    public void setPara_x(float para_x) {
        this.para_x = para_x;
    }

    public float getPara_y() {
        return para_y;
    }

    public void setPara_y(float para_y) {
        this.para_y = para_y;
    }

    public float getPara_degree() {
        return para_degree;
    }

    public void setPara_degree(float para_degree) {
        this.para_degree = para_degree;
    }

    public boolean isPara_flipped() {
        return para_flipped;
    }

    public void setPara_flipped(boolean para_flipped) {
        this.para_flipped = para_flipped;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    /**
     * Builds the stored form by appending all 23 fields in the order timeTaken, the five
     * triangles, the square, then the parallelogram, with 22 separators and none at the end.
     * Floats are written with Float.toString, which gives text that Float.valueOf reads back to
     * the same value, including forms such as -3.5 or 1.0E-4. For example, time 42, every
     * coordinate and angle 0 and the parallelogram flipped gives "42$0.0$0.0$...$0.0$1".
     */
    public String flatten() {
        StringBuilder stringBuilder = new StringBuilder();

        // This field order is the contract with unflatten's indices 0 to 22; inserting or
        // reordering a field means changing both, and strings stored earlier would then be read
        // into the wrong fields.
        stringBuilder.append(timeTaken).append(SEPARATOR)
                .append(triangle_b_1_x).append(SEPARATOR)
                .append(triangle_b_1_y).append(SEPARATOR)
                .append(triangle_b_1_degree).append(SEPARATOR)
                .append(triangle_b_2_x).append(SEPARATOR)
                .append(triangle_b_2_y).append(SEPARATOR)
                .append(triangle_b_2_degree).append(SEPARATOR)
                .append(triangle_m_x).append(SEPARATOR)
                .append(triangle_m_y).append(SEPARATOR)
                .append(triangle_m_degree).append(SEPARATOR)
                .append(triangle_s_1_x).append(SEPARATOR)
                .append(triangle_s_1_y).append(SEPARATOR)
                .append(triangle_s_1_degree).append(SEPARATOR)
                .append(triangle_s_2_x).append(SEPARATOR)
                .append(triangle_s_2_y).append(SEPARATOR)
                .append(triangle_s_2_degree).append(SEPARATOR)
                .append(square_x).append(SEPARATOR)
                .append(square_y).append(SEPARATOR)
                .append(square_degree).append(SEPARATOR)
                .append(para_x).append(SEPARATOR)
                .append(para_y).append(SEPARATOR)
                .append(para_degree).append(SEPARATOR)
                .append(para_flipped?1:0);

        return stringBuilder.toString();
    }

    /**
     * Rebuilds an object from flatten's output, or returns null when the argument is null or
     * empty, which callers must handle. The string must carry at least 23 fields: with fewer, an
     * index past the end of the array throws ArrayIndexOutOfBoundsException, and a field that is
     * not a number makes Integer.valueOf or Float.valueOf throw NumberFormatException; fields
     * after the 23rd are ignored.
     */
    public static UserSolution unflatten(String flattenedSolution) {
        UserSolution us = null;
        if (!TextUtils.isEmpty(flattenedSolution)) {
            us = new UserSolution();
            // Splitting "42$0.0$...$1" yields 23 elements, index 0 the time and index 22 the flip
            // flag; the flag is never empty, so split dropping trailing empty strings does not
            // shorten a string that flatten wrote.
            String[] splitted = flattenedSolution.split(REGEX_SEPARATOR);
            // Integer.valueOf rejects decimal text such as 42.0, so the time must have been
            // written from an int.
            us.timeTaken = Integer.valueOf(splitted[0]);
            us.triangle_b_1_x = Float.valueOf(splitted[1]);
            us.triangle_b_1_y = Float.valueOf(splitted[2]);
            us.triangle_b_1_degree = Float.valueOf(splitted[3]);
            us.triangle_b_2_x = Float.valueOf(splitted[4]);
            us.triangle_b_2_y = Float.valueOf(splitted[5]);
            us.triangle_b_2_degree = Float.valueOf(splitted[6]);
            us.triangle_m_x = Float.valueOf(splitted[7]);
            us.triangle_m_y = Float.valueOf(splitted[8]);
            us.triangle_m_degree = Float.valueOf(splitted[9]);
            us.triangle_s_1_x = Float.valueOf(splitted[10]);
            us.triangle_s_1_y = Float.valueOf(splitted[11]);
            us.triangle_s_1_degree = Float.valueOf(splitted[12]);
            us.triangle_s_2_x = Float.valueOf(splitted[13]);
            us.triangle_s_2_y = Float.valueOf(splitted[14]);
            us.triangle_s_2_degree = Float.valueOf(splitted[15]);
            us.square_x = Float.valueOf(splitted[16]);
            us.square_y = Float.valueOf(splitted[17]);
            us.square_degree = Float.valueOf(splitted[18]);
            us.para_x = Float.valueOf(splitted[19]);
            us.para_y = Float.valueOf(splitted[20]);
            us.para_degree = Float.valueOf(splitted[21]);
            // Integer.valueOf returns a boxed Integer, which is unboxed for the comparison with 1,
            // so "1" gives true and "0" or any other integer gives false.
            us.para_flipped = Integer.valueOf(splitted[22])==1;
        }
        return us;
    }

    /**
     * Produces exactly the text flatten produces, so its output can also be passed to unflatten;
     * any field change in flatten has to be repeated here to keep the two the same.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(timeTaken).append(SEPARATOR)
                .append(triangle_b_1_x).append(SEPARATOR)
                .append(triangle_b_1_y).append(SEPARATOR)
                .append(triangle_b_1_degree).append(SEPARATOR)
                .append(triangle_b_2_x).append(SEPARATOR)
                .append(triangle_b_2_y).append(SEPARATOR)
                .append(triangle_b_2_degree).append(SEPARATOR)
                .append(triangle_m_x).append(SEPARATOR)
                .append(triangle_m_y).append(SEPARATOR)
                .append(triangle_m_degree).append(SEPARATOR)
                .append(triangle_s_1_x).append(SEPARATOR)
                .append(triangle_s_1_y).append(SEPARATOR)
                .append(triangle_s_1_degree).append(SEPARATOR)
                .append(triangle_s_2_x).append(SEPARATOR)
                .append(triangle_s_2_y).append(SEPARATOR)
                .append(triangle_s_2_degree).append(SEPARATOR)
                .append(square_x).append(SEPARATOR)
                .append(square_y).append(SEPARATOR)
                .append(square_degree).append(SEPARATOR)
                .append(para_x).append(SEPARATOR)
                .append(para_y).append(SEPARATOR)
                .append(para_degree).append(SEPARATOR)
                .append(para_flipped?1:0);

        return stringBuilder.toString();

    }
}
