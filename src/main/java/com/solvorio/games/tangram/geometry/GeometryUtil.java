package com.solvorio.games.tangram.geometry;

public class GeometryUtil {
	
	/**
	 * 
	 * @param p1
	 * @param p2
	 * @return the perpendicular line of the line p1p2
	 */
	public static Line getPerpendicularLine(Point p1, Point p2){
			
			// Line a*x+b*y+c=0 through the origin (c=0), with (a,b) the direction of p1p2, so the
			// line is perpendicular to the edge. The direction is flipped to positive x so that
			// parallel edges give the same axis. A horizontal edge gives x=0 and a vertical edge
			// gives y=0.
			float a = 0;
			float b = 0;
			float c = 0;
			if (p2.y == p1.y){
				a = 1;
				b = 0;
			} else if (p2.x == p1.x){
				a = 0;
				b = 1;
			} else if (p2.x - p1.x > 0){
				a = p2.x - p1.x;
				b = p2.y - p1.y;
			} else {
				a = p1.x - p2.x;
				b = p1.y - p2.y;
			}
			
			return new Line(a, b, c);
			
		}
	
	/**
	 * 
	 * @param p
	 * @param projectionLine
	 * @return the projection point of p on projectionLine if projectionLine is not null;
	 * 			Null if projectionLine is null or p is null
	 */
	public static Point getProjectionPoint(Point p, Line projectionLine){
		// Foot of the perpendicular from p. Returns null if a and b are both 0.
		Point point = null;
		if (projectionLine != null && p != null){
			float a = projectionLine.a;
			float b = projectionLine.b;
			float c = projectionLine.c;
			
			if (a == 0 && b == 0){
				
			} else if (a == 0){
				point = new Point(p.x, -c/b);
			} else if (b == 0){
				point = new Point(-c/a, p.y);
			} else {
				// Example: the line x-y=0 (a=1, b=-1, c=0) and p=(2,0) give the foot (1,1).
				float footX = (-a*c - a*b*p.y + b*b*p.x)/(a*a+b*b);
				float footY = -(a*footX+c)/b;
				point = new Point(footX, footY);
			}
		}
		
		return point;
	}

	/**
	 * 
	 * @param ptsOnSameLine
	 * @return The most apart two points of the input array if the array length is bigger than 1;
	 * 			Null if the array length is less than 2 or the array is null
	 */
	public static Point[] getMostApartTwoPointsOnSameLine(Point[] ptsOnSameLine){
		// Assumes the points are collinear. The line's direction comes from the first pair of
		// distinct adjacent points. If all the points are identical, it returns null.
		Point[] pts = ptsOnSameLine;
		Point[] result = null;
		if (pts != null && pts.length >= 2){
			final int HORIZONTAL = 0;
			final int VERTICAL = 1;
			final int SLOPED = 2;
			
			result = new Point[2];
			
			int slopeType = -1;
			int length = pts.length;
			for (int i=0; i<length-1; i++){
				if (pts[i].x == pts[i+1].x && pts[i].y == pts[i+1].y){
					
				} else if (pts[i].x == pts[i+1].x){
					slopeType = VERTICAL;
					break;
				} else if (pts[i].y == pts[i+1].y){
					slopeType = HORIZONTAL;
					break;
				} else {
					slopeType = SLOPED;
					break;
				}
			}
			
			if (slopeType == -1){
				return null;
			} else {
				int minIndex = 0;
				int maxIndex = 0;
				switch (slopeType){
					case HORIZONTAL: 
						for (int i=1; i<length; i++){
							if (pts[minIndex].x > pts[i].x){
								minIndex = i;
							} else if (pts[maxIndex].x < pts[i].x){
								maxIndex = i;
							}
						}
						break;
					case VERTICAL:
						for (int i=1; i<length; i++){
							if (pts[minIndex].y > pts[i].y){
								minIndex = i;
							} else if (pts[maxIndex].y < pts[i].y){
								maxIndex = i;
							}
						}
						break;
					case SLOPED:
						// The line is not vertical here, so ordering by x alone finds the ends.
						for (int i=1; i<length; i++){
							if (pts[minIndex].x > pts[i].x){
								minIndex = i;
							} else if (pts[maxIndex].x < pts[i].x){
								maxIndex = i;
							}
						}
						break;
				}
				
				result[0] = pts[minIndex];
				result[1] = pts[maxIndex]; 
			}
		}
		
		return result;
	}

}
