package com.solvorio.games.tangram.data;

import com.solvorio.games.tangram.geometry.Point;

import java.util.ArrayList;

/**
 * A shape component is a simple polygon like a triangle, a square or other
 * polygons
 * 
 * 
 */
public class Component {

    // points of the polygon
    private ArrayList<Point> points;

    /**
     * Filled on the first getPointsAsArray call and never rebuilt, so points added after that call
     * are missing from it.
     */
    private Point[] ptsAsArray;

    private int pointNum;

    Component() {
        points = new ArrayList<Point>();
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    /**
     * get the points array. This method returns original point data, don't
     * modify the data returned
     * 
     * @return
     */
    public Point[] getPointsAsArray() {
        // The array holds the same Point objects as the list, so moving a point through it also
        // moves this component's vertex.
        if (ptsAsArray == null) {
            ptsAsArray = new Point[points.size()];
            for (int i = 0, size = ptsAsArray.length; i < size; i++) {
                ptsAsArray[i] = points.get(i);
            }
        }
        return ptsAsArray;
    }

    /**
     * get a copy of the points array
     * 
     * @return
     */
    public Point[] copyPointsAsArray() {
        Point[] pts = new Point[points.size()];
        for (int i = 0, size = pts.length; i < size; i++) {
            Point pt = points.get(i);
            // Each entry is a new Point, so callers may change the copy without touching this
            // component's vertices.
            pts[i] = new Point(pt.x, pt.y);
        }
        return pts;
    }

    void addPoint(Point point) {
        this.points.add(point);
    }

    void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

}
