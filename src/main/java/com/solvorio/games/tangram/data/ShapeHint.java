package com.solvorio.games.tangram.data;

/**
 * hint shape data holder.
 * 
 * 
 */
public class ShapeHint {

    /**
     * Placement of the first big triangle. The parser fills these from tri_b_1_x, tri_b_1_y and
     * tri_b_1_degree, each defaulting to 0.
     */
    private float triangle_b_1_x;
    private float triangle_b_1_y;
    /**
     * No range check is applied; any float read is stored as is, and the same holds for every
     * degree field.
     */
    private float triangle_b_1_degree;

    /**
     * Second big triangle, read from the tri_b_2_* attributes.
     */
    private float triangle_b_2_x;
    private float triangle_b_2_y;
    private float triangle_b_2_degree;

    /**
     * Medium triangle, read from the tri_m_* attributes.
     */
    private float triangle_m_x;
    private float triangle_m_y;
    private float triangle_m_degree;

    /**
     * First small triangle, read from the tri_s_1_* attributes.
     */
    private float triangle_s_1_x;
    private float triangle_s_1_y;
    private float triangle_s_1_degree;

    /**
     * Second small triangle, read from the tri_s_2_* attributes.
     */
    private float triangle_s_2_x;
    private float triangle_s_2_y;
    private float triangle_s_2_degree;

    /**
     * Read from square_x, square_y and square_degree.
     */
    private float square_x;
    private float square_y;
    private float square_degree;

    /**
     * Read from para_x, para_y and para_degree.
     */
    private float para_x;
    private float para_y;
    private float para_degree;
    /**
     * False when the para_flipped attribute is absent.
     */
    private boolean para_flipped;

    /**
     * Fields start at 0 and false. The parser sets every one of them, so an absent attribute and
     * an explicit zero look the same.
     */
    public ShapeHint() {

    }

    /**
     * @return the triangle_b_1_x
     */
    public float getTriangle_b_1_x() {
        return triangle_b_1_x;
    }

    /**
     * @param tri_b_1_x
     *            the triangle_b_1_x to set
     */
    public void setTriangle_b_1_x(float tri_b_1_x) {
        this.triangle_b_1_x = tri_b_1_x;
    }

    /**
     * @return the triangle_b_1_y
     */
    public float getTriangle_b_1_y() {
        return triangle_b_1_y;
    }

    /**
     * @param tri_b_1_y
     *            the triangle_b_1_y to set
     */
    public void setTriangle_b_1_y(float tri_b_1_y) {
        this.triangle_b_1_y = tri_b_1_y;
    }

    /**
     * @return the triangle_b_1_degree
     */
    public float getTriangle_b_1_degree() {
        return triangle_b_1_degree;
    }

    /**
     * @param tri_b_1_degree
     *            the triangle_b_1_degree to set
     */
    public void setTriangle_b_1_degree(float tri_b_1_degree) {
        this.triangle_b_1_degree = tri_b_1_degree;
    }

    /**
     * @return the triangle_b_2_x
     */
    public float getTriangle_b_2_x() {
        return triangle_b_2_x;
    }

    /**
     * @param tri_b_2_x
     *            the triangle_b_2_x to set
     */
    public void setTriangle_b_2_x(float tri_b_2_x) {
        this.triangle_b_2_x = tri_b_2_x;
    }

    /**
     * @return the triangle_b_2_y
     */
    public float getTriangle_b_2_y() {
        return triangle_b_2_y;
    }

    /**
     * @param tri_b_2_y
     *            the triangle_b_2_y to set
     */
    public void setTriangle_b_2_y(float tri_b_2_y) {
        this.triangle_b_2_y = tri_b_2_y;
    }

    /**
     * @return the triangle_b_2_degree
     */
    public float getTriangle_b_2_degree() {
        return triangle_b_2_degree;
    }

    /**
     * @param tri_b_2_degree
     *            the triangle_b_2_degree to set
     */
    public void setTriangle_b_2_degree(float tri_b_2_degree) {
        this.triangle_b_2_degree = tri_b_2_degree;
    }

    /**
     * @return the triangle_m_x
     */
    public float getTriangle_m_x() {
        return triangle_m_x;
    }

    /**
     * @param tri_m_x
     *            the triangle_m_x to set
     */
    public void setTriangle_m_x(float tri_m_x) {
        this.triangle_m_x = tri_m_x;
    }

    /**
     * @return the triangle_m_y
     */
    public float getTriangle_m_y() {
        return triangle_m_y;
    }

