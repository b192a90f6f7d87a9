/*
 * Models a convex polygon by its vertex array and moves it in place. translate shifts every
 * vertex, rotate turns them about the pivot while keeping a running angle, and snapRotation uses
 * that angle to settle on a multiple of 45 degrees. getSnapPoints exposes the vertices plus edge
 * midpoints. The static intersect measures the overlap of two polygons with a separating-axis test
 * built on getProjectionLines and GeometryUtil's projection helpers. The drawing, flipping, bitmap
 * and snap methods have empty bodies.
 */
package com.solvorio.games.tangram.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A simple convex shape which can be automatically snap to other shapes
 * 
 */
public class ConvexPolygon {
	public static final float SQRT_2 = (float)Math.sqrt(2);
	
	public static final int SCALE_FACTOR_NONE = 0;
	public static final int SCALE_FACTOR_BIG = 1;
	public static final int SCALE_FACTOR_SMALL = 2;
	 
	/*** the tolerance to allow shapes to snapto others*/
	protected final float SNAP_DISTANCE_SQUARE;
	/**
	 * Base snap tolerance as a squared distance of 15 units; the constructor scales it by the
	 * square of scaleRatio, so a ratio of 2 gives 900, i.e. 30 units.
	 */
	protected static final int SNAP_DISTANCE_SQUARE_BASE = 15*15; 
	
	protected static final float SCALE_TOLERANCE_FACTOR = 0.88f;
	
	/**
	 * Centre used by rotate; nothing in this class assigns it, so it defaults to 0.
	 */
	protected float pivotX;
	protected float pivotY;
	/**
	 * Running sum of every angle passed to rotate, in degrees; snapRotation rounds from it.
	 */
	protected float rotateDegrees;

	/**
	 * The caller's array is kept, not copied, and rotate and translate change its Point objects in
	 * place, so every holder of the array sees the moves.
	 */
	protected Point[] vertices;
	
	protected Bitmap baseBitmap;
	protected Bitmap selfBitmap;
	
	protected float left;
	protected float top;
	
	
	public ConvexPolygon(Point[] vertices, float scaleRatio){
		this.vertices = vertices;
		SNAP_DISTANCE_SQUARE = SNAP_DISTANCE_SQUARE_BASE * scaleRatio * scaleRatio;
	}
	
	public Point[] getVertices(){
		return vertices;
	}
	
	public Point[] getTolerancedVertices(){
		return null;
	}
	
	/**
	 * 
	 * @return Get the perpendicular lines of all the lines in the polygon.
	 */
	public Line[] getProjectionLines(){
		// Builds one axis per edge, with edge i running from vertex i to vertex i+1 and the last
		// edge closing back to vertex 0. Each line passes through the origin at right angles to
		// its edge. A null array or fewer than three vertices gives null.
		Point[] pts = vertices;
		if (pts != null){
			int length = pts.length;
			if (length >= 3){
				Line[] lines = new Line[length];
				for (int i=0; i<length; i++){
					Point p1 = pts[i];
					Point p2 = null;
					if (i == length-1){
						p2 = pts[0];
					} else {
						p2 = pts[i+1];
					}
					lines[i] = GeometryUtil.getPerpendicularLine(p1, p2);
				}
				return lines;
			}
		} 
		
		return null;
	}
	
	public void drawAsPath(Canvas canvas){
		
	}
	
	/** 
	 * draw shape to canvas
	 * 
	 **/
	public void draw(Canvas canvas){
		
	}
	
	/**
	 * draw shape to canvas with the specified scale
	 * 
	 * @param canvas
	 * @param scale
	 */
	public void draw(Canvas canvas, float scale){
		
	}
	
	/**
	 * Rotate this shape
	 * @param degrees
	 */
	public void rotate(float degrees){
		// Applies the standard rotation about (pivotX, pivotY) to each vertex; with pivot (0,0)
		// and 90 degrees, (1,0) becomes about (0,1).
		rotateDegrees += degrees;
		float radians = (float)Math.toRadians(degrees);
		float cosValue = (float)Math.cos(radians);
		float sinValue = (float)Math.sin(radians);
		for (int i=0; i<vertices.length; i++){
			// x is saved because the new y needs the old x after x has been overwritten.
			float tmpX = vertices[i].x;
			vertices[i].x = (vertices[i].x - pivotX) * cosValue
					- (vertices[i].y - pivotY) * sinValue + pivotX;
			vertices[i].y = (tmpX - pivotX) * sinValue
					+ (vertices[i].y - pivotY) * cosValue + pivotY;
		}
	}
	
