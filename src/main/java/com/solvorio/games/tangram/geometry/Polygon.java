package com.solvorio.games.tangram.geometry;

import java.util.ArrayList;

/**
 * This class represent a polygon.
 * 
 */
public class Polygon {
	private Point[] vertices;

	public Polygon() {

	}

	public Polygon(Point[] vts) {
		this.vertices = vts;
	}

	public void resetVertices(Point[] vts) {
		this.vertices = vts;
	}

	/**
	 * Check if a polygon contains a point. If the point is on the boundary of
	 * the polygon, it is in the polygon as well.
	 * 
	 * @param vertices
	 * @param p
	 * @return true if the polygon contains the point.
	 */
	public static boolean containsPoint(Point[] vertices, Point p) {
		if (vertices == null) {
			return false;
		}
		int numberOfVertices = vertices.length;
		if (numberOfVertices < 3) {
			return false;
		}

		int i, j;
		Point p1, p2;
		int count = 0;
		Point pointAfter = new Point(-2.1474838E06f, p.y);

		for (i = 0; i < numberOfVertices; i++) {
			p1 = vertices[i];
			if (i == numberOfVertices - 1) {
				p2 = vertices[0];
			} else {
				p2 = vertices[i + 1];
			}
			// The boundary test comes first, so a point on an edge counts as inside whatever the
			// parity.
			if (Segment.isPointOnSegment(p1, p2, p)) { // The point is on the
														// boundary of this
														// polygon.
				return true;
			}
			// A horizontal edge would overlap the ray rather than cross it.
			if (p1.y == p2.y) { // Ignore horizontal edge.
				continue;
			}

			// When the ray passes through an endpoint, it counts only for the endpoint with the
			// larger y. A shared vertex then adds one when the boundary crosses the ray, and zero
			// or two when it only touches.
			if (Segment.isPointOnSegment(pointAfter, p, p1)) {
				if (p1.y > p2.y) {
					count++;
				}
			} else if (Segment.isPointOnSegment(pointAfter, p, p2)) {
				if (p2.y > p1.y) {
					count++;
				}
			} else if (Segment.isSegmentsCrossed(p1, p2, pointAfter, p)) {
				count++;
			}
		}

		return (count % 2 == 1);
	}

	/**
	 * Check if a polygon contains a segment. If the segment lies on the
	 * boundary of the polygon, the polygon is considered to be containing the
	 * segment as well.
	 * 
	 * @param vertices
	 * @param p1
	 * @param p2
	 * @return true if the polygon contains the segment.
	 */
	public static boolean containsSegment(Point[] vertices, Point p1, Point p2) {
		// Both ends must be inside and no edge may cross the segment. The midpoint between each
		// pair of neighbouring boundary contacts must also be inside, which catches a segment that
		// leaves the polygon between two contacts.
		if (!containsPoint(vertices, p1) || !containsPoint(vertices, p2)) {
			return false;
		}

		ArrayList<Point> ptList = new ArrayList<Point>();
		int len = vertices.length;
		Point pt1, pt2;
		for (int i = 0; i < len; i++) {
			pt1 = vertices[i];
			if (i == len - 1) {
				pt2 = vertices[0];
			} else {
				pt2 = vertices[i + 1];
			}
			// Touching cases are tested before isSegmentsCrossed, because that method also reports
			// touching as a crossing.
			if (Segment.isPointOnSegment(pt1, pt2, p1)) {
				ptList.add(p1);
			} else if (Segment.isPointOnSegment(pt1, pt2, p2)) {
				ptList.add(p2);
			} else if (Segment.isPointOnSegment(p1, p2, pt1)) {
				ptList.add(pt1);
			} else if (Segment.isPointOnSegment(p1, p2, pt2)) {
				ptList.add(pt2);
			} else if (Segment.isSegmentsCrossed(p1, p2, pt1, pt2)) {
				return false;
			}
		}

		len = ptList.size();
		// With both ends inside and at most one contact, the segment cannot leave the polygon.
		if (len <= 1) {
			return true;
		}
		Point[] points = new Point[len];
		for (int i = 0; i < len; i++) {
			points[i] = ptList.get(i);
		}

		Point tmpP;
		// Sorting by x, then y, puts the contacts in order along the segment.
		for (int i = 0; i < len - 1; i++) {
			for (int j = 0; j < len - 1 - i; j++) {
				if (points[j].x > points[j + 1].x
						|| (points[j].x == points[j + 1].x && points[j].y > points[j + 1].y)) {
					tmpP = points[j + 1];
					points[j + 1] = points[j];
					points[j] = tmpP;
				}
			}
		}

		Point pointBetween;
		for (int i = 0; i < len - 1; i++) {
			pointBetween = new Point((points[i].x + points[i + 1].x) / 2,
					(points[i].y + points[i + 1].y) / 2);
			if (!containsPoint(vertices, pointBetween)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check if a polygon contains another polygon. If the second polygon's
	 * edges lie on the boundary of the first polygon, the polygon is considered
	 * to be containing the second polygon as well.
	 * 
	 * @param outerPolygonVertices
	 * @param innerPolygonVertices
	 * @return true if the outer polygon contains the inner polygon.
	 */
	public static boolean containsPolygon(Point[] outerPolygonVertices,
			Point[] innerPolygonVertices) {
		Point[] outerVertices = outerPolygonVertices;
		Point[] innerVertices = innerPolygonVertices;

		// Every inner edge must be contained. Null input or fewer than three vertices on either
		// side gives false.
		if (outerVertices == null || innerVertices == null
				|| outerVertices.length < 3) {
			return false;
		}
		int len = innerVertices.length;
		if (len < 3) {
			return false;
		}
		Point pt1, pt2;
		for (int i = 0; i < len; i++) {
			pt1 = innerVertices[i];
			if (i == len - 1) {
				pt2 = innerVertices[0];
			} else {
				pt2 = innerVertices[i + 1];
			}
			if (!Polygon.containsSegment(outerVertices, pt1, pt2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Find the nearest point to a given point on the edge of a polygon.
	 * 
	 * @param vertices
	 * @param point
	 * @return The nearest point or null if there is no point found due to wrong
	 *         parameters.
	 */
	public static Point findNearearPointOnPolygonToAPoint(Point[] vertices,
			Point point) {
		if (vertices == null) {
			return null;
		}
		int len = vertices.length;
		if (len < 3) {
			return null;
		}

		Point nearestPt = null;
		float distanceSquare = Float.MAX_VALUE;
		float tmp;
		Point p1, p2, tmpP;
		// Keeps the closest of the per-edge nearest points; on ties the first edge wins.
		for (int i = 0; i < len; i++) {
			p1 = vertices[i];
			if (i == len - 1) {
				p2 = vertices[0];
			} else {
				p2 = vertices[i + 1];
			}
			tmpP = Segment.findNearestPointOnSegmentToAPoint(p1, p2, point);
			if (tmpP == null) {
				// a zero-length edge, such as a repeated vertex, has no nearest point of its own
				continue;
			}
			tmp = Point.distanceSquare(tmpP, point);
			if (tmp < distanceSquare) {
				nearestPt = tmpP;
				distanceSquare = tmp;
			}
		}

		return nearestPt;
	}

}
