package com.solvorio.games.tangram.geometry;

/**
 * A point, or a vector from the origin, in screen coordinates (y grows downward).
 */
public class Point {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the cross product (a-o)x(b-o); negative when o, a, b turn clockwise on screen.
	 */
	public static float crossProduct(Point o, Point a, Point b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}

	/**
	 * @return the cross product v1 x v2 of two vectors.
	 */
	public static float crossProduct(Point v1, Point v2) {
		return v1.x * v2.y - v1.y * v2.x;
	}

	/**
	 * @return the dot product (a-o).(b-o).
	 */
	public static float dotProduct(Point o, Point a, Point b) {
		return (a.x - o.x) * (b.x - o.x) + (a.y - o.y) * (b.y - o.y);
	}

	public static float distance(Point p1, Point p2) {
		return (float) Math.sqrt(distanceSquare(p1, p2));
	}

	public static float distanceSquare(Point p1, Point p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return dx * dx + dy * dy;
	}
}