	/**
	 * Rotate this shape by multiples of 45 degrees according to the rotation angle
	 */
	public void snapRotation(){
		// Truncates the magnitude of the running angle to whole degrees and rounds it to a
		// multiple of 45, rounding up when the remainder is over 22. For -100, the magnitude 100
		// gives times 2 and remainder 10, so the target is -90. rotate(10) then turns the shape
		// and leaves rotateDegrees at -90.
		float newDegrees = rotateDegrees;
		if (rotateDegrees < 0){
			newDegrees = -newDegrees;
		}
		int degrees = (int)newDegrees;
		int times = degrees / 45;
		int mod = degrees % 45;
		
		if (mod > 22){
			newDegrees = (times + 1) * 45;
		} else {
			newDegrees = times * 45;
		}
		
		if (rotateDegrees < 0){
			newDegrees = -newDegrees;
		}
		
		rotate(newDegrees - rotateDegrees);
	}
	
	/**
	 * Translate this shape by (deltaX, deltaY)
	 * @param deltaX
	 * @param deltaY
	 */
	public void translate(float deltaX, float deltaY){
		int length = vertices.length;
		for (int i=0; i<length; i++){
			vertices[i].x += deltaX;
			vertices[i].y += deltaY;
		}
	}
	
	public void flip(){
		
	}
	
	public boolean isFlippable(){
		return false;
	}
	
	/**
	 * Do nothing.
	 * @param ptsToSnapTo
	 */
	public void snap(Point[] ptsToSnapTo){
	}
	
	/**
	 * Returns 2n points. The first n are the vertex objects themselves, and the next n are new
	 * midpoints of each edge, with the last edge wrapping to vertex 0. A square
	 * (0,0),(2,0),(2,2),(0,2) adds (1,0),(2,1),(1,2),(0,1).
	 */
	public Point[] getSnapPoints(){
		int length = vertices.length * 2;
		int half = vertices.length;
		Point[] pts = new Point[length];
		
		for (int i=0; i<half; i++){
			pts[i] = vertices[i];
		}
		
		for (int i=half; i<length; i++){
			Point p1 = vertices[i-half];
			Point p2 = null;
			
			if (i == length-1){
				p2 = vertices[0];
			} else {
				p2 = vertices[i-half+1];
			}
			
			pts[i] = new Point((p1.x+p2.x)/2, (p1.y+p2.y)/2);
		}
		
		return pts;
	}
	
	public boolean isInside(float x, float y){
		return Polygon.containsPoint(vertices, new Point(x, y));
	}
	
	public float getPivotX(){
		return pivotX;
	}
	
	public float getPivotY(){
		return pivotY;
	}
	
	public void setSemiTransparent(){
		
	}
	
	public void setOpaque(){
		
	}
	
	protected void generateBitmap(){
		
	}
	
	public float getTop(){
		return top;
	}
	
	public float getLeft(){
		return left;
	}
	
	public float getRotationDegrees(){
		return rotateDegrees;
	}
	
	public boolean isFlipped(){
		return false;
	}
	
