package com.solvorio.games.tangram.geometry;

/**
 * This class represents a geometrical segment.
 * 
 */
public class Segment {
	public Point p1;
	public Point p2;

	public Segment() {

	}

	public Segment(Point start, Point end) {
		this.p1 = start;
		this.p2 = end;
	}

	public void resetSegment(Point start, Point end) {
		this.p1 = start;
		this.p2 = end;
	}

	/**
	 * Check if a point P is on a line segment.
	 * 
	 * @param ptSegStart
	 * @param ptSegEnd
	 * @param p
	 * @return true if p lies on the segment.
	 */
	public static boolean isPointOnSegment(Point ptSegStart, Point ptSegEnd,
			Point p) {
		// Exact test: the cross product must be zero and p must lie within the bounding box.
		// Endpoints count as on the segment. Float rounding can make a point near the line fail.
		return (Point.crossProduct(p, ptSegStart, ptSegEnd) == 0)
				&& (Math.min(ptSegStart.x, ptSegEnd.x) <= p.x && p.x <= Math
						.max(ptSegStart.x, ptSegEnd.x))
				&& (Math.min(ptSegStart.y, ptSegEnd.y) <= p.y && p.y <= Math
						.max(ptSegStart.y, ptSegEnd.y));
	}

	/**
	 * Find the nearest point on a segment to a point out of segment bound.
	 * 
	 * @param segStart
	 * @param segEnd
	 * @param point
	 * @return The nearest point or null if there is no point found due to wrong
	 *         parameters.
	 */
	public static Point findNearestPointOnSegmentToAPoint(Point segStart,
			Point segEnd, Point point) {
		// If start and end point are in same location.
		if (segStart.x == segEnd.x && segStart.y == segEnd.y) {
			// A zero-length segment has no direction, so the result is null.
			return null;
		}
		Point result = null;

		float dx = segEnd.x - segStart.x;
		float dy = segEnd.y - segStart.y;
		float k;
		float x, y;
		// Vertical segments are handled apart because the slope k below would divide by zero.
		if (dx == 0) {
			y = point.y;
			if (y < Math.min(segStart.y, segEnd.y)) {
				result = (segStart.y <= segEnd.y) ? segStart : segEnd;
			} else if (y > Math.max(segStart.y, segEnd.y)) {
				result = (segStart.y >= segEnd.y) ? segStart : segEnd;
			} else { // y is in the range.
				result = new Point(segStart.x, y);
			}
		} else if (dy == 0) {
			x = point.x;
			if (x < Math.min(segStart.x, segEnd.x)) {
				result = (segStart.x <= segEnd.x) ? segStart : segEnd;
			} else if (x > Math.max(segStart.x, segEnd.x)) {
				result = (segStart.x >= segEnd.x) ? segStart : segEnd;
			} else {
				result = new Point(x, segStart.y);
			}
		} else {
			// Foot of the perpendicular from point onto the line y = k(x - start.x) + start.y. For
			// (0,0)-(2,2) and point (2,0): k = 1, x = 2 / 2 = 1, y = 1.
			k = (segEnd.y - segStart.y) / (segEnd.x - segStart.x);
			x = (k * k * segStart.x + (point.y - segStart.y) * k + point.x)
					/ (k * k + 1);
			y = (x - segStart.x) * k + segStart.y;
			if (Math.min(segStart.x, segEnd.x) <= x
					&& x <= Math.max(segStart.x, segEnd.x)) {
				result = new Point(x, y);
			} else if (x > Math.max(segStart.x, segEnd.x)) {
				result = (segStart.x > segEnd.x) ? segStart : segEnd;
			} else if (x < Math.min(segStart.x, segEnd.x)) {
				result = (segStart.x < segEnd.x) ? segStart : segEnd;
			}
		}
		return result;
	}

	/**
	 * Determine whether two line segments intersect.
	 * 
	 * @param p1
	 * @param p2
	 * @param q1
	 * @param q2
	 * @return true if the two segments intersect, vice versa.
	 */
	public static boolean isSegmentsCrossed(Point p1, Point p2, Point q1,
			Point q2) {
		// Bounding boxes are compared first, so segments far apart skip the cross products.
		float min_p_x = Math.min(p1.x, p2.x);
		float max_p_x = Math.max(p1.x, p2.x);
		float min_p_y = Math.min(p1.y, p2.y);
		float max_p_y = Math.max(p1.y, p2.y);
		float min_q_x = Math.min(q1.x, q2.x);
		float max_q_x = Math.max(q1.x, q2.x);
		float min_q_y = Math.min(q1.y, q2.y);
		float max_q_y = Math.max(q1.y, q2.y);

		// Quickly exclude cross condition before 2 times cross product.
		if (min_q_x > max_p_x || max_q_x < min_p_x || min_q_y > max_p_y
				|| max_q_y < min_p_y) {
			return false;
		}

		Point q1p1 = new Point(p1.x - q1.x, p1.y - q1.y);
		Point q1q2 = new Point(q2.x - q1.x, q2.y - q1.y);
		Point q1p2 = new Point(p2.x - q1.x, p2.y - q1.y);
		// Gives false only when p1 and p2 lie strictly on the same side of line q. A zero product
		// still passes, so touching and collinear overlap count as crossing.
		if (Point.crossProduct(q1p1, q1q2) * Point.crossProduct(q1q2, q1p2) < 0) {
			return false;
		}

		Point p1q1 = new Point(q1.x - p1.x, q1.y - p1.y);
		Point p1p2 = new Point(p2.x - p1.x, p2.y - p1.y);
		Point p1q2 = new Point(q2.x - p1.x, q2.y - p1.y);
		// Same test with the two segments' roles swapped.
		if (Point.crossProduct(p1q1, p1p2) * Point.crossProduct(p1p2, p1q2) < 0) {
			return false;
		}

		return true;
	}

}
