/*
 * Renders a right-triangle puzzle piece that is textured from a shared bitmap, with a size
 * category given by type. The constructor scales the given points and takes the bounding-box
 * center as pivot and vertex 0 as origin. It then prerenders the textured, black-bordered shape
 * once; draw then blits that bitmap, rotated about the pivot. The code expects vertex 1 diagonally
 * opposite vertex 0 and vertex 2 at the bottom-left corner. Tolerance scaling and scaled drawing
 * use a point between vertex 2 and the midpoint of edge 0-1 rather than the pivot.
 */
package com.solvorio.games.tangram.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public class Triangle extends ConvexPolygon {
	private static final String TAG = "Triangle";

	public static final int TYPE_BIG = 0;
	public static final int TYPE_MEDIUM = 1;
	public static final int TYPE_SMALL = 2;
	
	/**
	 * 
	 * @param vertices Array of Points.
	 * @param baseBitmap Bitmap of this shape
	 * @param scaleRation Scale ratio for vertices' points
	 * @param type Type value of this Triangle
	 * @param isFirst Value returned by isFirst()
	 */
	public Triangle(Context context,
			Point[] vertices,
			Bitmap baseBitmap,
			float scaleRation,
			int type,
			boolean isFirst) {
		super(vertices, scaleRation);
		
		mType = type;
		mIsFirst = isFirst;
		
		// Paint preparation
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(0.0f);

		this.baseBitmap = baseBitmap;
		mShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		mPath = new Path();
		
		// Scales the caller's points in place before the pivot and origin are read from them.
		if (scaleRation != 1.0f) {
			for (int i = 0; i < vertices.length; i++) {
				vertices[i].x *= scaleRation;
				vertices[i].y *= scaleRation;
			}
		}
		
		// pivot point: center
		pivotX = (vertices[0].x + vertices[1].x) / 2.0f;
		// Vertices (0,0),(100,100),(0,100) give pivot (50,50), the bounding-box center and
		// midpoint of edge 0-1.
		pivotY = (vertices[0].y + vertices[2].y) / 2.0f;
		
		// physical origin
		left = vertices[0].x;
		top = vertices[0].y;

		generateBitmap();
	}
	
	protected void generateBitmap() {
		// Runs only while selfBitmap is null; later calls keep the first bitmap.
		if (selfBitmap == null && baseBitmap != null) {
			int w = (int) (vertices[1].x - vertices[0].x + 0.5f);
			// Both sizes span vertex 0 to vertex 1, the bounding-box diagonal: (0,0) to (100,100)
			// yields a 100x100 bitmap.
			int h = (int) (vertices[1].y - vertices[0].y + 0.5f);
			selfBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(selfBitmap);
			
			Path path = new Path();
			// Half the stroke width, or half a pixel for a hairline, keeps the border inside the
			// bitmap.
			float k = 0.5f * paint.getStrokeWidth();
			if (k == 0.0f) {
				k = 0.5f;
			}
			path.moveTo(vertices[0].x - left + k, vertices[0].y - top + k);
			// Each inset points inward: vertex 1 moves up-left, vertex 2 up-right.
			path.lineTo(vertices[1].x - left - k, vertices[1].y - top - k);
			path.lineTo(vertices[2].x - left + k, vertices[2].y - top - k);
			path.close();
			
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(mShader);
			c.drawPath(path, paint);
			
			// painting border
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			c.drawPath(path, paint);
		}
	}
	
	public boolean isFirst() {
		return mIsFirst;
	}
	
	@Override
	public void translate(float dx, float dy) {
		super.translate(dx, dy);
		this.pivotX += dx;
		this.pivotY += dy;
		this.left += dx;
		this.top += dy;
	}

	@Override
	public void snap(Point[] ptsToSnapTo) {
		Point[] checkPts = getSnapPoints();
		
		int ptsLength = checkPts.length;
		int ptsToSnapToLength = ptsToSnapTo.length;
		
		Point snappingPt = null;
		Point choosedPt = null;
		
		// Starts above any real squared distance; the closest pair within SNAP_DISTANCE_SQUARE
		// wins, and the earliest one on ties.
		float minDistanceSquare = Integer.MAX_VALUE;
		
		for (int i = 0; i < ptsLength; i++) {
			Point p = checkPts[i];
			for (int j = 0; j < ptsToSnapToLength; j++) {
				float tmpDisSquare = Point.distanceSquare(p, ptsToSnapTo[j]);
				if (tmpDisSquare < SNAP_DISTANCE_SQUARE && tmpDisSquare < minDistanceSquare) {
					snappingPt = p;
					choosedPt = ptsToSnapTo[j];
					minDistanceSquare = tmpDisSquare;
				}
			}
		}
		
		// Moves the whole piece by target minus own point; with no pair in range nothing moves.
		if (snappingPt != null) {
			float dx = choosedPt.x - snappingPt.x;
			float dy = choosedPt.y - snappingPt.y;
			translate(dx, dy);
		}
	}
	
	@Override
	public Point[] getTolerancedVertices() {
		// x0,y0 is the midpoint of edge 0-1, and cx,cy lies halfway from vertex 2 to it. For
		// (0,0),(100,100),(0,100) that is (50,50), then (25,75), and each vertex is scaled about
		// it into a new point.
		float x0 = (vertices[0].x + vertices[1].x) / 2.0f;
		float y0 = (vertices[0].y + vertices[1].y) / 2.0f;
		float cx = (vertices[2].x + x0) / 2.0f;
		float cy = (vertices[2].y + y0) / 2.0f;

		int len = vertices.length;
		Point[] pts = new Point[len];
		for (int i = 0; i < len; i++) {
			float xx = (vertices[i].x - cx) * SCALE_TOLERANCE_FACTOR + cx;
			float yy = (vertices[i].y - cy) * SCALE_TOLERANCE_FACTOR + cy;
			pts[i] = new Point(xx, yy);
		}
		return pts;
	}
	
	@Override
	public void setOpaque() {
		paint.setAlpha(255);
	}
	
	@Override
	public void setSemiTransparent() {
		paint.setAlpha(128);
	}
	
	@Override
	public void flip() {
		// Truncates to whole degrees and folds into 0..359, so -90 becomes 270 and 44.9 becomes
		// 44.
		int k = (int) rotateDegrees;
		int d = k % 360;
		if (d < 0) {
			d += 360;
		}
		// Branches are tested in order, each within 5 degrees, so 43 counts as 45. An angle such
		// as 20 matches none and rotates nothing. Because d stays below 360, the last branch only
		// catches 356 to 359. Example: at 90 the call is rotate(90.0f).
		if (almostEqual(0.0f, d)) {
			rotate(270.0f);
		} else if (almostEqual(45.0f, d)) {
			rotate(180.0f);
		} else if (almostEqual(90.0f, d)) {
			rotate(90.0f);
		} else if (almostEqual(135.0f, d)) {
			
		} else if (almostEqual(180.0f, d)) {
			rotate(-90.0f);
		} else if (almostEqual(225.0f, d)) {
			rotate(-180.0f);
		} else if (almostEqual(270.0f, d)) {
			rotate(-270.0f);
		} else if (almostEqual(315.0f, d)) {
			
		} else if (almostEqual(360.0f, d)) {
			rotate(-90.0f);
		}
	}
	
	@Override
	public boolean isFlippable() {
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if (rotateDegrees % 360.0f != 0.0f) {
			canvas.rotate(rotateDegrees, pivotX,  pivotY);
		}
		canvas.drawBitmap(selfBitmap, left, top, paint);
		
		canvas.restore();
	}
	
	@Override
	public void draw(Canvas canvas, float scale) {
		if (scale == 1.0f) {
			draw(canvas);
		} else {
			canvas.save();
			
			// Scales about the same interior point as getTolerancedVertices, (25,75) for the
			// example vertices, then rotates about the pivot.
			float centerX = (vertices[2].x + pivotX) / 2.0f;
			float centerY = (vertices[2].y + pivotY) / 2.0f;
			canvas.scale(scale, scale, centerX, centerY);
			if (rotateDegrees % 360.0f != 0.0f) {
				canvas.rotate(rotateDegrees, pivotX, pivotY);
			}
			canvas.drawBitmap(selfBitmap, left, top, paint);
			canvas.restore();
		}
	}
	
	@Override
	public void drawAsPath(Canvas canvas) {
		mPath.reset();
		float k = 0.5f * paint.getStrokeWidth();
		if (k == 0.0f) {
			k = 0.5f;
		}
		// Drawn from the current vertices with no canvas rotation, unlike draw.
		mPath.moveTo(vertices[0].x + k, vertices[0].y + k);
		mPath.lineTo(vertices[1].x - k, vertices[1].y - k);
		mPath.lineTo(vertices[2].x + k, vertices[2].y - k);
		mPath.close();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mShader);
		canvas.drawPath(mPath, paint);
		
		// painting border
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		// The border keeps the current alpha, so semi-transparency carries to the outline.
		paint.setARGB(paint.getAlpha(), 0, 0, 0);
		canvas.drawPath(mPath, paint);
	}
	
	private static boolean almostEqual(float a, float b) {
		// Strict less-than: a gap of exactly 5 degrees does not match.
		return Math.abs(a - b) < 5.0f;
	}
	
	// 是否是大三角形
	public boolean isBigType() {
		return mType == TYPE_BIG;
	}
	public boolean isMediumType() {
		return mType == TYPE_MEDIUM;
	}
	public boolean isSmallType() {
		return mType == TYPE_SMALL;
	}
	
	private BitmapShader mShader;
	private Paint paint;
	private Path mPath;
	
	/**
	 * Values other than the three TYPE constants make all three type checks false.
	 */
	private int mType; 
	private boolean mIsFirst;
}