	/**
	 * 
	 * @param convexPolygon1
	 * @param convexPolygon2
	 * @return Return -1 if the first is null or second is null;
	 * 			Return the intercept width between the two polygons if they are intersected; 
	 * 			Return 0 if they are just tangent (share a common edge or a common point etc), or separated
	 */
	public static float intersect(ConvexPolygon convexPolygon1, ConvexPolygon convexPolygon2){
		// Projects both polygons' vertices onto each axis and compares spans. If the two span
		// lengths add up to no more than the span covering both, the axis separates the polygons
		// or they just touch, and 0 is returned at once. Otherwise the overlap is that sum minus
		// the combined length, so spans [0,2] and [1,4] give 2+3-4 = 1. The smallest overlap over
		// all axes is returned.
		ConvexPolygon cp1 = convexPolygon1;
		ConvexPolygon cp2 = convexPolygon2;
		
		if (cp1 == null || cp2 == null){
			return -1;
		}
		
		Point[] pts1 = cp1.getVertices();
		Point[] pts2 = cp2.getVertices();
		
		float minInterception = Float.MAX_VALUE;
		
		Line[] projectionLines = cp1.getProjectionLines();
		for (int i=0; i<projectionLines.length; i++){
			Line currProjectionLine = projectionLines[i];
			Point[] ptsOnSameProjectionLine = new Point[pts1.length];
			for (int j=0; j<ptsOnSameProjectionLine.length; j++){
				ptsOnSameProjectionLine[j] = GeometryUtil.getProjectionPoint(pts1[j], currProjectionLine);
			}
			Point[] mostApartPointsOfCp1OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(ptsOnSameProjectionLine);
			
			ptsOnSameProjectionLine = new Point[pts2.length];
			for (int j=0; j<ptsOnSameProjectionLine.length; j++){
				ptsOnSameProjectionLine[j] = GeometryUtil.getProjectionPoint(pts2[j], currProjectionLine);
			}
			Point[] mostApartPointsOfCp2OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(ptsOnSameProjectionLine);
			
			// The combined span runs between the extreme points of the two individual spans.
			Point[] mostApartPointsOfBothCp1AndCp2OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(concatPoints(mostApartPointsOfCp1OnSameLine, mostApartPointsOfCp2OnSameLine));
			
			float cp1ProjectionDistance = Point.distance(mostApartPointsOfCp1OnSameLine[0], mostApartPointsOfCp1OnSameLine[1]);
			float cp2ProjectionDistance = Point.distance(mostApartPointsOfCp2OnSameLine[0], mostApartPointsOfCp2OnSameLine[1]);
			float cp1AndCp2ProjectionDistance = Point.distance(mostApartPointsOfBothCp1AndCp2OnSameLine[0], mostApartPointsOfBothCp1AndCp2OnSameLine[1]);
			
			if (cp1ProjectionDistance + cp2ProjectionDistance <= cp1AndCp2ProjectionDistance){
				return 0;
			} else {
				float tmp = cp1ProjectionDistance + cp2ProjectionDistance - cp1AndCp2ProjectionDistance;
				if (tmp < minInterception){
					minInterception = tmp;
				}
			}
		}
		
		// The second polygon's axes are tested too, since a separating direction may be normal to
		// an edge of either polygon.
		projectionLines = cp2.getProjectionLines();
		for (int i=0; i<projectionLines.length; i++){
			Line currProjectionLine = projectionLines[i];
			Point[] ptsOnSameProjectionLine = new Point[pts1.length];
			for (int j=0; j<ptsOnSameProjectionLine.length; j++){
				ptsOnSameProjectionLine[j] = GeometryUtil.getProjectionPoint(pts1[j], currProjectionLine);
			}
			Point[] mostApartPointsOfCp1OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(ptsOnSameProjectionLine);
			
			ptsOnSameProjectionLine = new Point[pts2.length];
			for (int j=0; j<ptsOnSameProjectionLine.length; j++){
				ptsOnSameProjectionLine[j] = GeometryUtil.getProjectionPoint(pts2[j], currProjectionLine);
			}
			Point[] mostApartPointsOfCp2OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(ptsOnSameProjectionLine);
			
			Point[] mostApartPointsOfBothCp1AndCp2OnSameLine = GeometryUtil.getMostApartTwoPointsOnSameLine(concatPoints(mostApartPointsOfCp1OnSameLine, mostApartPointsOfCp2OnSameLine));
			
			float cp1ProjectionDistance = Point.distance(mostApartPointsOfCp1OnSameLine[0], mostApartPointsOfCp1OnSameLine[1]);
			float cp2ProjectionDistance = Point.distance(mostApartPointsOfCp2OnSameLine[0], mostApartPointsOfCp2OnSameLine[1]);
			float cp1AndCp2ProjectionDistance = Point.distance(mostApartPointsOfBothCp1AndCp2OnSameLine[0], mostApartPointsOfBothCp1AndCp2OnSameLine[1]);
		
			if (cp1ProjectionDistance + cp2ProjectionDistance <= cp1AndCp2ProjectionDistance){
				return 0;
			} else {
				float tmp = cp1ProjectionDistance + cp2ProjectionDistance - cp1AndCp2ProjectionDistance;
				if (tmp < minInterception){
					minInterception = tmp;
				}
			}
		}
		
		return minInterception;
		
	}
	
	/**
	 * Returns a new array with pts1's entries followed by pts2's; the Point objects are shared,
	 * not copied.
	 */
	private static Point[] concatPoints(Point[] pts1, Point[] pts2){
		int length1 = pts1.length;
		int length2 = pts2.length;
		Point[] pts = new Point[length1+length2];
		for (int i=0; i<length1; i++){
			pts[i] = pts1[i];
		}
		
		for (int i=0; i<length2; i++){
			pts[length1+i] = pts2[i];
		}
		
		return pts;
	}
	

}