    /**
     * @param tri_m_y
     *            the triangle_m_y to set
     */
    public void setTriangle_m_y(float tri_m_y) {
        this.triangle_m_y = tri_m_y;
    }

    /**
     * @return the triangle_m_degree
     */
    public float getTriangle_m_degree() {
        return triangle_m_degree;
    }

    /**
     * @param tri_m_degree
     *            the triangle_m_degree to set
     */
    public void setTriangle_m_degree(float tri_m_degree) {
        this.triangle_m_degree = tri_m_degree;
    }

    /**
     * @return the triangle_s_1_x
     */
    public float getTriangle_s_1_x() {
        return triangle_s_1_x;
    }

    /**
     * @param tri_s_1_x
     *            the triangle_s_1_x to set
     */
    public void setTriangle_s_1_x(float tri_s_1_x) {
        this.triangle_s_1_x = tri_s_1_x;
    }

    /**
     * @return the triangle_s_1_y
     */
    public float getTriangle_s_1_y() {
        return triangle_s_1_y;
    }

    /**
     * @param tri_s_1_y
     *            the triangle_s_1_y to set
     */
    public void setTriangle_s_1_y(float tri_s_1_y) {
        this.triangle_s_1_y = tri_s_1_y;
    }

    /**
     * @return the triangle_s_1_degree
     */
    public float getTriangle_s_1_degree() {
        return triangle_s_1_degree;
    }

    /**
     * @param tri_s_1_degree
     *            the triangle_s_1_degree to set
     */
    public void setTriangle_s_1_degree(float tri_s_1_degree) {
        this.triangle_s_1_degree = tri_s_1_degree;
    }

    /**
     * @return the triangle_s_2_x
     */
    public float getTriangle_s_2_x() {
        return triangle_s_2_x;
    }

    /**
     * @param tri_s_2_x
     *            the triangle_s_2_x to set
     */
    public void setTriangle_s_2_x(float tri_s_2_x) {
        this.triangle_s_2_x = tri_s_2_x;
    }

    /**
     * @return the triangle_s_2_y
     */
    public float getTriangle_s_2_y() {
        return triangle_s_2_y;
    }

    /**
     * @param tri_s_2_y
     *            the triangle_s_2_y to set
     */
    public void setTriangle_s_2_y(float tri_s_2_y) {
        this.triangle_s_2_y = tri_s_2_y;
    }

    /**
     * @return the triangle_s_2_degree
     */
    public float getTriangle_s_2_degree() {
        return triangle_s_2_degree;
    }

    /**
     * @param tri_s_2_degree
     *            the triangle_s_2_degree to set
     */
    public void setTriangle_s_2_degree(float tri_s_2_degree) {
        this.triangle_s_2_degree = tri_s_2_degree;
    }

    /**
     * @return the square_x
     */
    public float getSquare_x() {
        return square_x;
    }

    /**
     * @param square_x
     *            the square_x to set
     */
    public void setSquare_x(float square_x) {
        this.square_x = square_x;
    }

    /**
     * @return the square_y
     */
    public float getSquare_y() {
        return square_y;
    }

    /**
     * @param square_y
     *            the square_y to set
     */
    public void setSquare_y(float square_y) {
        this.square_y = square_y;
    }

    /**
     * @return the square_degree
     */
    public float getSquare_degree() {
        return square_degree;
    }

    /**
     * @param square_degree
     *            the square_degree to set
     */
    public void setSquare_degree(float square_degree) {
        this.square_degree = square_degree;
    }

    /**
     * @return the para_x
     */
    public float getPara_x() {
        return para_x;
    }

    /**
     * @param para_x
     *            the para_x to set
     */
    public void setPara_x(float para_x) {
        this.para_x = para_x;
    }

    /**
     * @return the para_y
     */
    public float getPara_y() {
        return para_y;
    }

    /**
     * @param para_y
     *            the para_y to set
     */
    public void setPara_y(float para_y) {
        this.para_y = para_y;
    }

    /**
     * @return the para_degree
     */
    public float getPara_degree() {
        return para_degree;
    }

    /**
     * @param para_degree
     *            the para_degree to set
     */
    public void setPara_degree(float para_degree) {
        this.para_degree = para_degree;
    }

    /**
     * @return the para_flipped
     */
    public boolean isPara_flipped() {
        return para_flipped;
    }

    /**
     * @param para_flipped
     *            the para_flipped to set
     */
    public void setPara_flipped(boolean para_flipped) {
        this.para_flipped = para_flipped;
    }

}
